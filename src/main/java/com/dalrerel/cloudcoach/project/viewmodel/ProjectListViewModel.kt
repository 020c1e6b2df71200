/*
 * Drives the project list screen. It builds request parameters from the current grouping, sort,
 * carry-down and filter choices, parses the server's JSON into grouped ProjectListParent lists,
 * and passes results or errors to the attached view. A second request fetches carry-down years,
 * which fill the inner FilterViewModel returned by getSortViewModel. search works on allList
 * locally without a request. The view passed in must implement each interface the calls cast it
 * to: LoadListView, RefreshListView or CarryDownYearView.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import android.content.Context
import android.text.TextUtils
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.model.ProjectCarryDownYear
import com.dalrerel.cloudcoach.project.model.ProjectListParent
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.project.view.CarryDownYearView
import com.dalrerel.cloudcoach.widget.filterview.BaseSortViewModel
import com.dalrerel.cloudcoach.widget.filterview.FilterView
import com.dalrerel.cloudcoach.widget.filterview.SortDesc
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

open class ProjectListViewModel(baseView: BaseView) : CommFilterViewModel(baseView) {


    /**
     * Request method names and the two loadType values; getParams sends is_myself "1" for LOAD_MY
     * and "0" for any other loadType.
     */
    companion object {
        var PROJECT_LIST = "pp.projectNew.project_group_count"
        var PROJECT_SET_YEAR = "pp.project.settings_year"
        var LOAD_MY = 1
        var LOAD_ALL = 2
    }

    /**
     * Created on first use with the inherited context; its year list stays empty until
     * getCarryDownYear succeeds.
     */
    private val filterListViewModel: FilterViewModel by lazy {
        FilterViewModel(context)
    }

    var keyWord = ""
    var loadType = LOAD_ALL
    /**
     * Source list for search; filtering reads it but never modifies it.
     */
    val allList = ArrayList<ProjectListSub>()
    var group = "stage"
    var field = "edit_date"
    var sort_type = "desc"
    var carry_down = ""

    /**
     * Each emission is cast to a list of ProjectListSub and handed to the view's loadComplete, and
     * errors go to loadFail. The cast fails if view is not a LoadListView.
     */
    override fun handleLoad(observable: Observable<Any>?) {
        val loadView = view as LoadListView<ProjectListSub>
        observable?.flatMap { Observable.just(it as List<ProjectListSub>) }
            ?.subscribe(object : RxSubscriber<List<ProjectListSub>>() {
                override fun _onNext(t: List<ProjectListSub>) {
                    loadView.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    loadView.loadFail(msg)
                }
            })
    }

    /**
     * Works like handleLoad but for grouped ProjectListParent items, which is the type parseData
     * emits, routed to refreshComplete or refreshFail.
     */
    override fun handleRefresh(observable: Observable<Any>?) {
        val refreshView = view as RefreshListView<ProjectListParent>
        observable?.flatMap { Observable.just(it as List<ProjectListParent>) }
            ?.subscribe(object : RxSubscriber<List<ProjectListParent>>() {
                override fun _onNext(t: List<ProjectListParent>) {
                    refreshView.refreshComplete(t)
                }

                override fun _onError(msg: String) {
                    refreshView.refreshFail(msg)
                }
            })
    }

    override fun getMethod(): String {
        return PROJECT_LIST
    }

    /**
     * Parses the response body as a JSON array of ProjectListParent and emits it once as a new
     * ArrayList.
     */
    override fun parseData(json: String): Observable<Any> {
        val data = json
        Log.e("****************",data)
        val list = JSONExtension.parseArray(json, ProjectListParent::class.java)
        val tempList = ArrayList<ProjectListParent>()
        tempList.addAll(list)
        return Observable.just(tempList)
    }

    override fun getParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        params.put("token", token)
        params.put("group", group)
        params.put("carry_down", carry_down)
        params.put("field", field)
        params.put("sort_type", sort_type)
        params.put("keyword", keyWord)
       // The selected filters travel as one JSON string under a single key, not as separate
       // entries.
       params.put("filter", JSONExtension.toJSONString(filterList))
        if (loadType == LOAD_MY) {
            params.put("is_myself", "1")
        } else {
            params.put("is_myself", "0")
        }
        return params
    }

    private fun extracted(params: HashMap<String, Any>) {
        params.put("filtrate", getFilterString())
    }

    /**
     * listIds becomes an empty string when null, so the data key is always present.
     */
    override fun getFilterParams(): HashMap<String, Any> {
        var map = HashMap<String, Any>()
        map["token"] = token
        map["data"] = listIds ?: ""
        return map
    }

    override fun getFilterMethod(): String {
        return "pp.filtrate.filtrate_project"
    }

    /**
     * Filters allList by a case-sensitive substring match on name. A null or empty key returns the
     * whole list, and items with a null name never match. Example: key "Al" over names "Alpha",
     * "Halo" and null keeps only "Alpha". The filter runs on a new thread and the result is
     * delivered to loadComplete on the main thread.
     */
    fun search(key: String?) {
        var listView = view as LoadListView<ProjectListSub>
        Observable.just(key)
            .map { if (TextUtils.isEmpty(key)) this.allList else this.allList.filter { it.name?.contains(key!!) ?: false } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : RxSubscriber<List<ProjectListSub>>() {
                override fun _onNext(t: List<ProjectListSub>) {
                    listView?.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    Log.d("********", msg)
                    listView?.loadFail(msg)
                }
            })
    }

    var filterList: ArrayList<FilterEntity> = ArrayList<FilterEntity>()

    fun setValue(
        group: String = "stage",
        field: String = "edittime",
        sort_type: String = "desc",
        carry_down: String = ""
    ) {
        // All four fields are set before loadData and refresh run, so any parameters getParams
        // builds during those calls read the new values.
        this.group = group
        this.field = field
        this.sort_type = sort_type
        this.carry_down = carry_down
        loadData()
        refresh()
    }


    /**
     * Posts the year settings method with only the token. The response is serialized back to JSON
     * and parsed into ProjectCarryDownYear items.
     */
    fun getCarryDownYear() {
        val params = HashMap<String, Any>()
        params["token"] = token
        val listView = view as CarryDownYearView
        var observable =
            doPostNoDialog(PROJECT_SET_YEAR, JSONExtension.toJSONString(params))
        observable?.flatMap {
            Observable.just(
                JSONExtension.parseArray(
                    JSONExtension.toJSONString(it),
                    ProjectCarryDownYear::class.java
                )
            )
        }?.subscribe(object : RxSubscriber<List<ProjectCarryDownYear>>() {
            override fun _onNext(t: List<ProjectCarryDownYear>) {
                // The sort model is filled before the view is told, so the view can read the years
                // from getSortViewModel in its callback.
                filterListViewModel.init(t as ArrayList<ProjectCarryDownYear>)
                listView.onGetYearSuccess(t)
            }

            override fun _onError(msg: String?) {
                listView.onGetYearFail(msg)
            }
        })
    }

    /**
     * Supplies the carry-down year options. getSort ignores the key and returns the same list for
     * every key.
     */
    inner class FilterViewModel(context: Context?) : BaseSortViewModel(context) {
        val list = ArrayList<SortDesc>()
        override fun getSort(key: String): MutableList<SortDesc>? {
            return list
        }

        /**
         * Replaces any earlier options with one unchecked SortDesc per year. Each is keyed by the
         * year, captioned with the year plus the 年 character, and tagged with the carry-down
         * dialog type.
         */
        fun init(t: ArrayList<ProjectCarryDownYear>) {
            list.clear()
            t.forEach {
                val sortDesc = SortDesc()
                sortDesc.key = it.year
                sortDesc.caption = "${it.year}年"
                sortDesc.isChecked = false
                sortDesc.dialogType = FilterView.CARRY_DOWN_FILTER
                list.add(sortDesc)
            }

        }

    }

    fun getSortViewModel(): BaseSortViewModel {
        return filterListViewModel
    }


}
