/*
 * Reuses every SendEmailViewModel behaviour unchanged under a separate type, adding no members of
 * its own.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView

class ReservationViewModel(baseView: BaseView) : SendEmailViewModel(baseView) {

}
