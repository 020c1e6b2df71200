/*
 * Abstract base for the visit edit view models; it holds the update method name that subclasses
 * post to.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel

abstract class VisitEditModelViewModel(baseView: BaseView) : ViewModel(baseView) {
    companion object {
        const val UPDATE_METHOD = "pp.visit.updateVisitReady"
    }
}
