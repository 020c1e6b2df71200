/*
 * Extends the add view model with saving an edited department and fetching candidate parent
 * departments, both posting a token-bearing JSON map and reporting to a DepartmentStaffEditView.
 * Region lookups inherited from the parent still cast the view to DepartmentStaffAddView, so a
 * view used with both kinds of call must satisfy both casts.
 */
package com.dalrerel.cloudcoach.person.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.person.model.DepartmentItem
import com.dalrerel.cloudcoach.person.view.DepartmentStaffEditView
import io.reactivex.rxjava3.core.Observable

class DepartmentStaffEditViewModel(baseView: BaseView) : DepartmentStaffAddViewModel(baseView) {

    companion object {
        var MEMBER_METHOD = "pp.user.dep_save"

        var MEMBER_DEP_PARENT_METHOD = "pp.user.dep_parent"
    }

    /**
     * 编辑部门
     */
    fun editDep(params: HashMap<String, Any>) {
        // As in addDep, the caller's map is modified in place to carry the token.
        params["token"] = getToken()

        val view = getView() as DepartmentStaffEditView

        val observable = doPost(MEMBER_METHOD, JSONExtension.toJSONString(params))

        observable?.flatMap {

            // The save reply reaches onComplete as re-serialized JSON text, unparsed.
            Observable.just(JSONExtension.toJSONString(it))

        }?.subscribe(object : RxSubscriber<String?>() {
            override fun _onNext(t: String?) {

                view.onComplete(t)

            }

            override fun _onError(msg: String?) {

                view.onLoadFail(msg)

            }
        })

    }

    /**
     * 获取上级部门列表
     */
    fun selectDepParent(dep_id: String?) {
        val params = HashMap<String, Any?>()

        // A null dep_id omits the key, so only the token is posted.
        dep_id?.let {
            params["dep_id"] = it
        }

        params["token"] = getToken()

        val view = getView() as DepartmentStaffEditView

        val observable = doPost(MEMBER_DEP_PARENT_METHOD, JSONExtension.toJSONString(params))

        observable?.flatMap {

            // Parsed into DepartmentItem objects the same way the region lists are parsed.
            Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(it), DepartmentItem::class.java))

        }?.subscribe(object : RxSubscriber<List<DepartmentItem>?>() {
            override fun _onNext(list: List<DepartmentItem>?) {

                view.onSelectDepParentList(list)

            }

            override fun _onError(msg: String?) {

                view.onLoadFail(msg)

            }
        })

    }

}
