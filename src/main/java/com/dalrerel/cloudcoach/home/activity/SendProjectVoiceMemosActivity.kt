/*
 * Opens the voice memo screen for one project, using the fragment and ViewModel that the shared
 * VoiceMemosActivity base works with. It takes the project id and an IM conversation from the
 * intent extras, then hands the conversation to a SendVoiceMemosFragment and the id to a
 * ProjectVoiceMemosViewModel.
 */
package com.dalrerel.cloudcoach.home.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.home.fragment.SendVoiceMemosFragment
import com.dalrerel.cloudcoach.home.viewmodel.ProjectVoiceMemosViewModel
import com.dalrerel.cloudcoach.utils.Constants
import io.rong.imlib.model.Conversation

class SendProjectVoiceMemosActivity : VoiceMemosActivity() {
    var projectId: String? = null
    private var conversation: Conversation? = null
    override fun initFragment() {
        // The conversation is copied when the fragment is created; it is null unless getData has
        // already run.
        voiceMemosFragment = SendVoiceMemosFragment()
        voiceMemosFragment?.conversation = conversation
    }

    override fun initViewModel() {
        // projectId is set after construction, through a cast back to the concrete type.
        voiceMemosViewModel = ProjectVoiceMemosViewModel(this)
        (voiceMemosViewModel as ProjectVoiceMemosViewModel).projectId = projectId
    }

    override fun initView(savedInstanceState: Bundle?) {
        getData()
        // getData runs first, so the fields hold intent values before the base setup runs.
        super.initView(savedInstanceState)
    }

    private fun getData(){
        val bundle = intent.extras
        projectId = bundle?.getString(Constants.PROJECT_ID)
        // This key comes from the IM package's Constants, not the project Constants used above.
        conversation = bundle?.getParcelable(com.dalrerel.cloudcoach.im.utils.Constants.CONVERSATION)
    }
}
