/*
 * Callbacks reporting whether adding a classification succeeded, each carrying a string.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface FollowUpAddClassifyView : BaseView {
    fun onClassifyAddSuccess(t: String?)
    fun onClassifyAddtFail(msg: String?)
}
