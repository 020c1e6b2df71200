/*
 * Project audit filter screen that reuses the shared audit filter screen and adds a trade and
 * department filter. It reads both values from the intent and hands them to the project list view
 * model.
 */
package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.comm.activity.AuditCommFilterActivity
import com.dalrerel.cloudcoach.project.viewmodel.CheckProjectListViewModel
import com.dalrerel.cloudcoach.utils.Constants

class ProjectAuditFilterActivity: AuditCommFilterActivity() {

    private var depid: String? = null
    private var trade_id: String? = null

    /**
     * Copies the fields as they are when this runs, so they are null unless getData has already
     * run.
     */
    override fun getViewModel() {
        checkProjectListViewModel = CheckProjectListViewModel(this)
        (checkProjectListViewModel as CheckProjectListViewModel).trade_id = trade_id
        (checkProjectListViewModel as CheckProjectListViewModel).depid = depid

    }

    override fun getData() {
        // super runs first, so the base class reads its own extras before this class adds trade_id
        // and depid.
        super.getData()
        trade_id = intent.extras?.getString(Constants.TRADE_KEY)
        depid = intent.extras?.getString(Constants.DEPID_KEY)
    }
}
