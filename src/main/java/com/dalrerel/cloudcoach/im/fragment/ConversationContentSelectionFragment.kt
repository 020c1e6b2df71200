/*
 * Shows one conversation's messages in a list that pages in both directions, so the user can pick
 * messages; getSelectMessageList returns the picks. The host must call setConversation, and may
 * call setCurrSelectMessage, before the view is built, because initView reads the conversation to
 * choose a view model. initView then wires the list, adapter and listeners and calls refresh.
 * While the view exists, EventBus events handled on the main thread feed new, recalled, status and
 * file-progress updates into the view model, and onDestroyView undoes the registration.
 */
package com.dalrerel.cloudcoach.im.fragment

import android.os.Bundle
import android.view.View
import android.widget.ListView
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.manager.MediaManager
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.model.User
import com.dalrerel.cloudcoach.im.provider.UserClickListener
import com.dalrerel.cloudcoach.im.viewmodel.ConversationViewModel
import com.dalrerel.cloudcoach.im.viewmodel.SelectContentViewModel
import com.dalrerel.cloudcoach.im.viewmodel.SelectThemeContentViewModel
import com.dalrerel.cloudcoach.im.widget.AutoRefreshListView
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConversationContentSelectionFragment : BaseFragment() {
    private var conversationViewModel: ConversationViewModel? = null
    private var conversation: Conversation? = null
    private var conversationList: AutoRefreshListView? = null
    private var currSelectMessage: Message? = null

    override fun getLayoutId(): Int {
        return R.layout.retweet_content_selection_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // A sync failure is only logged, so the list is still built.
        try {
            Im.getInstance().startSyncData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The fragment registers here and unregisters in onDestroyView, so each view it creates
        // registers once.
        EventBus.getDefault().register(this)
        val bak = view?.findViewById<View>(R.id.conversationList) as AutoRefreshListView
        conversationList = bak
        // Asks parent views not to intercept touches, so the list's own scrolling and
        // pull-to-refresh receive them.
        bak?.requestDisallowInterceptTouchEvent(true)
        conversationList?.setMode(AutoRefreshListView.Mode.BOTH)
        conversationList?.transcriptMode = ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL
        conversationList?.dividerHeight = 0
        val plainViewModel = SelectContentViewModel(requireActivity())
        val adapter = plainViewModel.getGroup(conversation?.targetId)
        // A group whose type is 1 gets the theme variant. Any other case keeps the plain model
        // already built, including when no group is found.
        conversationViewModel = if (adapter != null && adapter.type == 1) {
            SelectThemeContentViewModel(requireActivity())
        } else {
            plainViewModel
        }
        conversationViewModel?.setAutoRefreshListView(conversationList)
        // Pulling at the start shows the start indicator and loads the earlier page through
        // upPage. Pulling at the end loads nextPage.
        conversationList?.setOnRefreshListener(object : AutoRefreshListView.OnRefreshListener {
            override fun onRefreshFromStart() {
                conversationList?.onRefreshStart(AutoRefreshListView.Mode.START)
                conversationViewModel?.upPage()

            }

            override fun onRefreshFromEnd() {
                conversationViewModel?.nextPage()
            }
        })
        conversationList?.setAdapter(conversationViewModel?.adapter)
        conversationViewModel?.setConversation(conversation)
        setListener()
        refresh()
    }

    /**
     * Returns null until initView has created the view model.
     */
    fun getSelectMessageList(): ArrayList<Message>? {
        return conversationViewModel?.getSelectMessageList()
    }

    fun setCurrSelectMessage(message: Message?) {
        currSelectMessage = message
    }

    fun setConversation(conversation: Conversation?) {
        this.conversation = conversation
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    /**
     * If a message was chosen, it is marked as selected first and the list is loaded around it.
     * Otherwise the first page is loaded.
     */
    fun refresh() {
        if (currSelectMessage != null) {
            conversationViewModel?.setSelectMessageList(currSelectMessage)
        }
        showAndHideUnReadView()
        conversationViewModel?.setConversation(conversation)
        if (currSelectMessage != null) {
            loadSearchMessage(currSelectMessage!!)
        } else {
            conversationViewModel?.firstPage()

        }
    }

    private fun loadSearchMessage(querySearchMessage: Message) {
        conversationViewModel?.setConversation(conversation)
        conversationViewModel?.firstSearchMessage(querySearchMessage)

    }

    /**
     * A change to user info only redraws the rows and does not reload the messages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupInfo(info: Event.NotificationUserInfoEvent) {
        conversationViewModel?.adapter?.notifyDataSetChanged()
    }


    private fun showAndHideUnReadView() {

        if (conversation == null) {
            return
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        MediaManager.getInstance(requireActivity()).stop()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessage(onReceiveMessageEvent: Event.OnReceiveMessageEvent) {
        handleMessage(onReceiveMessageEvent.message)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnAttachMessage(onAttachMessage: Event.OnAttachMessage) {
        handleMessage(onAttachMessage.message)
        val adapter = conversationViewModel?.adapter
        val count = if (conversationViewModel == null || adapter == null) {
            0
        } else {
            adapter.getCount()
        }
        val position = if (count - 1 > 0) count - 1 else 0
        conversationList?.setSelection(position)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(messageEvent: Event.MessageRecallEvent) {
        conversationViewModel?.recallMessage(messageEvent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendStatusMessage(onReceiveMessageEvent: Event.MessageSentStatusEvent) {
        conversationViewModel?.updateMessageStatus(
            onReceiveMessageEvent.messageId, onReceiveMessageEvent.sentStatus
        )
    }

    /**
     * This handler has the same name as the sent-status handler; EventBus tells the two apart by
     * their parameter type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendStatusMessage(onReceiveMessageEvent: Event.VoiceInputOperationEvent) {
        conversationViewModel?.adapter?.notifyDataSetChanged()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendMessageSuccess(onMessageSendSuccess: Event.OnMessageSendSuccess) {
        handleMessage(onMessageSendSuccess.message)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: Event.FileMessageEvent) {
        conversationViewModel?.updateFileMessageProcess(messageEvent)
    }

    /**
     * Drops messages that belong to other conversations; target ids are compared ignoring case.
     */
    private fun handleMessage(message: Message?) {
        if (!message?.targetId.equals(conversation?.targetId, true)) {
            return
        }
        conversationViewModel?.attachMessage(message)
    }

    private fun setListener() {
        conversationViewModel?.setUserClickListener(object : UserClickListener {
            override fun onClick(user: User?) {
                // A null user is ignored, and a failure to open the detail screen is only logged.
                if (user == null) {
                    return
                }
                try {
                    Im.getInstance().imActivityManager!!.openPersonDetail(activity, user.userid)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onLongClick(user: User?) {

            }
        })
    }

}
