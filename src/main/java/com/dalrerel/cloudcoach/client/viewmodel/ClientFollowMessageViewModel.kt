/*
 * Reuses all logic from FollowViewMessageModel and only changes the request method to the client
 * follow-message variant.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewMessageModel

class ClientFollowMessageViewModel(baseView: BaseView): FollowViewMessageModel(baseView) {
    override fun getMethod(): String {
        return "pp.followup.client_my_follow_message"
    }
}
