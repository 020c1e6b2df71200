/*
 * Posts a list of contacts plus the session token to the server method in CHECK_METHOD and gives
 * the parsed reply back to the screen. checkRepeat builds the body, posts it, re-serializes the
 * reply and parses it as a ContactItemBean list. It then passes that list, or the error message,
 * to the ProjectAddContactView.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.view.ProjectAddContactView

import io.reactivex.rxjava3.core.Observable

class ProjectAddContactViewModel(baseView: BaseView): ViewModel(baseView) {

    companion object{
        const val CHECK_METHOD = "pp.project.judgment_contact"
    }

    fun checkRepeat(list: ArrayList<ContactItemBean>){
        val map = HashMap<String, String?>()
        // The list goes in as a JSON string under "more", so the posted body holds JSON text
        // nested inside JSON.
        map["more"] = JSONExtension.toJSONString(list)
        map["token"] = token

        val view = getView() as ProjectAddContactView

        doPost(CHECK_METHOD, JSONExtension.toJSONString(map))
            ?.flatMap { `object` : Any ->
                Observable.just(
                    JSONExtension.parseArray(
                        JSONExtension.toJSONString(`object`),
                        ContactItemBean::class.java
                    ))
            }
            ?.subscribe(object : RxSubscriber<List<ContactItemBean>>() {
                override fun _onNext(t: List<ContactItemBean>?) {
                    view.onCheckSuccess(t as ArrayList<ContactItemBean>)
                }

                override fun _onError(msg: String?) {
                    view.onCheckFail(msg)
                }
            })
    }
}
