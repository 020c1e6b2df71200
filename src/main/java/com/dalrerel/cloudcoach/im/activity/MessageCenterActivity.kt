package com.dalrerel.cloudcoach.im.activity

import com.j256.ormlite.dao.Dao

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.fragment.SystemMessageFragment
import com.dalrerel.cloudcoach.im.manager.MessageManager
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.GroupUser
import com.dalrerel.cloudcoach.im.model.Menu
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.view.LongClickView
import com.dalrerel.cloudcoach.im.view.RefreshListView
import com.dalrerel.cloudcoach.im.viewmodel.ConversationListViewModel
import com.dalrerel.cloudcoach.im.viewmodel.MessageCenterViewModel
import com.dalrerel.cloudcoach.im.widget.CenterMenuDialog
import com.dalrerel.cloudcoach.im.widget.ClickImageView
import com.dalrerel.cloudcoach.im.widget.MenuCommand
import com.dalrerel.cloudcoach.im.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

import java.sql.SQLException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageCenterActivity : BaseActivity(), RefreshListView<Conversation>, LongClickView<Conversation> {

    private var systemProjectMessage: String? = null
    private var systemResMessage: String? = null
    private var systemTaskMessage: String? = null
    private var systemInvoiceMessage: String? = null
    private var systemRecommendMessage: String? = null
    private var systemClueMessage: String? = null
    private var systemRecommendContent: String? = null
    private var systemCommentMessage: String? = null
    private var systemStationMessage: String? = null
    private var systemClientMessage: String? = null
    private var systemAnnounceMessage: String? = null
    private var systemClockMessage: String? = null
    private var systemScheduleMessage: String? = null
    private var systemSummeryMessage: String? = null
    private var systemAtMessage: String? = null
    private var titleView: TextView? = null

    private val conversationListViewModel by lazy { ConversationListViewModel(this) }
    private val messageCenterViewModel by lazy { MessageCenterViewModel(this) }
    private var messageListFragment: SystemMessageFragment? = null


    override fun onLongClick(t: Conversation) {
        showMenu(t)
    }


    override fun refreshComplete(list: List<Conversation>?) {
        findViewById<StatusView>(R.id.statusView).onSuccess()
        conversationListViewModel.adapter?.setDataList(list)
        messageListFragment?.setDataList(conversationListViewModel.systemMessageList)
    }

    override fun refreshFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getData()
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_message_center)

        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            EventBus.getDefault().post(Event.refreshMessageListDot())
            finish()
        }
        conversationListViewModel.bindView(this)

        messageListFragment =
            supportFragmentManager.findFragmentById(R.id.systemMessageFragment) as SystemMessageFragment
        messageListFragment!!.setMessageListCount(
            systemProjectMessage,
            systemTaskMessage,
            systemResMessage,
            systemInvoiceMessage,
            systemRecommendMessage,
            systemClueMessage,
            systemRecommendContent,
            systemCommentMessage,
            systemStationMessage,
            systemClientMessage,
            systemAnnounceMessage,
            systemClockMessage,
            systemScheduleMessage,
            systemSummeryMessage,
            systemAtMessage
        )

        findViewById<StatusView>(R.id.statusView).onLoad()
        titleView = findViewById(R.id.title)
        titleView?.text = "消息中心"
        findViewById<ClickImageView>(R.id.add).visibility = View.GONE
        setStatusBar()

        findViewById<ClickImageView>(R.id.search).visibility = View.VISIBLE

        val myLayoutManager: LinearLayoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        findViewById<RecyclerView>(R.id.conversationList).layoutManager = myLayoutManager

        findViewById<RecyclerView>(R.id.conversationList)?.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        findViewById<RecyclerView>(R.id.conversationList)?.adapter =
            conversationListViewModel.adapter
        try {
            Im.getInstance().startSyncData()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        findViewById<ClickImageView>(R.id.search).setOnClickListener {
            startActivity(
                Intent(this, ConversationSearchActivity::class.java)
            )
        }
        conversationListViewModel.requestServerData()
        findViewById<SmartRefreshLayout>(R.id.refreshView).setOnRefreshListener {
            val pullData = Im.getInstance().pullData
            pullData!!.pull().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(s: String) {
                        if (TextUtils.isEmpty(s)) {
                            findViewById<SmartRefreshLayout>(R.id.refreshView)?.finishRefresh(true)
                            refresh()
                        } else {
                            ToastUtils.alert(getActivity(), s)
                            findViewById<SmartRefreshLayout>(R.id.refreshView)?.finishRefresh(false)
                        }
                    }

                    override fun onError(e: Throwable) {
                        ToastUtils.alert(getActivity(), e.message)
                        findViewById<SmartRefreshLayout>(R.id.refreshView)?.finishRefresh(false)
                    }

                    override fun onComplete() {}
                }
            )
        }
    }

    private fun showMenu(conversation: Conversation?) {
        val dialog = CenterMenuDialog(this)
        val topTitle =
            if (conversation != null && conversation.isTop) "取消置顶" else "置顶"
        val topMenu = Menu.Builder().setCaption(topTitle)
            .setMenuCommand(object : MenuCommand {
                override fun onClick() {
                    val result = !(conversation != null && conversation.isTop)
                    RongIMClient.getInstance()
                        .setConversationToTop(
                            conversation?.conversationType,
                            conversation?.targetId,
                            result,
                            object : RongIMClient.ResultCallback<Boolean>() {
                                override fun onSuccess(aBoolean: Boolean?) {
                                    EventBus.getDefault().post(
                                        Event.ConversationTopEvent(
                                            conversation?.conversationType,
                                            conversation?.targetId, result
                                        )
                                    )
                                }

                                override fun onError(errorCode: RongIMClient.ErrorCode) {}
                            })
                }
            }).build()
        val delCaption = "删除"
        val delMenu = Menu.Builder().setCaption(delCaption).setMenuCommand(object : MenuCommand {

            override fun onClick() {
                Observable.just(1).map {
                    val instance = Im.getInstance()
                    val preference = instance.preference
                    val userId = preference!!.userId
                    try {
                        val count = instance.dataBaseManager!!.getDao(
                            GroupUser::class.java
                        ).queryBuilder().where().eq("groupid", conversation?.targetId).and()
                            .eq("userid", userId).queryForFirst()
                        if (count == null) {
                            instance.dataBaseManager!!.getDao<Dao<Group, Any>, Group>(Group::class.java)
                                .deleteById(conversation?.targetId)
                        }
                    } catch (e: SQLException) {
                        e.printStackTrace()
                    }
                    MessageManager.removeGroupAndMessage(conversation)
                }.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(object : Observer<Boolean> {
                        override fun onSubscribe(d: Disposable) {}
                        override fun onNext(aBoolean: Boolean) {
                            if (aBoolean) {
                                EventBus.getDefault().post(
                                    if (conversation != null) {
                                        conversation.targetId?.let {
                                            Event.ConversationRemoveEvent(
                                                Conversation.ConversationType.GROUP,
                                                it
                                            )
                                        }
                                    } else {
                                        null
                                    }
                                )
                            }
                        }
                        override fun onError(e: Throwable) {}
                        override fun onComplete() {}
                    })
            }
        }).build()
        dialog.addMenu(topMenu)
        dialog.addMenu(delMenu)
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        refresh()
        //刷新消息列表个数
        messageCenterViewModel.loadMessageCount()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshMessageCenterList(event: Event.refreshMessageCenterList) {
        val list = event.getList()
        val map: HashMap<String, String> = HashMap()
        if (list != null) {
            for (i in list.indices) {
                list[i].apply {
                    if (key == "systemProjectMessage") {
                        map["systemProjectMessage"] = total ?: "0"
                    }
                    if (key == "systemResMessage") {
                        map["systemResMessage"] = total ?: "0"
                    }
                    if (key == "systemTaskMessage") {
                        map["systemTaskMessage"] = total ?: "0"
                    }
                    if (key == "systemInvoiceMessage") {
                        map["systemInvoiceMessage"] = total ?: "0"
                    }
                    if (key == "systemRecommendMessage") {
                        map["systemRecommendMessage"] = total ?: "0"
                    }
                    if (key == "systemClueMessage") {
                        map["systemClueMessage"] = total ?: "0"
                    }
                    if (key == "systemCommentMessage") {
                        map["systemCommentMessage"] = total ?: "0"
                    }
                    if (key == "systemStationMessage") {
                        map["systemStationMessage"] = total ?: "0"
                    }
                    if (key == "systemClientMessage") {
                        map["systemClientMessage"] = total ?: "0"
                    }
                    if (key == "systemAnnounceMessage") {
                        map["systemAnnounceMessage"] = total ?: "0"
                    }
                    if (key == "systemClockMessage") {
                        map["systemClockMessage"] = total ?: "0"
                    }
                    if (key == "systemScheduleMessage") {
                        map["systemScheduleMessage"] = total ?: "0"
                    }
                    if (key == "systemSummeryMessage") {
                        map["systemSummeryMessage"] = total ?: "0"
                    }
                    if (key == "systemAtMessage") {
                        map["systemAtMessage"] = total ?: "0"
                    }
                }

            }
        }
        systemProjectMessage = map["systemProjectMessage"].toString()
        systemResMessage = map["systemResMessage"].toString()
        systemTaskMessage = map["systemTaskMessage"].toString()
        systemInvoiceMessage = map["systemInvoiceMessage"].toString()
        systemRecommendMessage = map["systemRecommendMessage"].toString()
        systemClueMessage = map["systemClueMessage"].toString()
        systemCommentMessage = map["systemCommentMessage"].toString()
        systemStationMessage = map["systemStationMessage"].toString()
        systemClientMessage = map["systemClientMessage"].toString()
        systemAnnounceMessage = map["systemAnnounceMessage"].toString()
        systemClockMessage = map["systemClockMessage"].toString()
        systemScheduleMessage = map["systemScheduleMessage"].toString()
        systemSummeryMessage = map["systemSummeryMessage"].toString()
        systemAtMessage = map["systemAtMessage"].toString()
        messageListFragment!!.setMessageListCount(
            systemProjectMessage,
            systemTaskMessage,
            systemResMessage,
            systemInvoiceMessage,
            systemRecommendMessage,
            systemClueMessage,
            systemRecommendContent,
            systemCommentMessage,
            systemStationMessage,
            systemClientMessage,
            systemAnnounceMessage,
            systemClockMessage,
            systemScheduleMessage,
            systemSummeryMessage,
            systemAtMessage
        )
    }

    internal fun refresh() {
        conversationListViewModel.refresh()
        messageCenterViewModel.loadMessageCount()
    }

    private fun getData() {
        val extras = intent.extras
        if (extras != null) {
            systemProjectMessage = extras.getString(Constants.SYSTEM_PROJECT_MESSAGE)
            systemResMessage = extras.getString(Constants.SYSTEM_RES_MESSAGE)
            systemTaskMessage = extras.getString(Constants.SYSTEM_TASK_MESSAGE)
            systemInvoiceMessage = extras.getString(Constants.SYSTEM_INVOICE_MESSAGE)
            systemRecommendMessage = extras.getString(Constants.SYSTEM_RECOMMEND_MESSAGE)
            systemClueMessage = extras.getString(Constants.SYSTEM_CLUE_MESSAGE)
            systemRecommendContent = extras.getString(Constants.SYSTEM_RECOMMEND_CONTENT)
            systemCommentMessage = extras.getString(Constants.SYSTEM_COMMENT_MESSAGE)
            systemStationMessage = extras.getString(Constants.SYSTEM_STATION_MESSAGE)
            systemClientMessage = extras.getString(Constants.SYSTEM_CLIENT_MESSAGE)
            systemAnnounceMessage = extras.getString(Constants.SYSTEM_ANNOUNCE_MESSAGE)
            systemClockMessage = extras.getString(Constants.SYSTEM_CLOCK_MESSAGE)
            systemScheduleMessage = extras.getString(Constants.SYSTEM_SCHEDULE_MESSAGE)
            systemSummeryMessage = extras.getString(Constants.SYSTEM_SUMMERY_MESSAGE)
            systemAtMessage = extras.getString(Constants.SYSTEM_AT_MESSAGE)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnRefreshListMessage(event: Event.OnRefreshMesssageList) {
        val list: HashMap<String, Any> = event.getList()
        systemProjectMessage = list["systemProjectMessage"].toString()
        systemResMessage = list["systemResMessage"].toString()
        systemTaskMessage = list["systemTaskMessage"].toString()
        systemInvoiceMessage = list["systemInvoiceMessage"].toString()
        systemRecommendMessage = list["systemRecommendMessage"].toString()
        systemClueMessage = list["systemClueMessage"].toString()
        systemCommentMessage = list["systemCommentMessage"].toString()
        systemStationMessage = list["systemStationMessage"].toString()
        systemClientMessage = list["systemClientMessage"].toString()
        systemAnnounceMessage = list["systemAnnounceMessage"].toString()
        systemClockMessage = list["systemClockMessage"].toString()
        systemScheduleMessage = list["systemScheduleMessage"].toString()
        systemSummeryMessage = list["systemSummeryMessage"].toString()
        systemAtMessage = list["systemAtMessage"].toString()
        messageListFragment!!.setMessageListCount(
            systemProjectMessage,
            systemTaskMessage,
            systemResMessage,
            systemInvoiceMessage,
            systemRecommendMessage,
            systemClueMessage,
            systemRecommendContent,
            systemCommentMessage,
            systemStationMessage,
            systemClientMessage,
            systemAnnounceMessage,
            systemClockMessage,
            systemScheduleMessage,
            systemSummeryMessage,
            systemAtMessage
        )
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageEvent(event: Event.OnReceiveMessageEvent) {
        conversationListViewModel.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessage(event: Event.ConversationTopEvent) {
        conversationListViewModel.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncRemoteHistoryMessagesSuccess(
        event: Event.SyncRemoteHistoryMessagesSuccess
    ) {
        conversationListViewModel.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupInfo(event: Event.NotificationGroupInfoEvent) {
        conversationListViewModel.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuitGroup(event: Event.QuitGroupEvent) {
        conversationListViewModel.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDissolveGroup(event: Event.DissolveGroupEvent) {
        conversationListViewModel.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendMessageSuccess(event: Event.OnMessageSendSuccess) {
        conversationListViewModel.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: Event.ConversationChange) {
        val conversation = event.getConversation()
        conversationListViewModel.updateConversation(conversation)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(conversationRemoveEvent: Event.ConversationRemoveEvent) {
        conversationListViewModel.removeConversation(conversationRemoveEvent.getTargetId())
    }
}
