/*
 * Callback pair for deleting a group: plain success, failure with optional message.
 */
package com.dalrerel.cloudcoach.clue.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface DelGroupView: BaseView {
    fun onDelSuccess();
    fun onDelFail(msg:String?);
}
