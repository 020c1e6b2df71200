/*
 * Receives score-commit outcomes; ResCommitScoreViewModel sends an empty string when no failure
 * message exists.
 */
package com.dalrerel.cloudcoach.res.view

import com.dalrerel.cloudcoach.comm.view.BaseView

/**
 * 评分评价提交结果回调
 * */
interface CommitScoreView : BaseView {

    fun onCommitSuccess()

    fun onCommitFail(msg : String?)

}
