package com.dalrerel.cloudcoach.im.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.fragment.ConversationFragment
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.viewmodel.ConversationViewModel
import com.dalrerel.cloudcoach.im.widget.ClickImageView
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A group chat: the group's name, its messages and input, the message search and the group's settings.
 */
class ConversationActivity : BaseActivity() {
    private var conversation: Conversation? = null
    private var title: TextView? = null
    private var conversationFragment: ConversationFragment? = null
    private val conversationViewModel by lazy { ConversationViewModel(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.conversation_activity)
        setStatusBar()
        EventBus.getDefault().register(this)
        getData(intent.extras)
        initView()
        val existingFragment = supportFragmentManager.findFragmentByTag("conversationFragment") as ConversationFragment?
        conversationFragment = existingFragment ?: ConversationFragment()
        conversationFragment?.setConversation(conversation)
        if (existingFragment == null) supportFragmentManager.beginTransaction().add(R.id.body, conversationFragment!!, "conversationFragment").commit()
        conversationFragment?.setRefreshUnReadSubscriber(object : Observer<Int?> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(t: Int?) {}
            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        })
        conversationFragment?.setInputSubscriber(object : Observer<Boolean?> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(t: Boolean?) {
                Handler().postDelayed({ conversationFragment?.view?.requestLayout() }, 500)
            }

            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        })
        bindTitle()
    }

    private fun initView() {
        title = findViewById(R.id.title)
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener { finish() }
        findViewById<ClickImageView>(R.id.search)?.setOnClickListener {
            val bundle = Bundle()
            bundle.putParcelable(Constants.CONVERSATION, conversation)
            IntentUtils.startActivityForResult(this, bundle, ConversationMessageSearchActivity::class.java, REQUEST_SEARCH_MESSAGE)
        }
        findViewById<ClickImageView>(R.id.add)?.setOnClickListener {
            val bundle = Bundle()
            bundle.putParcelable(Constants.CONVERSATION, conversation)
            IntentUtils.startActivity(this, bundle, GroupDetailActivity::class.java)
        }
    }

    private fun bindTitle() {
        title?.text = conversation?.conversationTitle ?: ""
        conversationViewModel.setConversation(conversation)
        conversationViewModel.refreshTitle(conversation?.targetId, title)
    }

    private fun getData(bundle: Bundle?) {
        val conversation = bundle?.get(Constants.CONVERSATION) as Conversation? ?: return
        this.conversation = conversation
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        getData(intent.extras)
        conversationFragment?.setConversation(conversation)
        conversationFragment?.refresh()
        bindTitle()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == REQUEST_SEARCH_MESSAGE) {
            conversationFragment?.setConversation(conversation)
            conversationFragment?.loadSearchMessage(data?.getParcelableExtra<Message>(Constants.MESSAGE))
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** The group's name or members changed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConversationChange(event: Event.ConversationChange) {
        if (conversation?.targetId.equals(event.conversation?.targetId, true)) bindTitle()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuitGroup(event: Event.QuitGroupEvent) {
        if (event.groupId != null && event.groupId.equals(conversation?.targetId, true)) finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDissolveGroup(event: Event.DissolveGroupEvent) {
        if (event.groupId != null && event.groupId.equals(conversation?.targetId, true)) finish()
    }

    companion object {
        private const val REQUEST_SEARCH_MESSAGE = 1
    }
}
