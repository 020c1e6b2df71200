/*
 * Runs the department and staff actions: loading a department, deleting a department or member,
 * refreshing the linked-company count and batch invites. Each method builds a map holding an
 * optional id and the token, sends it as JSON through doPost or doPostNoDialog, and reshapes the
 * response in flatMap. An RxSubscriber then sends errors to a fail callback on the view. loadData
 * casts the view to DepartmentView while the others cast it to DepartmentStaffView, so the view
 * must implement whichever interface the called method needs. The delete methods do not call the
 * view on success; they post Event.OnUpdateDepAndMember on EventBus instead.
 */
package com.dalrerel.cloudcoach.person.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.person.model.AuthInfoItem
import com.dalrerel.cloudcoach.person.model.DepartmentAndMember
import com.dalrerel.cloudcoach.person.view.DepartmentStaffView
import com.dalrerel.cloudcoach.person.view.DepartmentView

import io.reactivex.rxjava3.core.Observable

import org.greenrobot.eventbus.EventBus

import java.util.HashMap

open class DepartmentStaffViewModel(baseView: BaseView) : ViewModel(baseView){
    companion object {
        /**
         * These remote method names are passed as the first argument to doPost. They are declared
         * var, so reassigning one changes every later request that reads it.
         */
        var MEMBER_DELETE_METHOD = "pp.user.member_delete"
        var MEMBER_DIMISSION_METHOD = "pp.user.member_is_dimission"
        /**
         *获取部门详情
         */
        var MEMBER_METHOD = "pp.user.dep_list_parent"
        var MEMBER_DEL_METHOD = "pp.user.dep_del"
        /**
         * 批量发送邀请加人通知
         */
        var MEMBER_BATCH_SEND_METHOD = "pp.user.batch_send"
    }

    /**
     * 根据parent_id获取部门详情
     */
    fun loadData(parent_id : String? = "") {
        val map : HashMap<String, Any> = HashMap()
        // A null id leaves the key out of the map. The default argument is non-null, so calling
        // without an argument still sends the key.
        parent_id?.let { map["parent_id"] = it }
        map["token"] = getToken()
        // The cast runs before the request is sent, so a view of the wrong type throws here. If
        // the post call returns null, the ?. chain skips subscribing and no callback fires.
        val v = view as DepartmentView
        doPostNoDialog(MEMBER_METHOD, JSONExtension.toJSONString(map))
            ?.flatMap {
                // The response is serialised back to JSON and parsed as DepartmentAndMember.
                // convert() runs on it before it is emitted, so the view receives the converted
                // object.
                val depAndMember = JSONExtension.parseObject(JSONExtension.toJSONString(it), DepartmentAndMember::class.java)
                depAndMember.convert()
                return@flatMap Observable.just(depAndMember)
            }
            ?.subscribe(object : RxSubscriber<DepartmentAndMember>(){
                override fun _onError(msg : String?) {
                    v.onLoadFail(msg)
                }

                override fun _onNext(t: DepartmentAndMember?) {
                    v.onLoadComplete(t)
                }

            })
    }

    /**
     * 删除部门
     */
    fun deleteDep(dep_id : String? = "") {
        val map : HashMap<String, Any> = HashMap()
        dep_id?.let { map["dep_id"] = it }
        map["token"] = getToken()
        val v = view as DepartmentStaffView
        doPost(MEMBER_DEL_METHOD, JSONExtension.toJSONString(map))
            ?.flatMap {
                return@flatMap Observable.just(JSONExtension.toJSONString(it))
            }
            ?.subscribe(object : RxSubscriber<String>(){
                override fun _onError(msg : String?) {
                    v.onDeleteUserFail(msg)
                }

                override fun _onNext(t: String?) {
                    // The raw response JSON, or an empty string if it is null, rides on the event
                    // so that listeners can refresh.
                    EventBus.getDefault().post(Event.OnUpdateDepAndMember(t?:""))

                }

            })
    }

    /**
     * 删除员工
     */
    fun memberDelete(userid: String?) {
        val map : HashMap<String, Any> = HashMap()
        userid?.let { map["userid"] = it }
        map["token"] = getToken()
        val v = view as DepartmentStaffView
        doPost(MEMBER_DIMISSION_METHOD, JSONExtension.toJSONString(map))
            ?.flatMap {
                return@flatMap Observable.just(JSONExtension.toJSONString(it))
            }
            ?.subscribe(object : RxSubscriber<String>(){
                override fun _onError(msg : String?) {
                    v.onDeleteUserFail(msg)
                }

                override fun _onNext(t: String?) {
                    // Unlike deleteDep, this posts the event with an empty payload and drops the
                    // response.
                    EventBus.getDefault().post(Event.OnUpdateDepAndMember(""))
                }

            })
    }

    /**
     * 刷新权益关联企业数量
     */
    fun refreshInfo() {
        val map : HashMap<String, Any> = HashMap()
        map["domains"] = "CC"
        map["token"] = getToken()
        val v = view as DepartmentStaffView
        // This reuses AuthInfoViewModel's company method with the "CC" domain. The response array
        // is parsed into AuthInfoItem objects for onHaveAuthNumber.
        doPost(AuthInfoViewModel.COMPANY_METHOD, JSONExtension.toJSONString(map))
            ?.flatMap {
                return@flatMap Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(it), AuthInfoItem::class.java))

            }
            ?.subscribe(object : RxSubscriber<List<AuthInfoItem>>(){
                override fun _onError(msg : String?) {
                    v.onHaveAuthNumberFail(msg)
                }

                override fun _onNext(t: List<AuthInfoItem>?) {
                    v.onHaveAuthNumber(t)

                }

            })
    }

    /**
     * 批量邀请
     */
    fun batchInvite(checkAllUserid: String?) {
        val map : HashMap<String, Any> = HashMap()
        // The ids go out as one string under "userids". Success ignores the response body.
        checkAllUserid?.let { map["userids"] = it }
        map["token"] = getToken()
        val v = view as DepartmentStaffView
        doPost(MEMBER_BATCH_SEND_METHOD, JSONExtension.toJSONString(map))
            ?.flatMap {
                return@flatMap Observable.just(JSONExtension.toJSONString(it))
            }
            ?.subscribe(object : RxSubscriber<String>(){
                override fun _onError(msg : String?) {
                    v.onBatchInviteFail(msg)
                }

                override fun _onNext(t: String?) {
                    v.onBatchInviteSuccee()
                }

            })
    }
}
