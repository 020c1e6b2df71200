/*
 * Builds the server requests behind a leave-request edit screen: it loads the leave types, asks
 * the server how many days a start/end range covers, loads an existing request for editing, and
 * submits a new or edited request. Each method puts the token and its own fields into a map, sends
 * it as JSON through doPost, converts the reply and hands it to the view. The view is cast to a
 * different callback interface in each method, so the hosting view must implement every interface
 * whose method it calls. A successful save also posts an update event on the default EventBus.
 */
package com.dalrerel.cloudcoach.checkwork.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.checkwork.model.AskOfLeaveDetailEntity
import com.dalrerel.cloudcoach.checkwork.model.AskOfLeaveEditEntity
import com.dalrerel.cloudcoach.checkwork.model.AskOfLeaveEntity
import com.dalrerel.cloudcoach.checkwork.model.AskTypeEntity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadAuditView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.SubmitAddCodeView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus

class AskOfLeaveEditViewModel(baseView: BaseView): ViewModel(baseView) {

    /**
     * Remote method names passed to doPost; save chooses between the first two depending on
     * whether the item already has an id.
     */
    private val ADD_METHOD = "pp.clock.leave_add"
    private val EDIT_METHOD = "pp.clock.leave_save"
    private val GET_TYPE_METHOD = "pp.clock.leave_type"
    private val GET_EDIT_DATA = "pp.clock.leave_view"
    private val LOAD_DAYS_DATA = "pp.clock.calcular_leave_days"

    fun getType() {
        val hashMap = HashMap<String, Any>()
        hashMap["token"] = token
        // The host view must implement LoadListView, otherwise this cast throws before any request
        // is sent.
        val view = baseView as LoadListView<AskTypeEntity>
        val observable = doPost(GET_TYPE_METHOD, JSONExtension.toJSONString(hashMap))
        // The reply is turned back into JSON and re-parsed as a list of AskTypeEntity, so whatever
        // object doPost emits becomes typed entities; if doPost returns null, the safe calls skip
        // the request and the view gets no callback.
        observable?.map {
            JSONExtension.parseArray(
                JSONExtension.toJSONString(it),
                AskTypeEntity::class.java
            )
        }?.subscribe(
            object : RxSubscriber<List<AskTypeEntity>>() {
                override fun _onNext(t: List<AskTypeEntity>) {
                    view.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    view.loadFail(msg)
                }
            }
        )
    }

    fun loadDaysData(start_time: String, end_time: String) {
        val hashMap = HashMap<String, Any?>()
        hashMap["token"] = token
        hashMap["start_time"] = start_time.toString()
        hashMap["end_time"] = end_time.toString()

        val view = baseView as LoadAuditView
        val observable = doPost(LOAD_DAYS_DATA, JSONExtension.toJSONString(hashMap))
        // The reply is passed on only as its string form, so reading the day count out of it is
        // left to loadAuditComplete.
        observable?.flatMap {
            return@flatMap Observable.just(it.toString());
        }?.subscribe(
            object : RxSubscriber<String?>() {
                override fun _onNext(t: String?) {
                    view.loadAuditComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.loadAuditshFail(msg)
                }
            }
        );
    }

    fun loadEditData(id: String?) {
        val hashMap = HashMap<String, Any>()
        hashMap["token"] = token
        // Because Any?.toString() is used, a null id is sent as the text "null" rather than
        // omitted.
        hashMap["id"] = id.toString()

        val view = baseView as RefreshItemView<AskOfLeaveEditEntity>
        val observable = doPost(GET_EDIT_DATA, JSONExtension.toJSONString(hashMap))
        observable?.map {
            JSONExtension.parseObject(
                JSONExtension.toJSONString(it),
                AskOfLeaveEditEntity::class.java
            )
        }?.subscribe(
            object : RxSubscriber<AskOfLeaveEditEntity>() {
                override fun _onNext(t: AskOfLeaveEditEntity) {
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String) {
                    view.refreshFail(msg)
                }
            }
        )
    }

    fun save(item: AskOfLeaveEntity?) {
        val hashMap = HashMap<String, Any>()
        hashMap["token"] = token
        // With the safe calls, a null item or any null field is sent as the text "null", not left
        // out of the map.
        hashMap["type"] = item?.type.toString()
        hashMap["start_time"] = item?.start_time.toString()
        hashMap["end_time"] = item?.end_time.toString()
        hashMap["days"] = item?.days.toString()
        hashMap["text"] = item?.text.toString()
        // The needCommit flag travels under the key is_audit.
        hashMap["is_audit"] = item?.needCommit.toString()
        var method: String
        // An existing id means the request is edited, otherwise a new one is added
        if (!TextUtils.isEmpty(item?.id)) {
            hashMap["id"] = item?.id.toString()
            method = EDIT_METHOD
        } else {
            method = ADD_METHOD
        }

        // The picture list arrives as a JSON string and is parsed into PicDTO objects, so it is
        // embedded as a JSON array rather than a quoted string; when it is absent an empty list is
        // sent, so the pic key is always present.
        if (!TextUtils.isEmpty(item?.pic)) {
            val detailEntities: List<AskOfLeaveDetailEntity.PicDTO> =
                JSONExtension.parseArray(
                    item?.pic,
                    AskOfLeaveDetailEntity.PicDTO::class.java
                )
            hashMap["pic"] = detailEntities
        } else {
            hashMap["pic"] = ArrayList<Any>()
        }
        val view = baseView as SubmitAddCodeView
        val observable = doPost(method, JSONExtension.toJSONString(hashMap))
        observable?.map { it.toString() }?.subscribe(
            object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    // Listeners are told which request changed; for a newly added request this id
                    // is null or empty.
                    EventBus.getDefault().post(Event.OnUpdateAskOfLeave(item?.id))
                    view.onUpdateSuccess(t)
                }

                override fun _onError(msg: String) {
                    view.onUpdateFail(msg)
                }

                // This overload receives the server's error code as well, and passes the code and
                // message to onBackCodeFail so the view can react to specific codes.
                override fun _onError(code: Int?, msg: String?, jsonData: String?) {
                    super._onError(code, msg, jsonData)
                    view.onBackCodeFail(code, msg)
                }
            }
        )

    }
}
