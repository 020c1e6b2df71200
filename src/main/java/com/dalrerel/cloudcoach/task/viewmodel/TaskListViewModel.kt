package com.dalrerel.cloudcoach.task.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.task.model.TaskListEntity
import com.dalrerel.cloudcoach.task.model.TaskSelectTypeEntity

/**
 * Pages through the user's own tasks (subclasses change only the method), with the search text and
 * the filter of the filter screen; also loads the task statuses that filter offers.
 */
open class TaskListViewModel(baseView: BaseView) : ViewModel(baseView) {
    companion object {
        const val LIST_METHOD = "pp.apptask.my_task"
        const val STATUS_METHOD = "pp.apptask.task_status"
    }

    private var pageNum = 1
    private var searchText = ""
    private var filter = ""

    open fun getMethod(): String = LIST_METHOD

    fun setSearchText(text: String) {
        searchText = text
    }

    /** filter is the JSON list of {filter_key, filter_value}, or "" for none. */
    fun setFilter(filter: String) {
        this.filter = filter
    }

    fun isFirst(): Boolean = pageNum == 1

    fun firstPage() {
        pageNum = 1
        loadPage()
    }

    fun nextPage() {
        pageNum += 1
        loadPage()
    }

    // Every page goes to onFirstPageSuccess: the list screen tells pages apart by isFirst().
    private fun loadPage() {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        params["page_num"] = pageNum
        params["keyword"] = searchText
        params["filter"] = filter
        val view = getView() as PageView<TaskListEntity.ListEntity>
        doPostNoDialog(getMethod(), JSONExtension.toJSONString(params))
            ?.map { JSONExtension.parseObject(JSONExtension.toJSONString(it), TaskListEntity::class.java) }
            ?.subscribe(object : RxSubscriber<TaskListEntity>() {
                override fun _onNext(t: TaskListEntity) {
                    view.onFirstPageSuccess(t.list)
                }

                override fun _onError(msg: String?) {
                    if (pageNum > 1) pageNum--
                    view.onFail(msg)
                }
            })
    }

    fun loadSearchListType() {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        val view = getView() as LoadListView<TaskSelectTypeEntity>
        doPost(STATUS_METHOD, JSONExtension.toJSONString(params))
            ?.map { JSONExtension.parseArray(JSONExtension.toJSONString(it), TaskSelectTypeEntity::class.java) }
            ?.subscribe(object : RxSubscriber<List<TaskSelectTypeEntity>>() {
                override fun _onNext(t: List<TaskSelectTypeEntity>) {
                    view.loadComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }
            })
    }
}
