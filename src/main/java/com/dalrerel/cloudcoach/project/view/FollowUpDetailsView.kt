/*
 * Adds delivery of one loaded follow-up item and onFollowDel to the failure and delete callbacks
 * of FollowUpView.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.project.model.FollowDataEntity

interface FollowUpDetailsView : FollowUpView {
    fun onFollowDataSuccess(item: FollowDataEntity.ItemData?)
    fun onFollowDel(msg: String?)
}
