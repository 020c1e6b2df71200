/*
 * Hosts a message-selection fragment for one conversation and lets the user either forward or
 * delete the chosen messages. onCreate reads the conversation and the initially selected message
 * from the intent before initView, which hands both to the fragment and uses the conversation's
 * target id for the title. The forward button opens a bottom dialog whose two choices pass a send
 * type, the conversation id and the selection to IntentUtils.gotoForward before closing. The
 * delete button sends the selected message ids to RongIMClient.deleteMessages; only on success is
 * a MessageDeleteEvent posted and the activity closed.
 */
package com.dalrerel.cloudcoach.im.activity

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.fragment.ConversationContentSelectionFragment
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.viewmodel.ConversationViewModel
import com.dalrerel.cloudcoach.im.viewmodel.ForwardViewModel
import com.dalrerel.cloudcoach.im.widget.ClickImageView

import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

import org.greenrobot.eventbus.EventBus

class ForwardActivity : BaseActivity(){
    private var conversation:Conversation?=null    //传进来的参数
    private var currSelectMessage:Message?=null  //传进来的参数

    private var conversationViewModel: ConversationViewModel? =null //viewmodel构造，标题
    private var conversationContentSelectionFragment: ConversationContentSelectionFragment? =null


    private var title:TextView?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forward_activity)
        conversationViewModel= ConversationViewModel(this)
        // Must run before initView, otherwise the fragment and refreshTitle would receive null
        // conversation data.
        getData()
        setStatusBar()
        initView()
    }

    private fun initView(){
        title=findViewById(R.id.title)
        findViewById<LinearLayout>(R.id.rightView)?.visibility= View.INVISIBLE
        findViewById<ClickImageView>(R.id.backButton)?.visibility=View.GONE
        findViewById<TextView>(R.id.cancelButton)?.setOnClickListener(View.OnClickListener {
            finish()
        })
        findViewById<RelativeLayout>(R.id.forwardButton)?.setOnClickListener(View.OnClickListener {
            showForwardMenu()
        })
        findViewById<RelativeLayout>(R.id.delButton)?.setOnClickListener(View.OnClickListener {
            batchDelMessage()
        })
        // A new fragment is created on each onCreate and given the intent data before it is
        // attached below.
        conversationContentSelectionFragment=ConversationContentSelectionFragment()
        conversationContentSelectionFragment?.setConversation(conversation)
        conversationContentSelectionFragment?.setCurrSelectMessage(currSelectMessage)

        conversationViewModel?.refreshTitle(conversation?.targetId,title)

        // The fragment was assigned a few lines above, so the non-null assertion holds here.
        supportFragmentManager.beginTransaction()
                .replace(R.id.contentView, conversationContentSelectionFragment!!)
                .commit()
    }


    /**
     * Without extras both fields stay null, and the fragment and the title refresh then receive
     * null.
     */
    private fun getData(){
        var extra=intent.getExtras()
        if (extra!=null){
            conversation=extra.getParcelable(Constants.CONVERSATION)
            currSelectMessage=extra.getParcelable(Constants.MESSAGE)
        }
    }

    /**
     * Builds a bottom sheet in which sendButton maps to MERGE_SEND and batchSendButton to
     * NORMAL_SEND; every button dismisses the dialog first.
     */
    private fun showForwardMenu(){
        val dialog = Dialog(this, R.style.bottom_dialog)
        val button = LayoutInflater.from(this).inflate(R.layout.forward_dialog, null) as LinearLayout
        button.findViewById<View>(R.id.sendButton).setOnClickListener {
            dialog.dismiss()
            batchSend(ForwardViewModel.MERGE_SEND)
        }
        button.findViewById<View>(R.id.batchSendButton).setOnClickListener {
            dialog.dismiss()
            batchSend(ForwardViewModel.NORMAL_SEND)
        }
        button.findViewById<View>(R.id.cancelButton).setOnClickListener { dialog.dismiss() }

        dialog.setContentView(button)

        val dialogWindow = dialog.window
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        val layoutParams = dialogWindow.attributes
        layoutParams.x = 0
        layoutParams.y = -20
        // The window spans the full screen width.
        layoutParams.width = this.resources.displayMetrics.widthPixels
        // measure(0,0) means unspecified in both directions, so measuredHeight is the panel's
        // natural height, which becomes the window height.
        button.measure(0,0)
        layoutParams.height = button.measuredHeight

        layoutParams.alpha = 0.9f
        dialogWindow.attributes = layoutParams
        dialog.show()
    }


    /**
     * A null selection and an empty one get the same toast; otherwise the activity finishes right
     * after starting the forward screen.
     */
    private fun batchSend(forwardType:Int){
        val selectMessage=conversationContentSelectionFragment?.getSelectMessageList()
        if (selectMessage==null){
            ToastUtils.alert(this,"请选择转发的内容")
            return
        }
        if (selectMessage.size==0){
            ToastUtils.alert(this,"请选择转发的内容")
            return
        }
        IntentUtils.gotoForward(this,conversation?.targetId,forwardType,selectMessage)
        finish()
    }
    /**
     * The same checks as batchSend guard an empty selection before anything is deleted.
     */
    private fun batchDelMessage(){
        val selectMessage=conversationContentSelectionFragment?.getSelectMessageList()
        if (selectMessage==null){
            ToastUtils.alert(this,"请选择删除的消息")
            return
        }
        if (selectMessage.size==0){
            ToastUtils.alert(this,"请选择删除的消息")
            return
        }
        // The ids keep selection order, so selected messages with ids 5, 9 and 12 give [5, 9, 12].
        val ids = IntArray(selectMessage.size)
        for ((i, v) in selectMessage.withIndex()) {
            ids[i] = v.getMessageId()
        }
        RongIMClient.getInstance().deleteMessages(ids, object : RongIMClient.ResultCallback<Boolean>() {
            override fun onSuccess(aBoolean: Boolean?) {
                // The same id array is spread as varargs into the event, so listeners learn
                // exactly which messages were removed.
                EventBus.getDefault().post(Event.MessageDeleteEvent(*ids))
                finish()
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                // On failure the activity stays open with the selection intact.
                ToastUtils.alert(this@ForwardActivity,"删除消息失败")
            }
        })
    }

}
