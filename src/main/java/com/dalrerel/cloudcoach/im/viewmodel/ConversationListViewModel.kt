/*
 * Drives the conversation list screen: group conversations are loaded from GroupManager on a
 * background thread and handed to the attached RefreshListView. A separate list of system
 * conversations gets its latest message and unread count filled in by RongIM callbacks. The inner
 * adapter turns each Conversation into a row, builds a preview text from its latest message, sends
 * taps to gotoConversation and passes long presses to the view's LongClickView. Server sync goes
 * through Im's pullData: requestServerData and gotoConversationAndSync treat an empty result as
 * success, and joinPublicGroup chains onto it. The methods that change the list are @Synchronized
 * and push the adapter's list back to the view after each change.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.activity.ConversationActivity
import com.dalrerel.cloudcoach.im.activity.PrivateConversationActivity
import com.dalrerel.cloudcoach.im.activity.SystemMessageListActivity
import com.dalrerel.cloudcoach.im.activity.ThemeConversationActivity
import com.dalrerel.cloudcoach.im.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.im.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.db.CommGroupManager
import com.dalrerel.cloudcoach.im.db.GroupManager
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.model.FollowMessageContent
import com.dalrerel.cloudcoach.im.model.GroupBak
import com.dalrerel.cloudcoach.im.model.HistoryMessageContent
import com.dalrerel.cloudcoach.im.model.ProjectReportMessageContent
import com.dalrerel.cloudcoach.im.model.ProjectVoiceMessageContent
import com.dalrerel.cloudcoach.im.model.ThemeMessageContent
import com.dalrerel.cloudcoach.im.provider.CallMsgProvider
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.RelativeDateFormat
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.view.LongClickView
import com.dalrerel.cloudcoach.im.view.RefreshListView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.calllib.RongCallCommon
import io.rong.calllib.message.CallSTerminateMessage
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.GroupNotificationMessage
import io.rong.message.ImageMessage
import io.rong.message.InformationNotificationMessage
import io.rong.message.RecallNotificationMessage
import io.rong.message.RichContentMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage

/**
 * The attached baseView must implement both RefreshListView<Conversation> and
 * LongClickView<Conversation>, because refresh, updateConversation, removeConversation and row
 * long presses cast to these types without checking.
 */
class ConversationListViewModel(context:Context):ViewModel(context) {
    /**
     * Rebuilt by refresh, which clears and refills it while holding a lock on this list, so the
     * same Conversation objects are reused until the next refresh.
     */
    var systemMessageList = ArrayList<Conversation>()
    /**
     * Created in init; its dataList is the list on screen, and updateConversation and
     * removeConversation edit it in place.
     */
    val adapter:ConversationListAdapter

    fun getMessageDotCount(){
        val map = HashMap<String,String>()
        map["token"] = Im.getInstance().preference?.accessToken?:""
    }


    /**
     * Asks the server to add the current user to the public group, then runs a full pull so local
     * data includes the joined group.
     */
    fun joinPublicGroup(){
        showProcess()
        val map = HashMap<String,String>()
        // A missing preference or token is sent as an empty string rather than failing locally.
        map["app_token"] = Im.getInstance().preference?.accessToken?:""
        Im.getInstance().retrofitModule!!.post(JOIN_PUBLIC_GROUP, JSONExtension.toJSONString(map))
            .flatMap {
                // Any code other than 1 stops the chain before the pull, and onError shows
                // "error:" followed by the server's msg.
                if(it.code!=1)
                    Observable.error<String>(Throwable("error:${it.msg}"))
                else
                    Observable.just("")
            }
            .flatMap {
                // Runs only after a successful join; the pull's string result is what reaches
                // onNext.
                Im.getInstance().pullData?.pull()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object :Observer<String>{
                override fun onNext(t: String) {
                    hideProcess()
                    // An empty pull result shows nothing; any other result is shown to the user as
                    // text.
                    if(!TextUtils.isEmpty(t))
                        ToastUtils.alert(context,t)
                }

                override fun onError(e: Throwable) {
                    hideProcess()
                    ToastUtils.alert(context,e.message)
                }

                override fun onSubscribe(d: Disposable) {}
                override fun onComplete() {}
            })
    }

    private var groupBak:GroupBak?=null
    @Synchronized
    fun refresh(){
        // Captured before the chain starts, so the results go to the view that was attached when
        // refresh was called.
        val view = this.baseView as RefreshListView<Conversation>
        Observable.just("")
            .map { synchronized(systemMessageList) {
                systemMessageList.clear()
                var list = CommGroupManager.getSystemConversationList()
                if(list != null)
                    systemMessageList.addAll(list)
                // Each system conversation gets two asynchronous queries, and their callbacks
                // change these Conversation objects, not the group list emitted below.
                for(conversation in systemMessageList){
                    // onSuccess applies the latest message and sent time when it arrives.
                    RongIM.getInstance().getLatestMessages(conversation.conversationType,conversation.targetId
                        , 1, object : RongIMClient.ResultCallback<List<Message>>(){
                            override fun onSuccess(t: List<Message>?) {
                                if(!t.isNullOrEmpty()){
                                    conversation.latestMessage = t[0].content
                                    conversation.sentTime = t[0].sentTime
                                }
                            }
                            override fun onError(e: RongIMClient.ErrorCode?) {}
                        })
                    // Stores the unread count for the row badge and the "[n条]" prefix that the
                    // adapter shows.
                    RongIM.getInstance().getUnreadCount(conversation.conversationType,conversation.targetId, object :RongIMClient.ResultCallback<Int>(){
                        override fun onSuccess(integer: Int?) { conversation.unreadMessageCount=integer!! }
                        override fun onError(errorCode: RongIMClient.ErrorCode?) {}
                    })
                }
                // Only the group conversations from GroupManager are emitted; a null result
                // becomes an empty list, so the view still gets refreshComplete.
                return@map groupManager.loadList()?:ArrayList<Conversation>()
            } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object :Observer<List<Conversation>>{
                override fun onNext(t: List<Conversation>) {
                    view.refreshComplete(t)
                }

                override fun onComplete() {}
                // A failure both shows a message and tells the view, so the view can end its
                // loading state.
                override fun onError(e: Throwable) {
                    ToastUtils.alert(context,e.message)
                    view.refreshFail(e.message)
                }

                override fun onSubscribe(d: Disposable) {}
            })
    }

    /**
     * Pulls server data and reloads the list only when the pull returns an empty string; a
     * non-empty result or an error is ignored.
     */
    fun requestServerData(){
        Im.getInstance().pullData?.pull()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.newThread())
            ?.subscribe(object :Observer<String>{
                override fun onNext(t: String) {
                    if(TextUtils.isEmpty(t))
                            refresh()
                }

                override fun onComplete() {}
                override fun onError(e: Throwable) {}

                override fun onSubscribe(d: Disposable) {}
            })
    }

    /**
     * Has no initializer; it is assigned in the init block below, which runs after the property
     * declarations above it.
     */
    private val groupManager:GroupManager
    init {
        adapter = ConversationListAdapter(context)
        groupManager = GroupManager(context)
    }

    @Synchronized
    fun updateConversation(conversation:Conversation?){
        // Every row whose targetId matches, ignoring case, gets the new title; no other field is
        // copied.
        if(adapter.dataList!=null)
            for(c in adapter.dataList!!)
                if(c.targetId.equals(conversation?.targetId,true))
                    c.conversationTitle = conversation?.conversationTitle

        // The same dataList is passed back to the view, so view and adapter keep sharing one list.
        adapter.notifyDataSetChanged()
        (this.baseView as RefreshListView<Conversation>).refreshComplete(adapter.dataList)
    }

    @Synchronized
    fun removeConversation(targetId:String?){
        // Removes every matching row, ignoring case: a targetId of "ABC" also removes a row with
        // "abc".
        adapter.dataList?.removeAll { it.targetId.equals(targetId,true) }
        adapter.notifyDataSetChanged()
        (this.baseView as RefreshListView<Conversation>).refreshComplete(adapter.dataList)
    }

    @Synchronized
    public fun gotoConversation(conversation: Conversation?){
        val bundle = Bundle()
        bundle.putParcelable(Constants.CONVERSATION, conversation)
        when(conversation?.conversationType){
            Conversation.ConversationType.SYSTEM-> IntentUtils.startActivity(context,bundle,SystemMessageListActivity::class.java)
            Conversation.ConversationType.PRIVATE-> IntentUtils.startActivity(context,bundle,PrivateConversationActivity::class.java)
            Conversation.ConversationType.GROUP->{
                val groupBak = getGroup(conversation.targetId)
                if(groupBak!=null){
                    if(groupBak.type==1)
                        IntentUtils.startActivity(context,bundle,ThemeConversationActivity::class.java)
                    else
                        IntentUtils.startActivity(context,bundle,ConversationActivity::class.java)
                }else{
                    IntentUtils.startActivity(context,bundle,ConversationActivity::class.java)
                }
            }
            else -> {}
        }
    }

    @Synchronized
    fun gotoConversationAndSync(groupId:String){
        val groupBak=getGroup(groupId)
        if(groupBak!=null){
            if(groupBak.type==1)
                Im.getInstance().openThemeConversation(context,groupBak.groupid,groupBak.group_name)
            else
                Im.getInstance().openGroupConversation(context,groupBak.groupid,groupBak.group_name)
        }else{
            // The progress indicator stays up until onNext or onError hides it.
            showProcess()
            Observable.just(groupId)
                .flatMap {
                    Im.getInstance().pullData?.pull()
                }
                .flatMap {
                    // A non-empty pull result becomes the error text, so onError shows the
                    // server's message. A group still unknown after the sync fails the chain too.
                    if(TextUtils.isEmpty(it))
                        getGroup(groupId)?.let { Observable.just(it) } ?: Observable.error<GroupBak>(Throwable("获取群组信息失败"))
                    else
                        Observable.error<GroupBak>(Throwable(it))
                }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object:Observer<GroupBak>{
                    override fun onSubscribe(d: Disposable) {}
                    override fun onComplete() {}
                    override fun onNext(t: GroupBak) {
                        hideProcess()
                        if(t.type==1)
                            Im.getInstance().openThemeConversation(context,t.groupid,t.group_name)
                        else
                            Im.getInstance().openGroupConversation(context,t.groupid,t.group_name)
                    }

                    override fun onError(e: Throwable) {
                        hideProcess()
                        ToastUtils.alert(context,e.message)
                        // After any failure the user is sent to the message center with an empty
                        // Bundle.
                        IntentUtils.gotoMessageCenter(context,Bundle())
                    }
                })
        }
    }

    /**
     * Inner class, so rows can call back into the view model for navigation and for its baseView.
     */
    inner class ConversationListAdapter(context: Context):BaseAdapter<Conversation>(context){
        override fun getLayoutId(): Int { return R.layout.conversation_list_item }
        /**
         * Looks up each row's views once when the holder is created, so binding does not search
         * the layout again.
         */
        inner class ViewHolder(view: View): BaseViewHolder(view){
            var name:TextView
            var content:TextView
            var time:TextView
            var head:ImageView
            var unreadIco:ImageView
            var rootView:View
            init {
                name = view.findViewById(R.id.name)
                content = view.findViewById(R.id.content)
                time = view.findViewById(R.id.time)
                head = view.findViewById(R.id.head)
                unreadIco = view.findViewById(R.id.unreadIco)
                rootView = view.findViewById(R.id.rootView)
            }
        }

        override fun getViewHolder(itemView: View): BaseViewHolder { return ViewHolder(itemView) }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // If dataList is null the row still binds: the title is null, counts fall back to 0
            // and the time is formatted from 0.
            val conversation = dataList?.get(position)
            val viewHolder = holder as ViewHolder
            viewHolder.name.text = conversation?.conversationTitle
            viewHolder.content.text = setLastContent(conversation?.mentionedCount?.toLong()?:0,conversation?.unreadMessageCount?.toLong()?:0,conversation)
            viewHolder.time.text = RelativeDateFormat.format(conversation?.sentTime?:0L)
            when(conversation?.conversationType){
                Conversation.ConversationType.PRIVATE
                , Conversation.ConversationType.GROUP->
                   context?.let { PhotoManager.getInstance().setGroupImage(it,viewHolder.head,conversation.portraitUrl) }
                // System rows use a fixed icon: targetId "system2" gets the consult icon, and
                // every other system target gets the generic one.
                Conversation.ConversationType.SYSTEM->
                        if(conversation!!.targetId=="system2")
                            viewHolder.head.setImageResource(R.mipmap.consult_message_ico)
                        else
                            viewHolder.head.setImageResource(R.mipmap.system_message_ico)
            }
            // Uses INVISIBLE rather than GONE, so the row layout keeps the badge's space whether
            // it is shown or not.
            if(conversation?.unreadMessageCount?:0 >0)
                viewHolder.unreadIco.visibility = View.VISIBLE
            else
                viewHolder.unreadIco.visibility = View.INVISIBLE
            // Pinned conversations (isTop) get their own background selector; all other rows use
            // the normal list selector.
            if(conversation?.isTop?:false){
                viewHolder.rootView.setBackgroundResource(R.drawable.top_conversation_selector)
            }else{
                viewHolder.rootView.setBackgroundResource(R.drawable.list_item_selector)
            }
            viewHolder.rootView.setOnClickListener { this@ConversationListViewModel.gotoConversation(conversation) }
            // Returning true consumes the long press, so a click is not also triggered.
            viewHolder.rootView.setOnLongClickListener {
                (this@ConversationListViewModel.baseView as LongClickView<Conversation>).onLongClick(conversation)
                return@setOnLongClickListener true
            }
        }


        /**
         * Builds the row's preview text. Text, follow title and group notice messages show their
         * own text, other known types show a fixed bracketed label, and unknown types show a
         * fallback label. Group rows add the sender's name in front, and a mention or unread count
         * adds a prefix in front of everything.
         */
        private fun setLastContent(mentionedCount:Long,unReadCount:Long,conversation: Conversation?):CharSequence{
            val messageContent = conversation?.latestMessage
            var content = ""
            content = when(messageContent){
                is TextMessage->  messageContent.content
                is ImageMessage->  "[图片]"
                is VoiceMessage->  "[语音]"
                is RichContentMessage->  "[链接]"
                is InformationNotificationMessage->"[系统提示]"
                is ThemeMessageContent->"[话题]"
                is ProjectReportMessageContent->"[项目分析报告]"
                is ProjectVoiceMessageContent->"[语音备忘]"
                is HistoryMessageContent->"[聊天记录]"
                is FollowMessageContent->messageContent.title
                is GroupNotificationMessage->messageContent.message
                is RecallNotificationMessage->"撤回了一条消息"
                is CallSTerminateMessage-> {
                    when(messageContent.mediaType){
                        // For audio and video call endings, the summary text comes from
                        // CallMsgProvider.
                        RongCallCommon.CallMediaType.AUDIO,RongCallCommon.CallMediaType.VIDEO->{ CallMsgProvider.getCallContent(this.context,messageContent) }
                    }
                }
                else->  "[不能识别的消息]"
            }

            // Only group rows add the sender: the latest sender's realname from the user cache
            // goes in front with a colon, and it is skipped when the name is empty.
            if(conversation?.conversationType==Conversation.ConversationType.GROUP){
                val sender = Im.getInstance().userCache!!.getUserByImUserId(conversation.senderUserId)
                if(!TextUtils.isEmpty(sender?.realname)){
                    content = "${sender?.realname}:$content"
                }
            }
            // A mention takes priority over the unread count. With 0 mentions, 3 unread messages
            // and content "hi", the result is "[3条]hi"; with any mention, the count is not shown.
            return if(mentionedCount>0){
                // The content is HTML-escaped before it is joined to the red label, so markup in a
                // message shows as plain text.
                Html.fromHtml("<font color='red'>[有人@了您]</font>${TextUtils.htmlEncode(content)}")
            }else if(unReadCount>0){
                "[$unReadCount"+"条]$content"
            }else{
                content
            }
        }
    }
    companion object{
        /**
         * Route name passed to retrofitModule.post by joinPublicGroup.
         */
        private const val JOIN_PUBLIC_GROUP = "tcp.group.join_public_group"
    }
}
