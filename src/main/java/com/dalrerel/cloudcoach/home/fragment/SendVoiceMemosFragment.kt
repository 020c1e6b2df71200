/*
 * Voice memos list that uses the send adapter and hands it the inherited conversation right after
 * creating it.
 */
package com.dalrerel.cloudcoach.home.fragment

import com.dalrerel.cloudcoach.home.adapter.SendVoiceMemosAdapter

class SendVoiceMemosFragment : VoiceMemosFragment() {

    override fun initAdapter() {
        voiceMemosAdapter = SendVoiceMemosAdapter(requireActivity())
        (voiceMemosAdapter as SendVoiceMemosAdapter).conversation = conversation
    }
}
