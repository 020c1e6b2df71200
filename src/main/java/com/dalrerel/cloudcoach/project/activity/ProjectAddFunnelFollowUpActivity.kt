/*
 * Follow-up form for a funnel: after the base load, FUNNEL_ID sets funnel_role_id, defaulting to
 * "0".
 */
package com.dalrerel.cloudcoach.project.activity

import com.dalrerel.cloudcoach.utils.Constants

open class ProjectAddFunnelFollowUpActivity : ProjectFollowUpAddActivity() {
    override fun getData() {
        super.getData()
        if(intent.extras != null){
            this.funnel_role_id = intent.extras!!.getString(Constants.FUNNEL_ID, "0")
        }
    }
}
