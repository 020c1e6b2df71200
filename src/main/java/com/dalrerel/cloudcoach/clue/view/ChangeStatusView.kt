/*
 * Callback pair for a status change: plain success, or failure with optional message.
 */
package com.dalrerel.cloudcoach.clue.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface ChangeStatusView: BaseView {
    fun onChangeSuccess();
    fun onChangeFail(msg:String?);
}
