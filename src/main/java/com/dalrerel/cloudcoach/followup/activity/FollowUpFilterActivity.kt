/*
 * Reuses the client filter screen for follow-ups by supplying HomeFollowUpFilterViewModel. onFail
 * is overridden to do nothing.
 */
package com.dalrerel.cloudcoach.followup.activity

import com.dalrerel.cloudcoach.client.activity.ClientFilterActivity
import com.dalrerel.cloudcoach.followup.viewmodel.HomeFollowUpFilterViewModel

open class FollowUpFilterActivity : ClientFilterActivity() {

    override fun getFilterViewModel(): HomeFollowUpFilterViewModel {
        return HomeFollowUpFilterViewModel(this)
    }

    override fun onFail(msg: String?) {

    }
}
