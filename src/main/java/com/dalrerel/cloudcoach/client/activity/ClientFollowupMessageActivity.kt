/*
 * Reuses the project follow-up message list for a client, keyed by the client id. It uses its own
 * message view model.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle

import com.dalrerel.cloudcoach.client.viewmodel.ClientFollowMessageViewModel
import com.dalrerel.cloudcoach.project.activity.ProjectFollowUpMessageListActivity
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewMessageModel
import com.dalrerel.cloudcoach.utils.Constants

/**
 * Description 跟进消息列表
 */
class ClientFollowupMessageActivity : ProjectFollowUpMessageListActivity() {

    /**
     * Fields are set only when a bundle is given. Otherwise relationId and recordType keep their
     * inherited values.
     */
    override fun getData(intent: Bundle?) {
        intent?.let {
            relationId = it.getString(Constants.CLIENT_ID)
            recordType = 2
        }
    }

    /**
     * The view model is built once and then reused, and it is cast to the type the parent expects.
     */
    override fun getViewModel(): FollowViewMessageModel {
        if (messageViewModel == null){
            messageViewModel = ClientFollowMessageViewModel(this)
        }
        return messageViewModel as FollowViewMessageModel
    }
}
