/*
 * Sends the weekly summary requests for a detail screen. Each method builds a string map with the
 * token and its own fields, then posts it as JSON under one of the companion's method names. It
 * converts the response and subscribes a matching subscriber, which reports back to the view. The
 * view is cast to whatever interface that subscriber needs, so the screen must implement the
 * interface for each action it calls.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.RefreshOperationView
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.weekly.entity.SummeryDetailEntity
import io.reactivex.rxjava3.core.Observable
import java.util.HashMap

class WeekSummeryDetailViewModel(baseView: BaseView) : ViewModel(baseView) {
    var id = ""
    /**
     * Reply text that apply sends, because apply takes no content argument; assign it before
     * calling apply.
     */
    var content = ""
    /**
     * Sent by loadData as message_id; it stays empty unless the caller assigns it first.
     */
    var message_id = ""


    /**
     * Remote method names passed as the first argument to doPost or doPostNoDialog.
     */
    companion object {
        const val DETAIL_METHOD = "pp.weekly.summery_detail"
        const val EDITE_METHOD = "pp.weekly.update_summery"
        const val UPDATA_MESSAGE = "pp.AppMessage.updateMessage"
        const val DELETE_METHOD = "pp.weekly.del_summery"
        const val SUBMIT_METHOD = "pp.weekly.summery_submit"
        const val RECALL_METHOD = "pp.weekly.summery_recall"
        const val REJECT_METHOD = "pp.summery.reject"
        const val APPLY_METHOD = "pp.summery.apply"
    }

    //批复
    fun apply(id: String){
        val map = HashMap<String, String>()
        map.put("token", getToken())
        map.put("id", id)
        map.put("content", content)
        // The cast throws ClassCastException when the view lacks RefreshOperationView, and it runs
        // before the post, so nothing is sent in that case.
        val view = getView() as RefreshOperationView
        // Because of the safe calls, a null result from doPostNoDialog silently skips mapping and
        // subscribing; the map step turns each response back into JSON text for the String
        // subscriber.
        doPostNoDialog(APPLY_METHOD, JSONExtension.toJSONString(map))?.map {
            JSONExtension.toJSONString(it)
        }?.subscribe(ApplySubscriber(view))
    }
    //审批未通过
    fun reject(id: String,reason: String){
        val map = HashMap<String, String>()
        map.put("token", getToken())
        map.put("id", id)
        map.put("reason", reason)
        val view = getView() as RefreshOperationView
        doPostNoDialog(REJECT_METHOD, JSONExtension.toJSONString(map))?.map {
            JSONExtension.toJSONString(it)
        }?.subscribe(RejectSubscriber(view))
    }
    //撤回
    fun recall(id: String) {
        val map = HashMap<String, String>()
        map.put("token", getToken())
        map.put("id", id)
        val view = getView() as RefreshOperationView
        doPostNoDialog(RECALL_METHOD, JSONExtension.toJSONString(map))?.map {
            JSONExtension.toJSONString(it)
        }?.subscribe(RecallSubscriber(view))
    }

    //提交
    fun submit(id: String) {
        val map = HashMap<String, String>()
        map.put("token", getToken())
        map.put("id", id)
        val view = getView() as RefreshOperationView
        doPostNoDialog(SUBMIT_METHOD, JSONExtension.toJSONString(map))?.map {
            JSONExtension.toJSONString(it)
        }?.subscribe(SubmitSubscriber(view))
    }

    //加载数据
    fun loadData(id: String?) {
        // The generic argument is unchecked at runtime; the cast verifies only LoadItemView
        // itself.
        val view = getBaseView() as LoadItemView<SummeryDetailEntity>
        val map = HashMap<String, String>();
        map.put("token", getToken())
        // A null id is sent as an empty string, as in updateSummery and deleteSummery.
        map.put("id", id ?: "")
        map.put("message_id", message_id)
        doPostNoDialog(DETAIL_METHOD, JSONExtension.toJSONString(map))?.map {
            // Round-trips the response through JSON text so that whatever object the post yields
            // becomes a SummeryDetailEntity.
            JSONExtension.parseObject(JSONExtension.toJSONString(it), SummeryDetailEntity::class.java)
        }?.subscribe(LoadDataSubscriber(view))
    }

    //编辑周报
    fun updateSummery(id: String?, content: String?, date_time: String?) {
        val view = getBaseView() as AddView
        val map = HashMap<String, String>();
        // Null arguments become empty strings, so the request always carries all four keys.
        map.put("token", getToken())
        map.put("content", content ?: "")
        map.put("date_time", date_time ?: "")
        map.put("id", id ?: "")
        doPost(EDITE_METHOD, JSONExtension.toJSONString(map))?.map {
            JSONExtension.toJSONString(it)
        }?.subscribe(UpdateSummerySubscriber(view))
    }

    //删除周报
    fun deleteSummery(id: String?) {
        val view = getBaseView() as DelView
        val map = HashMap<String, String>();
        map.put("token", getToken())
        map.put("id", id ?: "")
        doPost(DELETE_METHOD, JSONExtension.toJSONString(map))?.map {
            JSONExtension.toJSONString(it)
        }?.subscribe(DeleteSummerySubscriber(view))

    }

    //更改消息为已读状态
    fun editeMessage(id: String?){
        val map = HashMap<String,String>()
        map.put("token",getToken())
        // This id is not replaced when null: toString on null yields the text null rather than an
        // empty string.
        map.put("messageid",id.toString())
        val baseview = getView() as LoadSucessView
        // Flat-mapping to a single just value works like map here; the subscriber receives the
        // response's toString text, not JSON.
        doPost(UPDATA_MESSAGE,JSONExtension.toJSONString(map))?.flatMap {
            Observable.just(it.toString())
        }?.subscribe(EditeMessageSubscriber(baseview))
    }

}
