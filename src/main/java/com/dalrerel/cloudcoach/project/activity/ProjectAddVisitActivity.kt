/*
 * Visit form opened from a project: getData passes the FUNNEL_ID extra to the activity and to
 * visitBaseEditFragment, and marks the project field there as not editable.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.activity.VisitAddActivity
import com.dalrerel.cloudcoach.widget.StatusView

class ProjectAddVisitActivity : VisitAddActivity() {
    override fun getData() {
        super.getData()
        if(intent.extras != null){
            // With no default given, funnelRoleId is null when FUNNEL_ID is missing.
            this.funnelRoleId = intent.extras!!.getString(Constants.FUNNEL_ID)
            this.visitBaseEditFragment.funnelRoleId = this.funnelRoleId
            this.visitBaseEditFragment.projectViewCanEdit = false
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<StatusView>(R.id.statusView).bindView(this)
    }


}
