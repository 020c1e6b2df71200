/*
 * Runs an AI chat screen in which the user's text goes to ChatViewModel, and reply text is pulled
 * on a background consumer thread and written into the last list item on the UI thread.
 * ChatViewModel calls back through ChatView to append user and bot messages, and through
 * LoadListView when history loads. The consumer runs until onDestroy interrupts it with
 * shutdownNow. Rendering is split between ChatAdapter rebinds and direct markdown updates through
 * a cached BotMessageViewHolder, which onComplete clears so the next reply looks its holder up
 * again. A bot holder's share button posts an EventBus event that this activity turns into a send
 * intent limited to one matching package.
 */
package com.dalrerel.cloudcoach.ai.Activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.ai.Model.ChanDataEntity
import com.dalrerel.cloudcoach.ai.VIewModel.ChatViewModel
import com.dalrerel.cloudcoach.ai.view.ChatView
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.im.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.im.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.TTSManager
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager

import io.noties.markwon.Markwon

import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.ch_ai_chat_activity_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AiChatActivity : BaseActivity(), ChatView, LoadListView<ChanDataEntity.ChatMessage> {

    /**
     * Package-name fragment that initShareIntent matches against the package and activity names of
     * apps that accept a text send intent.
     */
    private  val SHARE_WECHAT: String = "com.tencent.mm"
    private val ttsManager by lazy {
        TTSManager(this)
    }
    /**
     * Two threads, but startConsumer submits only one endless task, so at most one consumer runs
     * per activity.
     */
    private val executor = Executors.newFixedThreadPool(2) // 控制消费者线程并发
    private val adapter by lazy { ChatAdapter(this) }
    private val viewModel: ChatViewModel by lazy { ChatViewModel(this) }
    private val markwon: Markwon by lazy { Markwon.create(this) }

    /**
     * 调用系统分享功能
     */
    private fun initShareIntent(shareType: String, text: String) {
        if (TextUtils.isEmpty(text)) {
            ToastUtils.alert(this, "内容不能为空")
            return
        }
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        //从系统获取所有可以分享的应用列表
        val pm: PackageManager = packageManager
        // Lists every activity that can handle a plain-text ACTION_SEND; an empty list means
        // nothing can receive the text.
        val resInfo: MutableList<ResolveInfo> = pm.queryIntentActivities(intent, 0)
        if (resInfo.isNotEmpty()) {
            var flag = false
            for (OItem in resInfo) {
                // Matching is a lowercase substring test on the package name or the activity class
                // name, and the first match wins, so the same text fills both the subject and body
                // extras.
                if (OItem.activityInfo.packageName.toLowerCase().contains(shareType) || OItem.activityInfo.name.toLowerCase()
                        .contains(shareType)
                ) {
                    //设置分享文本的标题
                    intent.putExtra(Intent.EXTRA_SUBJECT, text)
                    //设置分享的文本
                    intent.putExtra(Intent.EXTRA_TEXT, text)
                    // Setting the package makes the intent explicit, so no chooser appears and
                    // only the matched app receives it.
                    intent.setPackage(OItem.activityInfo.packageName)
                    flag = true
                    break
                }
            }
            // Other share targets exist but none matched shareType, so nothing is launched.
            if (!flag) {
                ToastUtils.alert(this, "您还没有安装该应用,发送失败")
                return
            }
            startActivity(intent)
        } else {
            ToastUtils.alert(this, "您还没有安装相关应用")
        }
    }

    // 分享AI回复到微信
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnShareAiText(event: Event.OnShareAiText){
        // Runs on the main thread because of ThreadMode.MAIN, so the toast or startActivity calls
        // inside are made from the UI thread.
        initShareIntent(SHARE_WECHAT, event.text.toString())
    }

    /**
     * Wires the list, the send button, keyboard handling and focus, then loads history and starts
     * the consumer, so reply text can arrive as soon as this returns.
     */
    override fun initView(savedInstanceState: Bundle?) {
        chatView.adapter = adapter
        // The adapter hands these shared instances to each bot holder at bind time, so they must
        // be set before any bind happens.
        adapter.ttsManager = ttsManager
        adapter.markwon = markwon
        val linearLayoutManager = WrapContentLinearLayoutManager(this)
        linearLayoutManager.isItemPrefetchEnabled = true

        titleBar.text = "AI助手"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }

        chatView.layoutManager = linearLayoutManager
        chatView.setItemViewCacheSize(20)
        chatView.setHasFixedSize(true)

        sendBtn.setOnClickListener {
            val text = contentView.text.toString()
            if (TextUtils.isEmpty(text)){
                ToastUtils.alert(this, "内容不能为空")
                return@setOnClickListener
            }
            // Disabling the button blocks a second send until onComplete enables it again.
            viewModel.sendMessage(text)
            sendBtn.isEnabled = false
            contentView.setText("")
            scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }
        }
        // Adds the keyboard height as a bottom margin so the layout sits above the keyboard, and
        // resets it to 0 when the keyboard hides; the cast requires the parent to be a
        // LinearLayout.
        keyboardLayout.setKeyboardListener { isShow, keyboardHeight ->
            if (isShow){
                val params = keyboardLayout.layoutParams as LinearLayout.LayoutParams
                params.bottomMargin = keyboardHeight
                keyboardLayout.requestLayout()
            }else{
                val params = keyboardLayout.layoutParams as LinearLayout.LayoutParams
                params.bottomMargin = 0
                keyboardLayout.requestLayout()
            }

        }
        // The one-second delay gives the window time to settle before the input field asks for
        // focus.
        contentView.postDelayed({
                                    contentView.requestFocus()
                                }, 1000)
        viewModel.loadHistory()
        startConsumer()
    }

    /**
     * Holder of the bot message currently being streamed; it is only read and written on the UI
     * thread, by updateUI and onComplete.
     */
    private var botViewHolder : ChatAdapter.BotMessageViewHolder?  = null
    //消费者线程
    private fun startConsumer() {
        executor.execute {
            // Polls every 50 ms; while viewModel.isComplete is true it only sleeps and never calls
            // takeContent.
            while (true) {
                try {
                    if (!viewModel.isComplete){
                        try {
                            // Each value taken is treated as the full text to show, because
                            // updateUI replaces the last message's content instead of appending to
                            // it.
                            val data = viewModel.takeContent()
                            Log.d("Consumer", "Consumed: $data")
                            runOnUiThread {
                                updateUI(data)
                            }
                        } catch (e: InterruptedException) {
                            // Rethrown so the outer handler sees the interrupt from shutdownNow
                            // and leaves the loop.
                            throw e
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Any other failure ends the current reply the same way a normal
                            // finish does, enabling send and marking the message done.
                            onComplete()
                        }
                    }

                    Thread.sleep(50) // 轮询间隔
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag that catching cleared before the loop exits.
                    Thread.currentThread().interrupt()
                    break
                }
            }
        }
    }

    private fun scrollBottom(){
        scrollView.post {
            scrollView.fullScroll(View.FOCUS_DOWN)
        }
    }

    // 在主线程更新回复内容
    private fun updateUI(data: String) {
        Log.d("***********", data)
        // The holder is looked up once per reply at the last adapter position, e.g. with 4 items
        // it is position 3; if that row is not laid out yet, this returns null and the lookup is
        // retried on the next update.
        if (botViewHolder == null){
            val i = adapter.getDataList()?.size ?: 0
            val view = chatView.findViewHolderForAdapterPosition(i - 1)
            if (view != null) {
                Log.d("*********", view.toString())
                // The cast assumes the last row is a bot message, which holds while a reply
                // streams because onAddBotMessage appends it after the user message.
                botViewHolder = view as ChatAdapter.BotMessageViewHolder
                // The progress animation and tool row stay hidden while text streams in; bind
                // shows the tool row only after isCompleted is set.
                botViewHolder?.process?.visibility = View.GONE
                botViewHolder?.toolView?.visibility = View.GONE
            }
        }
        (adapter.getDataList()?.get(
            (adapter.getDataList()?.size ?: 0) - 1
        ) as ChanDataEntity.ChatMessage.BotMessage).content = data

        // The list entry's content was already updated above, so a later rebind shows the same
        // text even when no holder was found and this line does nothing.
        botViewHolder?.tvContent?.let { markwon.setMarkdown(it, data) }
        scrollBottom()
    }

    // 添加用户消息
    override fun onAddUserMessage(chatMessage: ChanDataEntity.ChatMessage) {
        // The adapter gets the view model's own list and only the new last index is announced,
        // e.g. size 5 gives notifyItemInserted(4).
        adapter.setDataList(viewModel.chatMessages)
        adapter.notifyItemInserted(viewModel.chatMessages.size - 1)
        scrollBottom()
    }

    // 添加机器人消息
    override fun onAddBotMessage(chatMessage: ChanDataEntity.ChatMessage) {
        // Same as for user messages; this appended bot message is the one that updateUI later
        // fills in and onComplete marks finished.
        adapter.setDataList(viewModel.chatMessages)
        adapter.notifyItemInserted(viewModel.chatMessages.size - 1)
        scrollBottom()
    }

    // 回复完成回调的视图 (called from the consumer thread)
    override fun onComplete() = runOnUiThread {
        // Posted to the UI thread because the consumer thread calls this directly on failure.
        sendBtn.isEnabled = true
        Log.d("***********", "onComplete")
        val index = adapter.getDataList()?.size ?: 0
        if (index > 0){
            (adapter.getDataList()?.get(
                index - 1
            ))?.let {
                if(it is ChanDataEntity.ChatMessage.BotMessage){
                    // Setting isCompleted and rebinding that row makes bind hide the progress
                    // animation and show the copy, voice and share row.
                    it.isCompleted = true
                    try {
                        // If the notify throws, it is retried once after 500 ms with the same
                        // index.
                        adapter.notifyItemChanged(index - 1)
                    }catch (e: Exception){
                        e.printStackTrace()
                        Log.d("***********", "onComplete error")
                        chatView.postDelayed({
                           adapter.notifyItemChanged(index - 1)
                        }, 500)
                    }
                }
            }
        }
        // Cleared so the next reply looks up a fresh holder instead of drawing into this finished
        // row.
        botViewHolder = null
        contentView.postDelayed({
            contentView.requestFocus()
        }, 1000)
        scrollView.postDelayed({
            scrollView.fullScroll(View.FOCUS_DOWN)
        }, 500)

    }

    override fun getLayoutId(): Int {
        return R.layout.ch_ai_chat_activity_layout
    }

    override fun onDestroy() {
        // Interrupts the consumer, which breaks its loop through the InterruptedException handler.
        executor.shutdownNow()
        super.onDestroy()
    }

    override fun loadComplete(list: List<ChanDataEntity.ChatMessage>?) {
        // Replaces the whole list with the loaded history without clearing botViewHolder, so this
        // is expected to run before any reply streams.
        adapter.setDataList(list)
        scrollBottom()
    }

    override fun loadFail(t: String?) {}

    // 适配器
    class ChatAdapter(context: Context): BaseAdapter<ChanDataEntity.ChatMessage>(context) {
        /**
         * Both fields are copied into each BotMessageViewHolder in onBindViewHolder, and a holder
         * bound while they are null cannot render markdown or speak.
         */
        var ttsManager: TTSManager? = null
        var markwon: Markwon? = null
        /**
         * Layout ids serve as view types, and anything that is not a BotMessage falls back to the
         * user layout.
         */
        override fun getItemViewType(position: Int): Int {
            val message = getDataList()?.get(position)
            return when {
                message is ChanDataEntity.ChatMessage.UserMessage -> R.layout.item_user_message
                message is ChanDataEntity.ChatMessage.BotMessage -> R.layout.item_bot_message
                else -> R.layout.item_user_message
            }
        }

        /**
         * Resumes the Lottie progress animation when a recycled bot row reappears and pauses it
         * when the row scrolls off, so animations only run for rows on screen.
         */
        override fun onViewAttachedToWindow(holder: BaseViewHolder) {
            super.onViewAttachedToWindow(holder)
            if (holder is BotMessageViewHolder){
                holder.process.resumeAnimation()
            }

        }

        override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
            if (holder is BotMessageViewHolder){
                holder.process.pauseAnimation()
            }
            super.onViewDetachedFromWindow(holder)
        }


        /**
         * Only the user-message layout id maps to the user holder, and every other type builds a
         * bot holder, matching getItemViewType.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return when (viewType) {
                R.layout.item_user_message -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user_message, parent, false)
                    UserMessageViewHolder(view)
                }
                else -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bot_message, parent, false)
                    BotMessageViewHolder(view)
                }
            }
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return UserMessageViewHolder(itemView)
        }


        /**
         * Holders are cast by message type, which holds because getItemViewType chose the layout
         * from the same message.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val message = getDataList()?.get(position)
            when (message) {
                is ChanDataEntity.ChatMessage.UserMessage -> {
                    (holder as UserMessageViewHolder).bind(message)
                }
                is ChanDataEntity.ChatMessage.BotMessage -> {
                    val botHolder = holder as BotMessageViewHolder
                    botHolder.ttsManager = ttsManager
                    botHolder.markwon = markwon
                    botHolder.bind(message)
                }
            }
        }

        override fun getLayoutId(): Int {
            return R.layout.item_bot_message
        }

         class UserMessageViewHolder(view: View) : BaseViewHolder(view) {
             private val tvContent: TextView = view.findViewById(R.id.tvContent)
             fun bind(message: ChanDataEntity.ChatMessage.UserMessage) {
                 tvContent.text = message.content
             }
         }
        class BotMessageViewHolder(view: View) : BaseViewHolder(view) {
            var markwon: Markwon? = null
            var ttsManager: TTSManager? = null
            val tvContent: TextView = view.findViewById(R.id.tvContent)
            val process : LottieAnimationView = view.findViewById(R.id.process)
            val toolView: View = view.findViewById(R.id.toolView)
            val copyButton: View = view.findViewById(R.id.copyButton)
            val voiceButton: View = view.findViewById(R.id.voiceButton)
            val shareButton: View = view.findViewById(R.id.shareButton)

            /**
             * Click handlers read tvContent at click time, so copy, speak and share act on the
             * rendered text on screen, not on the raw markdown.
             */
            init {
                toolView.visibility = View.GONE

                copyButton.setOnClickListener {
                    val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("label", tvContent.text.toString())
                    clipboard.setPrimaryClip(clip)
                    ToastUtils.alert(view.context, "内容已复制")
                }

                voiceButton.setOnClickListener {
                    // Acts as a toggle, stopping speech that is already playing and otherwise
                    // starting it; with no TTSManager set, nothing happens.
                    if (ttsManager?.isSpeaking == true){
                        ttsManager?.stop()
                    }else{
                        ttsManager?.speak(tvContent.text.toString())
                    }
                }
                shareButton.setOnClickListener {
                    // Sent through the default EventBus, where the activity's OnShareAiText
                    // receives it on the main thread if the activity is registered.
                    EventBus.getDefault().post(Event.OnShareAiText(tvContent.text.toString()))
                }
            }

            fun bind(message: ChanDataEntity.ChatMessage.BotMessage) {
                // Re-renders the stored content on every bind, so a recycled holder always shows
                // the text for its current position.
                markwon?.setMarkdown(tvContent, message.content)
                toolView.visibility = if (message.isCompleted) View.VISIBLE else View.GONE
                if (message.isCompleted){
                    process.visibility = View.GONE
                }else{
                    process.visibility = View.VISIBLE
                }
            }
        }
    }
}
