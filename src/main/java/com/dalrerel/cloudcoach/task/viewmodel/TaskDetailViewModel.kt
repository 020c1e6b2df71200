/*
 * Requests one task's detail from the server and passes the parsed result to a RefreshItemView's
 * refresh callbacks. The request map holds the token and, when given, the task id. The response is
 * re-serialized, logged and parsed into a TaskDetailEntity.
 */
package com.dalrerel.cloudcoach.task.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.task.model.TaskDetailEntity

import io.reactivex.rxjava3.core.Observable

class TaskDetailViewModel(baseView: BaseView) : ViewModel(baseView){
    companion object {
        const val DETAIL_METHOD="pp.apptask.task_detail"
    }

    fun loadDetail(id: String?) {
        val map=HashMap<String,Any?>()
        map?.put("token",getToken())
        // A null id leaves taskid out of the request instead of sending a placeholder value.
        if(id!=null){
            map?.put("taskid",id)
        }
        // Uses getView rather than getBaseView. A view that is not a RefreshItemView makes this
        // cast throw before the request is sent.
        val view = getView() as RefreshItemView<TaskDetailEntity?>
        doPost(DETAIL_METHOD, JSONExtension.toJSONString(map))
            ?.flatMap ( {
                val json=JSONExtension.toJSONString(it)
                Log.d("**********",json)
                Observable.just(JSONExtension.parseObject(json,TaskDetailEntity::class.java))
            } )
            ?.subscribe(object: RxSubscriber<TaskDetailEntity?>() {

                override fun _onNext(t: TaskDetailEntity?) {
                    view?.refreshComplete(t)
                }

                override fun _onError(msg: String?) {
                    view?.refreshFail(msg)
                }

            })
    }
}
