/*
 * Holds a visit id, a contact id starting at 0 and an optional VisitCompleteListener. saveData
 * builds a parameter map keyed visitid, contact_id and token from these values.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.visit.inteface.VisitCompleteListener

class ReasonViewModel(baseView: BaseView) : ViewModel(baseView) {

    var visitId :Long = 0
    private var contactId: Long = 0
    /**
     * Stays null until setVisitCompleteListener is called.
     */
    private var visitCompleteListener: VisitCompleteListener? = null

    fun setVisitCompleteListener(visitCompleteListener: VisitCompleteListener) {
        this.visitCompleteListener = visitCompleteListener
    }

    fun saveData() {
        val params = mutableMapOf<String,Any>()
        params["visitid"] = visitId
        params["contact_id"] = contactId
        params["token"] = token

    }
}
