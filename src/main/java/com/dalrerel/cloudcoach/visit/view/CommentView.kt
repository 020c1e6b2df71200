/*
 * Callbacks for comment actions. Sending a comment or reply returns the created entry, a deletion
 * returns the removed id, and both kinds of failure go to onFail.
 */
package com.dalrerel.cloudcoach.visit.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.visit.model.VisitCommentEntity

interface CommentView:BaseView{
    fun onSendCommentSuccess(t: VisitCommentEntity.CommentEntity?)
    fun onSendReplySuccess(t: VisitCommentEntity.CommentEntity?)
    fun onDelSuccess(id: String?)
    fun onDelReplySuccess(id: String?)
    fun onFail(msg:String?)
}
