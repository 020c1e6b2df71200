/*
 * Keeps FollowViewMessageModel's behaviour but fetches contact follow-up messages through the
 * method name from getMethod.
 */
package com.dalrerel.cloudcoach.contact.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewMessageModel

class ContactFollowMessageViewModel(baseView: BaseView) : FollowViewMessageModel(baseView) {
    override fun getMethod(): String {
        return "pp.followup.contact_my_follow_message"
    }
}
