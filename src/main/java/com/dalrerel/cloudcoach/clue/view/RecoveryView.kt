/*
 * Callback pair for a recovery request: plain success, failure with optional message.
 */
package com.dalrerel.cloudcoach.clue.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface RecoveryView: BaseView {
    fun onRecoverySuccess();
    fun onRecoveryFail(t:String?);
}
