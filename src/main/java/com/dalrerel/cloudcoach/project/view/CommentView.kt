/*
 * Callbacks for posting a comment: success passes the updated follow-up item and failure passes a
 * message.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.project.model.FollowDataEntity

interface CommentView : BaseView {
    fun onCommentSuccess(t: FollowDataEntity.ItemData?)
    fun onCommentFail(t: String?)
}
