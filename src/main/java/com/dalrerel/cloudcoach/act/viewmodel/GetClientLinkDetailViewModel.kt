/*
 * Serves one activity link through four posted requests that all send the token and a link id.
 * loadDetail parses the reply into GetClientLinkDetailEntity for a LoadItemView. signInQRCode and
 * loadQRCode pass the raw reply's toString() to the same LoadQRView callbacks, so the view cannot
 * tell which of the two answered. deleteLink reports to a DelView and, on success only, posts an
 * OnActDetailRefresh event on the default EventBus so other screens can reload.
 */
package com.dalrerel.cloudcoach.act.viewmodel

import android.util.Log

import com.dalrerel.cloudcoach.act.model.GetClientLinkDetailEntity
import com.dalrerel.cloudcoach.act.view.LoadQRView
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension

import org.greenrobot.eventbus.EventBus

class GetClientLinkDetailViewModel(baseView: BaseView) : ViewModel(baseView) {
    fun loadDetail(link_id: String?) {
        val loadDetailView = baseView as LoadItemView<GetClientLinkDetailEntity>
        val params = HashMap<String, Any?>()
        params["token"] = token
        // A null link id is sent as an empty string rather than omitting the key.
        params["linkid"] = link_id?:""
        doPostNoDialog(DETAIL_METHOD, JSONExtension.toJSONString(params))
            ?.map { t ->
                val jsonStr = JSONExtension.toJSONString(t)
                Log.d("**", jsonStr)
                JSONExtension.parseObject(jsonStr, GetClientLinkDetailEntity::class.java)
            }
            ?.subscribe(object : RxSubscriber<GetClientLinkDetailEntity>() {
                override fun _onNext(t: GetClientLinkDetailEntity) {
                    loadDetailView.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    loadDetailView.loadFail(msg)
                }
            })
    }

    /**
     * Differs from loadQRCode only in the method name; both hand the reply to loadQRComplete.
     */
    fun signInQRCode(link_id: String?) {
        val params = HashMap<String, Any?>()
        params["token"] = token
        params["linkid"] = link_id ?: ""
        val loadQRView = baseView as LoadQRView
        doPost(SING_IN_QR_CODE_METHOD, JSONExtension.toJSONString(params))
                ?.subscribe(object : RxSubscriber<Any?>() {
                    override fun _onNext(t: Any?) {
                        // If the reply is null, t.toString() gives the string "null" rather than
                        // throwing.
                        loadQRView.loadQRComplete(t.toString())
                    }

                    override fun _onError(msg: String) {
                        loadQRView.loadFail(msg)
                    }
                })
    }

    fun loadQRCode(link_id: String?) {
        val params = HashMap<String, Any?>()
        params["token"] = token
        params["linkid"] = link_id ?: ""
        val loadQRView = baseView as LoadQRView
        doPost(QR_CODE_METHOD, JSONExtension.toJSONString(params))
                ?.subscribe(object : RxSubscriber<Any?>() {
                    override fun _onNext(t: Any?) {
                        loadQRView.loadQRComplete(t.toString())
                    }

                    override fun _onError(msg: String) {
                        loadQRView.loadFail(msg)
                    }
                })
    }

    /**
     * ids is sent as one string and is left out entirely when null; the view is taken from view,
     * not baseView, and must implement DelView.
     */
    fun deleteLink(ids: String?) {
        val mompt = HashMap<String, Any?>()
        mompt["token"] = token
        if (ids != null) mompt["ids"] = ids
        val delView = view as DelView
        doPost(DELETE_METHOD, JSONExtension.toJSONString(mompt))
            ?.subscribe(object : RxSubscriber<Any>() {
                override fun _onNext(t: Any) {
                    delView.onDelSuccess(t)
                    // The event is posted after onDelSuccess, so the deleting view is updated
                    // before any subscriber refreshes.
                    EventBus.getDefault().post(Event.OnActDetailRefresh())
                }

                override fun _onError(msg: String) {
                    delView.onDelFail(msg)
                }
            })
    }

    companion object {
        const val DETAIL_METHOD = "pp.activity.getLink"


        const val QR_CODE_METHOD = "pp.activity.getSignQrCode"

        const val DELETE_METHOD = "pp.activity.delLink"

        /**
         * Constant names differ from their method strings (SING_IN maps to signUpQrCode); the
         * strings are what the server receives.
         */
        const val SING_IN_QR_CODE_METHOD = "pp.activity.signUpQrCode"
    }
}
