/*
 * Callbacks for a praise action: success hands back the follow-up item and failure passes a
 * message.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.project.model.FollowDataEntity

interface PraiseView : BaseView {
    fun onPraiseSuccess(t: FollowDataEntity.ItemData?)
    fun onPraiseFail(t: String?)
}
