/*
 * Callbacks that signal whether a save succeeded, or failed with an optional message.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface FeedbackView : BaseView{

    fun onSaveComplete()

    fun onSaveFail(t: String?)
}
