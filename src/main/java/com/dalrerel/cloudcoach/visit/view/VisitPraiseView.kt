/*
 * Praise callbacks: praising a comment yields a CommentEntity, praising a reply yields a
 * ReplyEntity, and both share one failure callback.
 */
package com.dalrerel.cloudcoach.visit.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.visit.model.VisitCommentEntity

interface VisitPraiseView:BaseView{

    fun onPraiseSuccess(t: VisitCommentEntity.CommentEntity?)
    fun onPraiseReplySuccess(t: VisitCommentEntity.ReplyEntity?)
    fun onPraiseFail(t:String?)
}
