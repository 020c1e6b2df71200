/*
 * Shows one theme conversation. It reads a Conversation from the launching extras, converts it to
 * a ThemeConversation, and hosts a conversation fragment in the body and a detail fragment beside
 * it. The single themeConversation field feeds both fragments, the title, search, forwarding and
 * the stop-consult button, so getData must set it before the views and fragments are built.
 * EventBus events about the same target id either reload the conversation through ThemeViewModel
 * or close the screen. When the current user owns a running consultation, leaving goes through a
 * dialog that can end the consultation.
 */
package com.dalrerel.cloudcoach.im.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.api.CallBack
import com.dalrerel.cloudcoach.im.comm.view.ConsultView
import com.dalrerel.cloudcoach.im.db.ThemeManager
import com.dalrerel.cloudcoach.im.fragment.ThemeConversationFragment
import com.dalrerel.cloudcoach.im.fragment.ThemeDetailFragment
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.GroupBak
import com.dalrerel.cloudcoach.im.model.ThemeConversation
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.viewmodel.ThemeListViewModel
import com.dalrerel.cloudcoach.im.viewmodel.ThemeViewModel
import com.dalrerel.cloudcoach.im.widget.ClickImageView
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ThemeConversationActivity : BaseActivity(), ConsultView {
    /**
     * Both view models are created lazily with this activity and bound to it as their view in
     * onCreate; themeListViewModel is the one used to stop the consultation.
     */
    private val themeViewModel by lazy{
        ThemeViewModel(this)}
    private val themeListViewModel by lazy{ ThemeListViewModel(this)}

    private var title: TextView? = null
    private var conversationFragment: ThemeConversationFragment? = null
    private var themeDetailFragment: ThemeDetailFragment? = null
    /**
     * Group record loaded once in initView. It decides whether the forward and stop buttons are
     * shown, and it supplies the ids sent to the scoring screen.
     */
    private var groupBak: GroupBak? = null

    private var themeConversation: ThemeConversation? = null
    /**
     * Passed on to RetweetActivity as REQUEST_FRAGMENT_SHOW; getData sets it from the extras and
     * falls back to 3 when they lack it.
     */
    private var fragmentShow = 0

    /**
     * Reached through the ConsultView interface. consultId and teacherId come from groupBak, so
     * both are null when no group was found.
     */
    override fun onStopSuccess() {
        finish()
        //离开页面跳转到辅导评分页面
        val transIntent = Intent()
        // Implicit intent: any installed activity declaring this action receives it, and
        // startActivity throws ActivityNotFoundException if none does.
        transIntent.action = "com.dalrerel.cloudcoach.intent.action.commitscore"
        val bundle = Bundle()
        bundle.putString("consultId", groupBak?.consult_id)
        bundle.putString("teacherId", groupBak?.consult_teacherid)
        transIntent.putExtras(bundle)
        startActivity(transIntent)
    }

    /**
     * Shows the error and leaves the screen open, so the user can try again or leave.
     */
    override fun onStopFail(errMsg: String?) {
        ToastUtils.alert(this, errMsg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Extras are read before any view work because initView, addFragment and bindData all read
        // themeConversation; if it is still null, bindData closes the activity once setup is done.
        getData(intent.extras)
        setContentView(R.layout.theme_conversation_activity)
        // Registered here and unregistered in onDestroy, so the three subscriber methods below
        // only run while the activity exists.
        EventBus.getDefault().register(this)
        themeViewModel.bindView(this)
        themeListViewModel.bindView(this)
        initView()
        setStatusBar()
        addFragment()
        bindData()
    }

    private fun addFragment() {

        // On recreation the framework has already restored both fragments under their tags.
        val restoredFragment = supportFragmentManager.findFragmentByTag("conversationFragment") as? ThemeConversationFragment
        // Whether the fragment was restored or newly created, it is handed the conversation just
        // read from the intent.
        conversationFragment = restoredFragment ?: ThemeConversationFragment()
        conversationFragment?.setConversation(themeConversation)
        themeDetailFragment = supportFragmentManager.findFragmentByTag("themeDetailFragment") as? ThemeDetailFragment ?: ThemeDetailFragment()
        themeDetailFragment?.setConversation(themeConversation)
        // A restored conversation fragment means the add transaction already ran before
        // recreation; adding again would stack duplicate fragments under the same tags.
        if (restoredFragment != null) return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.body, conversationFragment!!, "conversationFragment").show(conversationFragment!!)
        transaction.add(R.id.detailView, themeDetailFragment!!, "themeDetailFragment").show(themeDetailFragment!!)
        transaction.commit()
    }


    private fun refresh() {
        themeViewModel.refreshConversation(
            themeConversation?.targetId,
            object : CallBack<Conversation>{
                override fun onSuccess(data: Conversation) {
                    // The view model must deliver a ThemeConversation here, because any other
                    // Conversation fails this cast.
                    themeConversation=data as ThemeConversation
                    this@ThemeConversationActivity.bindData()
                }

                override fun onFail(errMsg: String?) {
                    ToastUtils.alert(this@ThemeConversationActivity, errMsg)
                }

            }
        )
    }

    private fun bindData() {
        // Without a conversation there is no target id to show or refresh, so the screen closes
        // instead of showing an empty chat.
        if (themeConversation == null) {
            Log.d("*******************", "theme not exist auto quit")
            finish()
            return
        }
        conversationFragment?.setConversation(themeConversation)
        // The title is looked up by target id and written into the header TextView found in
        // initView.
        themeViewModel.refreshTitle(themeConversation?.targetId,title)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: Event.ConversationChange) {
        val conversation = event.conversation
        // Target ids are compared ignoring case, so only changes to this conversation trigger a
        // reload.
        if (themeConversation?.targetId.equals(conversation.targetId, ignoreCase = true)) refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuitGroup(event: Event.QuitGroupEvent) {
        val themeId = event.groupId
        if (themeId != null && themeId.equals(
                themeConversation?.targetId,
                ignoreCase = true
            )
        ) {
            // Quitting closes the screen at once, whereas the dissolve event below reloads the
            // conversation instead.
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDissolveGroup(event: Event.DissolveGroupEvent) {
        val groupId = event.groupId
        if (groupId != null && groupId.equals(themeConversation?.targetId, ignoreCase = true)) refresh()
    }

    private fun initView() {
        title = findViewById<View>(R.id.title) as TextView?
        val search = findViewById<View>(R.id.search) as ClickImageView?
        search?.setVisibility(View.VISIBLE)
        val add = findViewById<View>(R.id.add) as ClickImageView?
        add?.setVisibility(View.VISIBLE)
        // This is the same add view. Its icon is set to the forward image, and the group check
        // below may still hide it.
        val forwardButton = findViewById<View>(R.id.add) as ClickImageView?
        forwardButton?.setImageResource(R.mipmap.forward_button_ico)
        val backBtn = findViewById<View>(R.id.backButton) as ClickImageView?
        backBtn?.setOnClickListener { backClick() }
        val stopConsultView=findViewById<View>(R.id.stopOnlineConsultView) as Button
        // The lambda reads themeConversation at click time, so it uses any conversation loaded
        // later by refresh or onNewIntent.
        stopConsultView.setOnClickListener { stopOnlineConsult(themeConversation?.targetId) }
        findViewById<View>(R.id.search)?.setOnClickListener { searchMessage() }
        findViewById<View>(R.id.add)?.setOnClickListener { forwardConversation() }

        // groupBak is loaded only here; refresh and onNewIntent never update it, so the button
        // visibility reflects the group as it was at creation.
        groupBak = themeViewModel.getGroup(themeConversation?.targetId)
        // Forwarding is only offered for an existing, non-deleted group
        if (groupBak == null || groupBak!!.is_delete != 0 ) {
            val add = findViewById<View>(R.id.add) as ClickImageView?
            add?.setVisibility(View.GONE)
        }
        // The stop button is shown only while the current user's own consultation is running.
        if(isConsultDoing()){
            val add = findViewById<View>(R.id.stopOnlineConsultView) as Button?
            add?.setVisibility(View.VISIBLE)
        }else{
            val add = findViewById<View>(R.id.stopOnlineConsultView) as Button?
            add?.setVisibility(View.GONE)
        }
    }

    private fun searchMessage() {
        val bundle = Bundle()
        bundle.putParcelable(Constants.CONVERSATION, themeConversation)
        IntentUtils.startActivityForResult(
            this,
            bundle,
            ConversationMessageSearchActivity::class.java,
            REQUEST_SEARCH_MESSAGE
        )
    }

    private fun forwardConversation() {
        // The group is looked up again rather than taken from groupBak, and its parentid is used
        // to fetch the parent group conversation asynchronously. The forward screen opens only
        // from that success callback.
        val theme = themeViewModel.getGroup(themeConversation?.targetId)
        if (theme != null) {
            val bundle = Bundle()
            var groupConversation: Conversation? = null
            RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, theme.parentid, object : RongIMClient.ResultCallback<Conversation>() {
                override fun onSuccess(conversation: Conversation?) {
                    groupConversation = conversation
                    bundle.putParcelable(Constants.CONVERSATION, groupConversation)
                    bundle.putParcelable(Constants.THEMECONVERSATION, themeConversation)
                    // The forward screen receives the parent group conversation, this theme
                    // conversation and the fragmentShow value from the extras.
                    bundle.putInt("REQUEST_FRAGMENT_SHOW", fragmentShow)
                    IntentUtils.startActivity(this@ThemeConversationActivity, bundle, RetweetActivity::class.java)
                    groupConversation?.unreadMessageCount = 0
                }

                override fun onError(
                    errorCode: RongIMClient.ErrorCode?
                ) {
                }
            })
        }
    }

    // True when this is a running consultation owned by the current user
    private fun isConsultDoing(): Boolean {
        val userId = Im.getInstance().preference?.userId
        val group = this.groupBak
        var res: Boolean = false
        // Example: is_consult 1, owner_id equal to userId ignoring case, and consult_status
        // STATUS_CONSULT_DOING gives true. A single mismatch, or no group at all, gives false.
        if (group != null && group.is_consult == 1) {
            if (userId.equals(group.owner_id, ignoreCase = true)) {
                if(group.consult_status== Group.STATUS_CONSULT_DOING){
                    res=true
                }
            }
        }
        return res
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Extras without a conversation leave the previous themeConversation in place, while
        // fragmentShow is always overwritten and falls back to 3.
        getData(intent.extras)
        conversationFragment?.setConversation(themeConversation)
    }

    private fun getData(bundle: Bundle?) {
        if (bundle == null) {
            return
        }
        // The value is read untyped and cast to Conversation below, so the extra must hold a
        // Conversation parcelable.
        val conversation = bundle[Constants.CONVERSATION]
        fragmentShow = bundle.getInt("REQUEST_FRAGMENT_SHOW", 3)
        if (conversation == null) {
            return
        }
        themeConversation = ThemeManager.convertConversation2ThemeConversation(conversation as Conversation)

    }

    private fun backClick(){
        if(isConsultDoing()){
            // The dialog asks whether to end the coaching. The negative "yes" button stops the
            // consultation, and the positive "leave for now" button only closes the screen, so the
            // consultation keeps running.
            MaterialDialog.Builder(this)
                .title("温馨提示").content("是否是结束辅导？").negativeText("是").positiveText("暂时离开")
                .onNegative(object : SingleButtonCallback{
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        stopOnlineConsult(themeConversation?.targetId)
                    }

                }).onPositive(object : SingleButtonCallback{
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        finish()
                    }
                }).show()
        }else{
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the system does not close the activity
            // before the dialog has a chance to appear.
            backClick()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun stopOnlineConsult(groupId: String?) {
        // Both the stop button and the dialog's yes button route here with the current target id.
        themeListViewModel.stopOnlineConsult(groupId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled search returns without result data, so nothing is loaded.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_SEARCH_MESSAGE) {
            val message = data?.getParcelableExtra<Message>(Constants.MESSAGE)
            // The fragment is given the conversation again before it jumps to the found message;
            // message is null when the result carried no data.
            conversationFragment?.setConversation(themeConversation)
            conversationFragment?.loadSearchMessage(message)
        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy keeps EventBus from holding and calling this
        // destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    companion object {
        /**
         * Request code sent by searchMessage and matched in onActivityResult.
         */
        private const val REQUEST_SEARCH_MESSAGE = 1
    }
}
