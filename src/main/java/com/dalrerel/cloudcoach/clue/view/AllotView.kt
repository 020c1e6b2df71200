/*
 * Callback pair for an allot request: success carries nothing, failure an optional message.
 */
package com.dalrerel.cloudcoach.clue.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface AllotView: BaseView {
    fun onAllotSuccess();
    fun onAllotFail(t:String?);
}
