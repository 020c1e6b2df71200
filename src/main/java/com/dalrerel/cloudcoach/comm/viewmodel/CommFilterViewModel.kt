/*
 * Holds the user's filter choices and turns them into what gets sent with a request. filterData
 * maps each filter key to the chosen options, and getFilterString turns it into a JSON list that
 * leaves out the "all" option. loadFilterData fetches the available options for the view. setIds
 * joins entity ids into listIds only while no filter is active. The CacheViewModel hooks are
 * filled with empty defaults, so subclasses need only supply the filter method and params.
 */
package com.dalrerel.cloudcoach.comm.viewmodel

import android.text.TextUtils
import android.util.Log
import com.dalrerel.cloudcoach.comm.interface_.FilterView
import com.dalrerel.cloudcoach.comm.model.CommFilterEntity
import com.dalrerel.cloudcoach.comm.model.CommFilterPostEntity
import com.dalrerel.cloudcoach.comm.model.CommIdEntity
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable

abstract class CommFilterViewModel(baseView: BaseView) : CacheViewModel(baseView) {
    /**
     * Comma-joined ids set by setIds; hasData reports whether this is non-empty.
     */
    var listIds: String? = null
    private var defaultFilter = HashMap<String, HashMap<String, CommSelectMultistage>>()

    /**
     * Outer key is the filter key, and the inner map holds the chosen options keyed by option id.
     */
    val filterData = HashMap<String, HashMap<String, CommSelectMultistage>>()

    /**
     * Replaces the contents, and null leaves the map empty; the inner maps are shared with the
     * caller, not copied.
     */
    fun setFilterData(data: HashMap<String, HashMap<String, CommSelectMultistage>>?) {
        filterData.clear()
        data?.let {
            filterData.putAll(it)
        }
    }

    companion object {
        /**
         * Inner-map key of the "all" option, which is never sent.
         */
        const val ALL_KEY = "-1"
    }

    /**
     * The response is written to JSON and parsed as an array of CommFilterEntity.
     */
    open fun loadFilterData() {
        val view = baseView as FilterView
        doPostNoDialog(
            getFilterMethod(),
            JSONExtension.toJSONString(getFilterParams())
        )?.map {
            val s = JSONExtension.toJSONString(it)
            Log.d("*******",s)
            JSONExtension.parseArray(s, CommFilterEntity::class.java)
        }
            ?.subscribe(object : RxSubscriber<List<CommFilterEntity>>() {
                override fun _onNext(t: List<CommFilterEntity>?) {
                    view.onLoadFilterSuccess(t)
                }

                override fun _onError(msg: String?) {
                    view.onLoadFilterFail(msg)
                }
            })
    }

    protected fun getFilterString(): String {
        val list = getFilterList()
        // No choices give an empty string rather than an empty JSON array.
        return if (list.isEmpty()) "" else JSONExtension.toJSONString(list)
    }

    private fun getFilterList(): ArrayList<CommFilterPostEntity> {
        val list = ArrayList<CommFilterPostEntity>()
        for ((key, value) in filterData) {
            // Works on a copy so that removing ALL_KEY leaves filterData untouched.
            HashMap(value).let { it ->
                //移除全部选项
                it.remove(ALL_KEY)
                // Keys with only the "all" option or nothing are left out; {"type": {"-1": all},
                // "area": {"3": x}} gives one entity, "area" with [x.stageId].
                if (it.isNotEmpty()) {
                    val entity = CommFilterPostEntity().apply {
                        filterKey = key
                        it.values.forEach {
                            filterValue.add(it.stageId)
                        }
                    }
                    list.add(entity)
                }
            }
        }
        return list
    }

    fun hasFilter(): Boolean {
        return getFilterList().isNotEmpty()
    }

    fun hasData(): Boolean {
        return !TextUtils.isEmpty(listIds)
    }

    abstract fun getFilterMethod(): String
    abstract fun getFilterParams(): HashMap<String, Any>
    /**
     * Empty defaults, so the inherited request path posts an empty method name with no params
     * unless a subclass overrides these.
     */
    override fun getParams(): Map<String, Any> {
        return HashMap()
    }

    override fun handleRefresh(observable: Observable<Any>?) {
    }

    override fun parseData(data: String): Observable<Any> {
        return Observable.just(1)
    }

    override fun handleLoad(observable: Observable<Any>?) {
    }

    override fun getMethod(): String {
        return ""
    }

    protected fun setIds(list: List<CommIdEntity>?) {
        // While a filter is active, listIds keeps its previous value.
        if (hasFilter()) return

        val builder = StringBuilder()
        list?.forEach {
            // Blank ids are skipped, so ids "a", "" and "b" give "a,b".
            if (!TextUtils.isEmpty(it.getCommId())) {
                if (builder.isNotEmpty()) {
                    builder.append(",")
                }
                builder.append(it.getCommId())
            }
        }
        listIds = builder.toString()
    }
}
