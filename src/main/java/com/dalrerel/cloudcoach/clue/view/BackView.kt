/*
 * Callback pair for a back request: plain success, failure with optional message.
 */
package com.dalrerel.cloudcoach.clue.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface BackView: BaseView {
    fun onBackSuccess();
    fun onBackFail(msg:String?);
}
