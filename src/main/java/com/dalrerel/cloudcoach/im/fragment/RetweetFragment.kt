/*
 * Lets the user pick how messages are forwarded, either within "this group" or to an "other group"
 * (with or without content, and then all or part of it), and turns those radio choices into a
 * RetweetViewModel type code. It also runs a ConversationViewModel for the conversation handed in
 * through setConversation, which must be called before the view is created. EventBus is registered
 * when the view is built and unregistered in onDestroyView. In between, main-thread message events
 * go to the view model, and new messages are first filtered to this conversation's targetId.
 * Option panels open and close by animating a view's layout height.
 */
package com.dalrerel.cloudcoach.im.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.nineoldandroids.animation.ValueAnimator
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.manager.MediaManager
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.utils.Utils
import com.dalrerel.cloudcoach.im.viewmodel.ConversationViewModel
import com.dalrerel.cloudcoach.im.viewmodel.RetweetViewModel
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RetweetFragment : BaseFragment() {
    private var conversationViewModel: ConversationViewModel? = null

    private var conversation: Conversation? = null

    // ============= 转发类型
    private var thisGroupButton: RadioButton? = null
    private var thisGroup: LinearLayout? = null
    private var thisUnIncludeContentButton: RadioButton? = null
    private var thisIncludeContentButton: RadioButton? = null
    private var thisGroupContent: RadioGroup? = null
    private var thisAllContentButton: RadioButton? = null
    private var thisPortionContentButton: RadioButton? = null
    private var thisSelectContentButton: RadioGroup? = null

    private var otherGroupButton: RadioButton? = null
    private var otherGroup: LinearLayout? = null
    private var otherUnIncludeContentButton: RadioButton? = null
    private var otherIncludeContentButton: RadioButton? = null
    private var otherGroupContent: RadioGroup? = null
    private var otherAllContentButton: RadioButton? = null
    private var otherPortionContentButton: RadioButton? = null
    private var otherSelectContentButton: RadioGroup? = null

    private var animHeight = 0


    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // A failure to start syncing is only printed, so view setup still goes ahead.
        try {
            Im.getInstance().startSyncData()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        conversationViewModel = ConversationViewModel(requireActivity())
        // Pairs with the unregister in onDestroyView, so the subscriber methods below fire only
        // while the view exists.
        EventBus.getDefault().register(this)
        // The view model gets whatever conversation was set before this point; a later
        // setConversation reaches it only through loadSearchMessage.
        conversationViewModel?.setConversation(conversation)
        initView(view)
    }

    override fun getLayoutId(): Int {
        return R.layout.retweet_fragment
    }

    /**
     * Resolves the forwarding choice by precedence: the "this group" button first, then the
     * other-group sub-options.
     */
    fun getRetweetType(): Int {
        // This branch ignores every inner button, so any "this group" selection gives
        // THIS_GOUP_PORTION_TYPE.
        if (thisGroupButton?.isChecked == true) {
            return RetweetViewModel.THIS_GOUP_PORTION_TYPE
        }
        if (otherGroupButton?.isChecked == true) {
            if (otherUnIncludeContentButton?.isChecked == true) {
                return RetweetViewModel.OTHER_GOUP_NONE_TYPE
            }
        }
        if (otherGroupButton?.isChecked == true) {
            if (otherIncludeContentButton?.isChecked == true) {
                if (otherAllContentButton?.isChecked == true) {
                    return RetweetViewModel.OTHER_GOUP_ALL_TYPE
                }
            }
        }

        if (otherGroupButton?.isChecked == true) {
            if (otherIncludeContentButton?.isChecked == true) {
                if (otherPortionContentButton?.isChecked == true) {
                    return RetweetViewModel.OTHER_GOUP_PORTION_TYPE
                }
            }
        }
        // Reached when neither top button is checked, or other group plus include is checked with
        // neither all nor portion, or before the views are bound.
        return RetweetViewModel.NONE_TYPE
    }

    fun setConversation(conversation: Conversation?) {
        this.conversation = conversation
    }

    private fun initView(view: View?) {
        // Each cast throws if the id is missing from the layout or names a different widget class.
        thisGroupButton = view?.findViewById<View>(R.id.thisGroupButton) as RadioButton
        thisGroup = view.findViewById<View>(R.id.thisGroup) as LinearLayout
        thisUnIncludeContentButton = view.findViewById<View>(R.id.thisUnIncludeContentButton) as RadioButton
        thisIncludeContentButton = view.findViewById<View>(R.id.thisIncludeContentButton) as RadioButton
        thisGroupContent = view.findViewById<View>(R.id.thisGroupContent) as RadioGroup
        thisAllContentButton = view.findViewById<View>(R.id.thisAllContentButton) as RadioButton
        thisPortionContentButton = view.findViewById<View>(R.id.thisPortionContentButton) as RadioButton
        thisSelectContentButton = view.findViewById<View>(R.id.thisSelectContentButton) as RadioGroup

        otherGroupButton = view.findViewById<View>(R.id.otherGroupButton) as RadioButton
        otherGroup = view.findViewById<View>(R.id.otherGroup) as LinearLayout
        otherUnIncludeContentButton = view.findViewById<View>(R.id.otherUnIncludeContentButton) as RadioButton
        otherIncludeContentButton = view.findViewById<View>(R.id.otherIncludeContentButton) as RadioButton
        otherGroupContent = view.findViewById<View>(R.id.otherGroupContent) as RadioGroup
        otherAllContentButton = view.findViewById<View>(R.id.otherAllContentButton) as RadioButton
        otherPortionContentButton = view.findViewById<View>(R.id.otherPortionContentButton) as RadioButton
        otherSelectContentButton = view.findViewById<View>(R.id.otherSelectContentButton) as RadioGroup


        // ========== Default to this conversation
        thisGroupButton?.isChecked = true
        otherGroupButton?.isChecked = false

        // Both click handlers set both buttons explicitly, so exactly one top-level option stays
        // checked.
        thisGroupButton?.setOnClickListener {
            thisGroupButton?.isChecked = true
            otherGroupButton?.isChecked = false
        }

        otherGroupButton?.setOnClickListener {
            otherGroupButton?.isChecked = true
            thisGroupButton?.isChecked = false
        }

        // Unchecking "other group" re-checks "this group", so the pair stays exclusive even when
        // changed in code; opening or closing the panel also re-checks
        // otherUnIncludeContentButton.
        otherGroupButton?.setOnCheckedChangeListener { compoundButton, s ->
            if (s) {
                thisGroupButton?.isChecked = false
                openOrHideThis(s, otherGroupContent, otherUnIncludeContentButton)
            } else {
                thisGroupButton?.isChecked = true
                openOrHideThis(s, otherGroupContent, otherUnIncludeContentButton)
            }
        }

        // Turning include on opens the all/portion panel with "all" preselected; turning it off
        // closes the panel and still checks "all".
        otherIncludeContentButton?.setOnCheckedChangeListener { compoundButton, s ->
            openOrHideThis(s, otherSelectContentButton, otherAllContentButton)
        }
    }

    /**
     * Checks view2, then animates the height of view between 0 and the value Utils.dp2Px returns
     * for 80: upward when isShow is true, downward otherwise.
     */
    fun openOrHideThis(isShow: Boolean, view: View?, view2: RadioButton?) {
        // Throws if the fragment is not attached to a context.
        val height = Utils.dp2Px(context!!, 80)

        // Checked before the animation starts, on both show and hide, so hiding also resets the
        // default choice.
        view2?.isChecked = true

        var valueAnimator: ValueAnimator? = null
        if (isShow) {
            valueAnimator = ValueAnimator.ofInt(0, height)
        } else {
            valueAnimator = ValueAnimator.ofInt(height, 0)
        }

        valueAnimator!!.addUpdateListener { valueAnimator ->
            val animatedValue = valueAnimator.animatedValue as Int
            // The view's parent must be a LinearLayout, or this cast fails on the first animation
            // frame.
            val layoutParams = view?.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = animatedValue
            view.layoutParams = layoutParams
        }
        valueAnimator.duration = 200
        valueAnimator.start()
    }

    fun loadSearchMessage(searchMessage: Message?) {
        // Pushes the conversation again in case it was replaced after the view was built; this
        // does nothing while the view model is null.
        conversationViewModel?.setConversation(conversation)
        conversationViewModel?.firstSearchMessage(searchMessage)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupInfo(event: Event.NotificationUserInfoEvent) {
        conversationViewModel?.adapter?.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops MediaManager when the view goes away, before event delivery ends.
        MediaManager.getInstance(requireActivity()).stop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessage(event: Event.OnReceiveMessageEvent) {
        handleMessage(event.message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnAttachMessage(event: Event.OnAttachMessage) {
        handleMessage(event.message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(recallEvent: Event.MessageRecallEvent) {
        conversationViewModel?.recallMessage(recallEvent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendStatusMessage(event: Event.MessageSentStatusEvent) {
        conversationViewModel?.updateMessageStatus(event.messageId, event.sentStatus)
    }

    /**
     * Shares a name with the handler above; EventBus dispatches by parameter type, so each
     * overload gets its own events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendStatusMessage(event: Event.VoiceInputOperationEvent) {
        conversationViewModel?.adapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendMessageSuccess(event: Event.OnMessageSendSuccess) {
        handleMessage(event.message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event.FileMessageEvent) {
        conversationViewModel?.updateFileMessageProcess(event)
    }

    private fun handleMessage(message: Message?) {
        val tartgetId = message?.targetId
        // Kotlin's nullable equals treats two nulls as equal, so a null message passes only when
        // the conversation's targetId is also null; otherwise messages for other targets are
        // dropped.
        if (!tartgetId.equals(conversation?.targetId, ignoreCase = true)) {
            return
        }
        conversationViewModel?.attachMessage(message)
    }
}
