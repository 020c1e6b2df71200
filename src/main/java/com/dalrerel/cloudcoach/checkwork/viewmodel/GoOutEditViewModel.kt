/*
 * Backs the form that creates or edits a go-out record. loadEditData fetches the stored values for
 * an existing id and hands them to a RefreshItemView. save sends the form to the add method or to
 * the save method, depending on whether the entity carries an id, and on success reports through
 * SubmitAddCodeView and posts an update event. Both methods cast the base view, so the
 * constructor's view must implement the interface each one uses.
 */
package com.dalrerel.cloudcoach.checkwork.viewmodel

import android.text.TextUtils

import com.dalrerel.cloudcoach.checkwork.model.GoOutEditEntity
import com.dalrerel.cloudcoach.checkwork.model.GoOutEntity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.SubmitAddCodeView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.utils.Preference

import org.greenrobot.eventbus.EventBus

import java.util.HashMap

class GoOutEditViewModel(baseView: BaseView) : ViewModel(baseView) {
    private val ADD_METHOD = "pp.clock.out_add"
    private val EDIT_METHOD = "pp.clock.out_save"
    private val GET_EDIT_DATA = "pp.clock.out_view"// 获取外出编辑的原始数据


    fun loadEditData(id: String?) {
        val params = HashMap<String, String?>()

        params["token"] = getToken()
        params["id"] = id.toString()


        // Unchecked cast: a view that is not a RefreshItemView of GoOutEditEntity throws
        // ClassCastException here.
        val view = getBaseView() as RefreshItemView<GoOutEditEntity>
        doPost(GET_EDIT_DATA, JSONExtension.toJSONString(params))
                ?.map { JSONExtension.parseObject(JSONExtension.toJSONString(it), GoOutEditEntity::class.java) }
                ?.subscribe(object : RxSubscriber<GoOutEditEntity>() {
                    override fun _onNext(t: GoOutEditEntity) {
                        view?.refreshComplete(t)
                    }

                    override fun _onError(msg: String) {

                        view?.refreshFail(msg)
                    }
                })

    }

    fun save(item: GoOutEntity?) {
        val params = HashMap<String, String?>()

        params["token"] = getToken()
        // Every field goes through toString, so a null item or a null field is sent as the text
        // "null".
        params["name"] = item?.name.toString()
        // The days key is sent only when the stored server address contains one specific host
        // string; other servers receive no days key.
        if (Preference.getInstance(context).to_url.contains("acme-client.example")) {
            params["days"] = item?.days.toString()
        }
        params["start_time"] = item?.start_time.toString()
        params["end_time"] = item?.end_time.toString()
        params["start_city"] = item?.start_city.toString()
        params["end_city"] = item?.end_city.toString()
        params["is_petty_cash"] = item?.is_petty_cash.toString()
        params["text"] = item?.text.toString()
        params["out_text"] = item?.out_text.toString()
        params["is_audit"] = item?.needCommit.toString()

        val method: String
        // A non-empty id means an existing record, so the id is sent and EDIT_METHOD is used; a
        // null or empty id creates a new record through ADD_METHOD without an id key.
        if (!TextUtils.isEmpty(item?.id)) {

            params["id"] = item?.id.toString()
            method = EDIT_METHOD
        } else {
            method = ADD_METHOD
        }
        val view = getBaseView() as SubmitAddCodeView
        doPost(method, JSONExtension.toJSONString(params))
                ?.map { it.toString() }
                ?.subscribe(object : RxSubscriber<String>() {
                    override fun _onNext(t: String) {
                        // For a newly added record item?.id is null, so the event carries a null
                        // id.
                        EventBus.getDefault().post(Event.OnUpdateGoOut(item?.id))

                        view?.onUpdateSuccess(t)
                    }

                    override fun _onError(msg: String) {
                        view?.onUpdateFail(msg)
                    }

                    // Besides the default handling in RxSubscriber, this passes the server code
                    // and message to onBackCodeFail.
                    override fun _onError(code: Int?, msg: String?, jsonData: String?) {
                        super._onError(code, msg, jsonData)
                        view?.onBackCodeFail(code, msg)
                    }
                })
    }

}
