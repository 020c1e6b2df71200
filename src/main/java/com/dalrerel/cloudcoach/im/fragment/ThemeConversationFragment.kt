/*
 * Reuses the conversation list fragment for topic conversations by swapping in a
 * ThemeConversationViewModel and hiding the project button.
 */
package com.dalrerel.cloudcoach.im.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalrerel.cloudcoach.im.viewmodel.ThemeConversationViewModel

/**
 * 话题会话列表页面
 */
class ThemeConversationFragment : ConversationFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getViewModel() {
        // Creates the topic view model only when none is set yet, so an existing one is kept;
        // setViewModel then runs in either case.
        if (null == conversationViewModel) {
            conversationViewModel = ThemeConversationViewModel(requireActivity())
        }
        setViewModel()

        gotoProjectButton?.visibility = View.GONE
    }

}
