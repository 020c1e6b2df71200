/*
 * Reports an email settings save to a SaveView: the response string goes to onSaveSuccess and an
 * error message goes to onSaveFail.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.visit.view.SaveView

class EmailConfigSaveSubscriber(private val view: SaveView): RxSubscriber<String>() {

    override fun _onNext(t: String?) {
        view.onSaveSuccess(t)
    }

    override fun _onError(msg: String?) {
        view.onSaveFail(msg)
    }
}
