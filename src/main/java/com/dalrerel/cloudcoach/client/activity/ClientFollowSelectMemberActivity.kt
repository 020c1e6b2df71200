/*
 * Reuses the project follow-up member picker for clients by swapping in the client view model.
 * getData reads the client id (default "0") and the project id (default "") from the intent.
 * getSelectViewModel copies whichever of them is non-null into the view model, so they must be set
 * before it is called.
 */
package com.dalrerel.cloudcoach.client.activity

import com.dalrerel.cloudcoach.client.viewmodel.ClientFollowSelectMemberViewModel
import com.dalrerel.cloudcoach.project.activity.ProjectFollowSelectMemberActivity
import com.dalrerel.cloudcoach.utils.Constants

class ClientFollowSelectMemberActivity : ProjectFollowSelectMemberActivity() {
    override fun getSelectViewModel() {
        viewModel = ClientFollowSelectMemberViewModel(this)

        id?.run {
            (viewModel as ClientFollowSelectMemberViewModel).id = this
        }
        projectId?.run {
            (viewModel as ClientFollowSelectMemberViewModel).setProjectId(this)
        }
    }

    override fun getData() {
        super.getData()
        intent.extras?.run {
            id = getString(Constants.CLIENT_ID, "0")

            projectId = getString(Constants.PROJECT_ID, "")
        }
    }


}
