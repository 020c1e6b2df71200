/*
 * Used by editeMessage: the response's toString text goes to loadSucessComplete, and an error
 * message goes to loadFail on the same view.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber

class EditeMessageSubscriber(private val view:LoadSucessView):RxSubscriber<String>() {

    override fun _onNext(t: String?) {
        view.loadSucessComplete(t)
    }

    override fun _onError(msg: String?) {
        view.loadFail(msg)
    }

}
