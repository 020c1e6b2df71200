/*
 * Attaches a BaseView to BaseInfoViewModel and keeps two cl.actionplan method names in its
 * companion object.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView

class StatusAnalysisInfoViewModel : BaseInfoViewModel {
   companion object {
       protected val ACTIONPLAN_PLANLIST_GETSLPRJ = "cl.actionplan.getslprj"
       protected val ACTIONPLAN_PLANLIST_OPERATESLPRJ = "cl.actionplan.operateslprj"
   }

    constructor(baseView: BaseView) : super(baseView) {
    }

   public fun refreshStatusAnalysisData() {

   }


}
