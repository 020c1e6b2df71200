/*
 * Callback pair for editing a group: plain success, failure with optional message.
 */
package com.dalrerel.cloudcoach.clue.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface EditGroupView: BaseView {
    fun onEditSuccess();
    fun onEditFail(msg:String?);
}
