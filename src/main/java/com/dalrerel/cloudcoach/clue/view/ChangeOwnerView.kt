/*
 * Callback pair for an owner change: plain success, or failure with optional message.
 */
package com.dalrerel.cloudcoach.clue.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface ChangeOwnerView: BaseView {
    fun onChangeOwnerSuccess();
    fun onChangeOwnerFail(msg:String?);
}
