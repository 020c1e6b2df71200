/*
 * Callbacks for adding a follow-up. FollowUpEditView extends this interface, so edit screens
 * receive these callbacks too.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.project.model.FollowDataEntity

interface FollowUpAddView: BaseView {
    fun onFollowAddSuccess(t: FollowDataEntity.ItemData?)
    fun onFollowAddFail(msg: String?)
}
