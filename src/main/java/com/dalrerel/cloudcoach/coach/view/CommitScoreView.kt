/*
 * Callbacks reporting whether tags loaded, as a nullable list of strings, and whether a score
 * commit succeeded.
 */
package com.dalrerel.cloudcoach.coach.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface CommitScoreView :BaseView{
    fun onLoadTagSuccess(tags: MutableList<String>?)

    fun onLoadTagFail(t: String?)

    fun onCommitSuccess()

    fun onCommitFail(t: String?)

}
