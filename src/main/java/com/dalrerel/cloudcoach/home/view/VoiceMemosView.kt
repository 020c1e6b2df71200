/*
 * Asks the view to delete the voice memo with the given id.
 */
package com.dalrerel.cloudcoach.home.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface VoiceMemosView : BaseView {
    fun onDeleteVoice(id: String?)
}
