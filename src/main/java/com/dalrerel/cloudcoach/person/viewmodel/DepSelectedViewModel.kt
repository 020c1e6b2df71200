/*
 * Loads a department and member tree for a selector and moves batches of users between
 * departments. memberDate posts an optional parent id and delivers a parsed DepartmentAndMember;
 * transferDep posts whichever transfer fields are non-null and only signals success. Both report
 * failure through DepSelectedView.onLoadFail.
 */
package com.dalrerel.cloudcoach.person.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.person.model.DepartmentAndMember
import com.dalrerel.cloudcoach.person.view.DepSelectedView

import io.reactivex.rxjava3.core.Observable

class DepSelectedViewModel(baseView: BaseView) : ViewModel(baseView) {


    companion object {
        var MEMBER_METHOD = "pp.user.dep_list_parent"
        var MEMBER_BATCH_TRANSFER_DEP =
            "pp.user.batch_transfer_department"
    }

    /**
     * With the default, parent_id is sent as an empty string; passing null leaves the key out of
     * the request entirely.
     */
    fun memberDate(parent_id: String? = "") {
        val params = HashMap<String, Any?>()
        parent_id?.let {
            params["parent_id"] = it
        }
        params["token"] = getToken()
        val view = getView() as DepSelectedView
        doPost(
            MEMBER_METHOD, JSONExtension.toJSONString(params)
        )?.flatMap {
            Observable.just(
                JSONExtension.parseObject(
                    JSONExtension.toJSONString(it),
                    DepartmentAndMember::class.java
                )
            )
        }?.subscribe(object : RxSubscriber<DepartmentAndMember>(){
            override fun _onNext(data: DepartmentAndMember) {
                view.onLoadComplete(data)
            }

            override fun _onError(msg: String?) {
                view.onLoadFail(msg)
            }

        })
    }

    /**
     * Null arguments are omitted, but the "" defaults are still sent: transferDep(ids, dep) sends
     * userids and new_depid plus empty take_project, recipient and old_depid, while
     * transferDep(ids, dep, null, null, null) sends only the first two.
     */
    fun transferDep(
        checkAllUserid: String?,
        new_depid: String?,
        take_project: String? = "",
        recipient: String? = "",
        old_depid: String? = ""
    ) {
        val params = HashMap<String, Any?>()
        checkAllUserid?.let {
            params["userids"] = it
        }
        new_depid?.let {
            params["new_depid"] = it
        }
        take_project?.let {
            params["take_project"] = it
        }
        recipient?.let {
            params["recipient"] = it
        }
        old_depid?.let {
            params["old_depid"] = it
        }
        params["token"] = getToken()
        val view = getView() as DepSelectedView
        doPost(
            MEMBER_BATCH_TRANSFER_DEP, JSONExtension.toJSONString(params)
        )?.flatMap {
            // The reply is turned into text but not used; onTransferSuccess receives no data.
            Observable.just(JSONExtension.toJSONString(it))
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(data: String) {
                view.onTransferSuccess()
            }

            override fun _onError(msg: String?) {
                // Shares onLoadFail with memberDate, so the view cannot tell from this callback
                // which request failed.
                view.onLoadFail(msg)
            }

        })
    }
}
