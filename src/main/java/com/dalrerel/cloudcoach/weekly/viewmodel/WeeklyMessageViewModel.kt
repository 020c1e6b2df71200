/*
 * Loads task log entries a page at a time, keeps track of whether more pages exist, replaces
 * single entries in a list it is given, and posts a task update before opening the task detail.
 * firstPage and nextPage share pageNo and hasNext. calcPage sets both from the server's p and
 * p_count fields. nextPage sends no request once hasNext is false. updateItem runs its list
 * replacement inside an Observable, so the result and any error reach the UpdateView through the
 * same RxSubscriber callbacks as the network calls.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.viewmodel.PageLoad
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.weekly.entity.TaskMessageEntity
import com.dalrerel.cloudcoach.weekly.view.UpdateView

import io.reactivex.rxjava3.core.Observable

class WeeklyMessageViewModel(baseView: BaseView) : ViewModel(baseView), PageLoad {

    companion object {
        const val LIST_METHOD = "pp.task.task_log_list"
        const val UPDATA_MESSAGE = "pp.apptask.updatetasklog"
    }

    private var pageNo = 0
    /**
     * Becomes false when the server reports that the current page is at or past the page count.
     * Only firstPage sets it back to true.
     */
    private var hasNext = true

    override fun firstPage() {
        pageNo = 0
        hasNext = true
        val view = baseView as PageView<TaskMessageEntity.ListEntity>
        request(getParams())?.subscribe(object : RxSubscriber<TaskMessageEntity>() {
            override fun _onNext(t: TaskMessageEntity?) {
                calcPage(t)
                view.onFirstPageSuccess(t?.list)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }
        })
    }

    fun updateItem(
        list: ArrayList<TaskMessageEntity.ListEntity>,
        item: TaskMessageEntity.ListEntity?
    ) {
        // The caller's list is changed in place, and that same list is what onUpdateSuccess
        // receives.
        val view = baseView as UpdateView
        Observable.just(item)
            .map {
                // Every entry whose id equals item's id is replaced by item at the same position.
                // For example, [a, b, c] with item b' (same id as b) becomes [a, b', c]. The
                // removal followed by an insert at the same index keeps the size at len.
                val len = list.size
                // The do-while body reads list[0] before it checks anything, so an empty list has
                // to be skipped here.
                if (len > 0) {
                    var index = 0
                    do {
                        val entity = list[index]
                        if (entity.id == item?.id) {
                            list.removeAt(index)
                            item?.let { list.add(index, it) }
                        }
                        index++
                    } while (index < len)
                }
                list
            }?.subscribe(object : RxSubscriber<List<TaskMessageEntity.ListEntity>>() {
                override fun _onNext(t: List<TaskMessageEntity.ListEntity>?) {
                    view.onUpdateSuccess(t)
                }

                override fun _onError(msg: String?) {
                    view.onUpdateFail(msg)
                }

            })
    }

    /**
     * p and p_count arrive as strings. For example, p "2" and p_count "5" give hasNext true and
     * pageNo 3, while p "5" and p_count "5" give hasNext false and leave pageNo at 5.
     */
    private fun calcPage(t: TaskMessageEntity?) {
        pageNo = t?.pages?.p?.toInt() ?: 0
        val pCount = t?.pages?.p_count?.toInt() ?: 0
        hasNext = pCount > pageNo
        if (hasNext) pageNo++
    }

    override fun upPage() {

    }

    private fun getParams(): String {
        val kv = HashMap<String, Any?>()
        kv["token"] = token
        kv["p"] = pageNo.toString()
        return JSONExtension.toJSONString(kv)
    }

    override fun nextPage() {
        val view = baseView as PageView<TaskMessageEntity.ListEntity>
        // When no pages remain, the view gets a null list straight away and no request is sent.
        if (!hasNext) {
            view.onNextPageSuccess(null)
            return
        }
        request(getParams())?.subscribe(object : RxSubscriber<TaskMessageEntity>() {
            override fun _onNext(t: TaskMessageEntity?) {
                calcPage(t)
                view.onNextPageSuccess(t?.list)
            }

            override fun _onError(msg: String?) {
                view.onFail(msg)
            }
        })
    }

    private fun request(paramsJson: String): Observable<TaskMessageEntity>? {
        return doPostNoDialog(LIST_METHOD, paramsJson)
            ?.map {
                val json = JSONExtension.toJSONString(it)
                Log.d("*******************", json)
                JSONExtension.parseObject(
                    json,
                    TaskMessageEntity::class.java
                )
            }
    }

    /**
     * Sends the entry's task_id through doPost, unlike the list requests, which use
     * doPostNoDialog. On success it hands the response text to the view and opens the task detail
     * for that task_id.
     */
    fun editeMessage(item: TaskMessageEntity.ListEntity?) {
        val body = HashMap<String, Any?>()
        body["token"] = token
        body["taskid"] = item?.task_id.toString()
        val view = this.view as LoadSucessView
        doPost(UPDATA_MESSAGE, JSONExtension.toJSONString(body))
            ?.flatMap {
                return@flatMap Observable.just(it.toString())
            }?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String?) {
                    view.loadSucessComplete(t)
                    AppManager.gotoNewTaskDetail(item?.task_id)
                }
                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }
            })
    }
}
