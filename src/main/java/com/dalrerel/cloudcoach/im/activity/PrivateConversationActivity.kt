/*
 * Shows a chat with one conversation, read as a Conversation from the intent extras. It hosts a
 * ConversationFragment in R.id.body, titles the screen from Rong user info, and offers a report
 * dialog and a message search. onCreate builds the input subscriber and reads the extras before it
 * adds the fragment and binds data, because both later steps pass these on. A new intent to the
 * running activity swaps in the new conversation and refreshes the same fragment. A message picked
 * in the search screen comes back through onActivityResult and is loaded into the fragment.
 */
package com.dalrerel.cloudcoach.im.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.fragment.ConversationFragment
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.viewmodel.ConversationViewModel
import com.dalrerel.cloudcoach.im.widget.ClickImageView
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.rong.imkit.userinfo.RongUserInfoManager
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo

/**
 * 发起聊天的页面，聊天界面
 */
class PrivateConversationActivity : BaseActivity() {

    /**
     * Only getData sets this, from the extras. It stays null when no extras arrived, and bindData
     * then does nothing.
     */
    private var conversation: Conversation? = null

    companion object {
        /**
         * This is the request code for the search screen, and onActivityResult checks for it.
         */
        private const val REQUEST_SEARCH_MESSAGE = 1
    }

    private var title: TextView? = null
    private var conversationFragment: ConversationFragment? = null

    private var userid: String? = null
    private var conversationViewModel: ConversationViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.private_conversation_activity)
        // This must be created before addFragment, which hands it to the fragment.
        this.inputSubscriber = InputSubscriber()
        conversationViewModel = ConversationViewModel(this)
        setStatusBar()
        initView()
        // This runs before addFragment and bindData, since both pass the conversation on.
        getData(intent.extras)
        addFragment()
        bindData()
    }

    private fun addFragment() {
        // On recreation the framework has already restored the fragment under this tag.
        val existingFragment = supportFragmentManager.findFragmentByTag("conversationFragment") as ConversationFragment?
        conversationFragment = existingFragment ?: ConversationFragment()
        // setConversation also runs on a restored fragment, so it always gets the conversation
        // from the current intent.
        conversationFragment!!.setConversation(conversation)
        // The tag is what lets findFragmentByTag find this fragment again after recreation.
        if (existingFragment == null) supportFragmentManager.beginTransaction()
            .add(R.id.body, conversationFragment!!, "conversationFragment")
            .show(conversationFragment!!)
            .commit()
        // This observer ignores every event it receives.
        conversationFragment?.setRefreshUnReadSubscriber(object : Observer<Int?> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: Int?) {}
            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        });
        conversationFragment?.setInputSubscriber(this.inputSubscriber)
    }

    private fun initView() {
        findViewById<ClickImageView>(R.id.backButton)!!.setOnClickListener { finish()}
        findViewById<TextView>(R.id.rightButton)!!.visibility = View.GONE
        title = findViewById<TextView>(R.id.title)

        findViewById<ClickImageView>(R.id.search).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.add).visibility = View.GONE

        val layoutInflater = LayoutInflater.from(this)
        // The dialog view is inflated once here and shared by every report click. Each click
        // resets the title, the visibility and the listeners.
        val view = layoutInflater.inflate(R.layout.ch_client_detail_send_back_view, null)
        val msgTitle: TextView? = view?.findViewById<TextView>(R.id.msgTitle)
        val returnReason: EditText? = view?.findViewById<EditText>(R.id.returnReason)
        val gonghaiLayout: LinearLayout? = view?.findViewById<LinearLayout>(R.id.gonghaiLayout)
        val dismissDialog: TextView? = view?.findViewById<TextView>(R.id.dismissDialog)

        val sendBackButton: TextView? = view?.findViewById<TextView>(R.id.sendBackButton)
        findViewById<TextView>(R.id.reportButton)!!.setOnClickListener {
            msgTitle?.text = "请填写举报理由"
            gonghaiLayout?.visibility = View.GONE
            // In report mode dismissDialog is the confirm button, while sendBackButton only closes
            // the dialog.
            dismissDialog?.text = "确定"
            val materialDialog = MaterialDialog.Builder(this)
                .customView(view, false)
                .cancelable(false)
                .show()
            sendBackButton?.setOnClickListener { materialDialog.dismiss() }
            dismissDialog?.setOnClickListener {
                // An empty reason shows a toast and leaves the dialog open.
                if (returnReason?.text.toString().isEmpty()) {
                    ToastUtils.alert(this, "举报理由不能为空")
                    return@setOnClickListener
                }
                // userid comes from bindData's Rong user lookup; without it, the chat's target id
                // is used.
                this.conversationViewModel?.reportPrivateChat((userid ?: conversation?.targetId).toString(), returnReason?.text.toString())
                materialDialog.dismiss()
            }
        }

        findViewById<ClickImageView>(R.id.search)?.setOnClickListener {
            val bundle = Bundle()
            bundle.putParcelable(Constants.CONVERSATION, conversation)
            // The chosen message comes back in onActivityResult under REQUEST_SEARCH_MESSAGE.
            IntentUtils.startActivityForResult(this, bundle, ConversationMessageSearchActivity::class.java, REQUEST_SEARCH_MESSAGE)
        }
    }

    /**
     * 绑定数据
     */
    private fun bindData() {
        // With no conversation, the title keeps its layout value and nothing is passed on.
        if (null == conversation) {
            return
        }
        val rongUserInfoManager: RongUserInfoManager = RongUserInfoManager.getInstance()
        val rongUserInfo: UserInfo? = rongUserInfoManager.getUserInfo(conversation?.targetId)
        // userid stays null when no user info is returned, and the report then falls back to the
        // target id.
        userid = rongUserInfo?.userId
        // The title comes from the Rong name if it is non-empty, then from conversationTitle, and
        // otherwise is empty.
        if (rongUserInfo != null && rongUserInfo.name.isNotEmpty()) {
            this.title?.text = rongUserInfo.name
        } else {
            this.title?.text = conversation?.conversationTitle ?: ""
        }
        conversationFragment?.setConversation(conversation)
        conversationViewModel?.setConversation(conversation)
    }

    /**
     * If the new intent has no extras, getData keeps the old conversation, and the fragment is
     * still refreshed.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        getData(intent.extras)
        bindData()
        conversationFragment?.setConversation(conversation)
        conversationFragment?.refresh()
    }

    private fun getData(bundle: Bundle?) {
        if (null == bundle) {
            return
        }
        this.conversation = bundle[Constants.CONVERSATION] as Conversation
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled search returns nothing to load, so it is ignored.
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_SEARCH_MESSAGE) {
            val message: Message? = data?.getParcelableExtra<Message>(Constants.MESSAGE)
            // The conversation is set again before loading, so the fragment looks up the message
            // in the current chat.
            conversationFragment?.setConversation(conversation)
            conversationFragment?.loadSearchMessage(message)
        }

    }

    private var inputSubscriber: InputSubscriber? = null
    /**
     * Each onNext, whatever its value, asks the fragment's view for a fresh layout 500 ms later.
     * This lets the view adjust after input changes.
     */
    inner class InputSubscriber : Observer<Boolean?> {
        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(value: Boolean?) {
            // A no-argument Handler posts to the calling thread's looper.
            val handler = Handler()
            handler.postDelayed(Runnable {
                // The null check covers a fragment whose view is gone by the time the delay ends.
                if (conversationFragment?.view != null) conversationFragment?.view!!.requestLayout()
            }, 500)

        }

        override fun onError(e: Throwable) {

        }

        override fun onComplete() {
        }

    }

}
