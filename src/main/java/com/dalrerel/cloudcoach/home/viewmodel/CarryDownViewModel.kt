/*
 * Posts the user token to the method named in CARRY_DOWN_METHOD and turns the reply into
 * CarryDownBean through a JSON round trip. It then passes the result, or the error message, to the
 * view, which must implement CarryDownView. If the post returns null, no callback fires.
 */
package com.dalrerel.cloudcoach.home.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.home.model.CarryDownBean
import com.dalrerel.cloudcoach.home.view.CarryDownView
import com.dalrerel.cloudcoach.im.utils.JSONExtension

import io.reactivex.rxjava3.core.Observable

import java.util.HashMap

class CarryDownViewModel(baseView: BaseView) : ViewModel(baseView) {
    fun loadCarryDown() {
        val params: MutableMap<String, String?> =
            HashMap()
        params["token"] = token
        // The cast throws unless the view implements CarryDownView.
        val carryDownView = view as CarryDownView
        doPostNoDialog(CARRY_DOWN_METHOD, JSONExtension.toJSONString(params))
            ?.flatMap { o: Any? ->
                Observable.just(
                    JSONExtension.parseObject(
                        JSONExtension.toJSONString(o),
                        CarryDownBean::class.java
                    )
                )
            }
            ?.subscribe(object : RxSubscriber<CarryDownBean>() {
                override fun _onNext(t: CarryDownBean?) {
                    carryDownView.onLoadSuccess(t)
                }

                override fun _onError(msg: String) {
                    carryDownView.onLoadFail(msg)
                }
            })
    }

    companion object {
        /**
         * Declared var, so the method name is read at each call and a change affects every later
         * load.
         */
        var CARRY_DOWN_METHOD = "pp.project.whether_carry_down"
    }
}
