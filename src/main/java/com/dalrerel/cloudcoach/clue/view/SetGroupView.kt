/*
 * Callback pair for setting a group: plain success, failure with optional message.
 */
package com.dalrerel.cloudcoach.clue.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface SetGroupView: BaseView {
    fun onSetSuccess();
    fun onSetFail(msg:String?);
}
