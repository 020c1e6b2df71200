/*
 * Saves a visit's action promise. saveData posts the best and lowest texts as "content" and "des"
 * under the catalog "actionpromise" to pp.visit.updateVisitReady. The response JSON text then goes
 * to the host's UpdateView callbacks.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log

class VisitActionEditViewModel : VisitEditModelViewModel {
    constructor(baseView: BaseView) : super(baseView) {
    }

    fun saveData(visitId: String?, best: String, lowest: String) {
        var params = hashMapOf(
            "visit_id" to visitId.toString(),
            "catalog" to "actionpromise",
            "content" to best,
            "des" to lowest,
            "token" to token
        )

        // The host view must implement UpdateView, or this cast throws after the parameters are
        // built.
        val view = baseView as UpdateView
        this.doPostNoDialog("pp.visit.updateVisitReady",JSONExtension.toJSONString(params))
            ?.map{
                var str = JSONExtension.toJSONString(it)
                Log.d("*****************",str)
                str
            }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    view?.onUpdateSuccess(t)
                }

                override fun _onError(msg: String) {
                    view?.onUpdateFail(msg)
                }
            })
    }


}
