/*
 * Requests the project list with the grouping, sort and see-type options held in this object's
 * fields, and hands the results to a load view or a refresh view. Each parse does two things: it
 * rebuilds the see-type filter options in filterListViewModel, then it emits the entity's project
 * list as a plain list. That list is what handleLoad and handleRefresh cast and forward to the
 * view's complete or fail callback. getParams reads the public fields on every call, so setting
 * group, field, sort_type or see_type before a request changes what is fetched.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import android.content.Context
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectCanAnalyseDataEntity
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.widget.filterview.BaseSortViewModel
import com.dalrerel.cloudcoach.widget.filterview.FilterView
import com.dalrerel.cloudcoach.widget.filterview.SortDesc
import io.reactivex.rxjava3.core.Observable

open class ProjectCanAnalyseListViewModel(baseView: BaseView) : CacheViewModel(baseView) {

    companion object{
        /**
         * This is a mutable var, and getMethod returns its current value.
         */
        var PROJECT_LIST = "pp.project.new_lists"
    }

    /**
     * The lazy delegate builds the filter model on first use, with the context inherited from the
     * base view model.
     */
    private val filterListViewModel : FilterViewModel by lazy { FilterViewModel(context) }


    /**
     * These are the default request options. Callers may overwrite them, and each one is sent
     * under a key of the same name.
     */
    var group = "stage"
    var field = "edittime"
    var sort_type = "desc"
    var see_type = "0"

    override fun handleLoad(observable: Observable<Any>?) {
        // The view must implement LoadListView, or this cast throws.
        val projectListView = view as LoadListView<ProjectListSub>
        observable?.flatMap { o: Any? ->
            var dataList = o as List<ProjectListSub>
            Observable.just(dataList);
        }?.subscribe(object : RxSubscriber<List<ProjectListSub>>(){
            override fun _onNext(t: List<ProjectListSub>?) {
                projectListView.loadComplete(t)
            }

            override fun _onError(msg: String) {
                projectListView.loadFail(msg)
            }

        })

    }

    override fun handleRefresh(observable: Observable<Any>?) {
        // The view must implement RefreshListView, or this cast throws.
        val projectListView = view as RefreshListView<ProjectListSub>
        observable?.flatMap { o: Any? ->
            var dataList = o as List<ProjectListSub>
            Observable.just(dataList);
        }?.subscribe(object : RxSubscriber<List<ProjectListSub>>(){
            override fun _onNext(t: List<ProjectListSub>?) {
                projectListView.refreshComplete(t)
            }

            override fun _onError(msg: String) {
                projectListView.refreshFail(msg)
            }

        })
    }

    override fun getMethod(): String {
        return PROJECT_LIST;
    }

    fun getSortViewModel() : BaseSortViewModel{
        return filterListViewModel;
    }

    override fun getParams(): MutableMap<String, Any> {
        // A fresh map is built on each call.
        var params = HashMap<String, Any>()
        params["token"] = token
        params["group"] = group
        params["field"] = field
        params["sort_type"] = sort_type
        params["see_type"] = see_type
        return params;
    }

    override fun parseData(data: String): Observable<Any> {
        return Observable.just(JSONExtension.parseObject(data, ProjectCanAnalyseDataEntity::class.java))
            .flatMap { projectsDataEntity ->
                var observable = ArrayList<Any>();
                // The filter options are replaced before the list is emitted, so they always match
                // the latest response.
                filterListViewModel.init(projectsDataEntity)
                var projectNolist = projectsDataEntity.list
                // A null list leaves the emitted list empty instead of failing.
                projectNolist?.let {
                    for (projectNoList in it) {
                        observable.add(projectNoList)
                    }
                }

                Observable.just(observable)
            }

    }

    inner class FilterViewModel(context: Context?) : BaseSortViewModel(context){

        /**
         * getSort hands out this same instance, so holders see later init calls.
         */
        val list = ArrayList<SortDesc>();

        fun init(t : ProjectCanAnalyseDataEntity){
            // The list is cleared first so options do not pile up across responses. A null
            // see_type leaves no options.
            list.clear()
            var types = t.see_type;
            types?.let {
                for (filterDesc in types){
                    val desc = SortDesc()
                    // The string template turns whatever type key has into its string form.
                    desc.key = "${filterDesc.key}"
                    desc.caption = filterDesc.name
                    desc.isChecked = false
                    // Every option starts unchecked and uses the PROJECT_GROUP dialog type.
                    desc.dialogType = FilterView.PROJECT_GROUP
                    list.add(desc)
                }
            }

        }

        /**
         * The key is ignored, and the same list is returned for every key.
         */
        override fun getSort(key: String?): MutableList<SortDesc> {
            return list;
        }

    }
}
