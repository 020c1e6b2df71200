package com.dalrerel.cloudcoach.im.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.manager.MessageManager
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.view.RefreshListView
import com.dalrerel.cloudcoach.im.viewmodel.SystemConversationViewModel
import com.dalrerel.cloudcoach.im.widget.AutoRefreshListView
import com.dalrerel.cloudcoach.im.widget.StatusView
import io.reactivex.rxjava3.core.Observer
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class SystemMessageConversationFragment : BaseFragment(), RefreshListView<Any?> {
    /**
     * requireActivity() throws if the first use happens while detached.
     */
    private val conversationViewModel by lazy { SystemConversationViewModel(requireActivity()) }

    private var conversation: Conversation? = null
    var conversationList: AutoRefreshListView? = null
    private var refreshUnReadSubscriber: Observer<Int>? = null

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The registration lets onReceiveMessage get incoming-message events.
        EventBus.getDefault().register(this)
        conversationList = view?.findViewById<View>(R.id.conversationList) as AutoRefreshListView


        try {
            Im.getInstance().startSyncData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        conversationList?.requestDisallowInterceptTouchEvent(true)
        // BOTH enables refreshing from either end. ALWAYS_SCROLL keeps the list pinned to the
        // bottom when data changes.
        conversationList?.mode = AutoRefreshListView.Mode.BOTH
        conversationList?.transcriptMode = AutoRefreshListView.TRANSCRIPT_MODE_ALWAYS_SCROLL
        conversationList?.dividerHeight = 0
        conversationList?.setOnRefreshListener(object : AutoRefreshListView.OnRefreshListener {
            // The start indicator is shown before loading the previous page, so the user sees the
            // pull take effect.
            override fun onRefreshFromStart() {
                conversationList?.onRefreshStart(AutoRefreshListView.Mode.START)
                conversationViewModel.upPage()
            }

            override fun onRefreshFromEnd() {
                conversationViewModel.nextPage()
            }
        })
        // The conversation's target id decides which id is parsed and where to go. A null or empty
        // id, or any other target, opens nothing.
        conversationList?.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view1, position, id ->
            val message =
                parent.adapter.getItem(position) as Message
            when (message.getTargetId()) {
                "systemCommentMessage", "systemPraiseMessage" -> {
                    val commentId = MessageManager.messageParseCommentId(message)
                    if (!TextUtils.isEmpty(commentId)) {
                        IntentUtils.gotoCommentDetail(activity, commentId ?: "")
                    }
                }

                "systemAtMessage" -> {
                    val followupId = MessageManager.messageParsefollowupId(message)
                    if (!TextUtils.isEmpty(followupId)) {
                        IntentUtils.startViewFollowDetail(activity, followupId ?: "")
                    }
                }

                "system2" -> {
                    val consultId = MessageManager.messageParseConsultId(message)
                    if (!TextUtils.isEmpty(consultId)) {
                        IntentUtils.gotoConsultDetail(activity, consultId ?: "")
                    }
                }
            }
        })
        refresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.system_conversation_fragment
    }


    fun setConversation(conversation: Conversation?) {
        this.conversation = conversation
    }

    /**
     * The view model is bound to the list and listener before the first page loads. Otherwise
     * results would have nowhere to go.
     */
    fun refresh() {
        getViewModel()
        conversationViewModel.setConversation(conversation)
        conversationViewModel.firstPage()
        conversationViewModel.refreshUnReadCount(isHidden)
    }

    /**
     * This is open so subclasses can change the binding. It runs on every refresh, re-setting the
     * adapter each time.
     */
    protected open fun getViewModel() {
        conversationViewModel.bindView(this)
        conversationList?.adapter = conversationViewModel.adapter
        conversationViewModel.setConversation(conversation)
        conversationViewModel.setAutoRefreshListView(conversationList)
        conversationViewModel.setRefreshUnReadSubscriber(refreshUnReadSubscriber)
    }

    /**
     * This runs on the main thread because it updates the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessage(event: Event.OnReceiveMessageEvent) {
        handleMessage(event.message)
        // The unread count refreshes for every incoming message, even ones handleMessage ignores.
        conversationViewModel.refreshUnReadCount(isHidden)
    }

    private fun handleMessage(message: Message?) {
        // Only messages whose target id matches this conversation's, ignoring case, are appended.
        if (!(message?.targetId).equals(conversation?.targetId, ignoreCase = true)) {
            return
        }
        conversationViewModel.attachMessage(message)
    }

    override fun refreshComplete(list: List<*>?) {
        // The status comes from the adapter's whole data list, not from the page passed in.
        val isHasData = !conversationViewModel.adapter.dataList.isEmpty()
        if (isHasData) {
            view!!.findViewById<StatusView>(R.id.statusView).onSuccess()
        } else {
            view!!.findViewById<StatusView>(R.id.statusView).onEmpty()
        }
    }

    override fun refreshFail(t: String?) {
        view!!.findViewById<StatusView>(R.id.statusView).onFail()
    }

    override fun onResume() {
        super.onResume()
        // The unread count is refreshed every time the fragment resumes, since messages may have
        // arrived meanwhile.
        conversationViewModel.refreshUnReadCount(isHidden)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }


}
