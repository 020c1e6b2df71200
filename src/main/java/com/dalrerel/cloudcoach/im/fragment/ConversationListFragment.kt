/*
 * Shows the user's conversation list, backed by ConversationListViewModel. The fragment implements
 * RefreshListView and LongClickView, so the view model sends refresh results back through
 * refreshComplete and long presses through onLongClick. initView must run first: it registers with
 * EventBus, binds the views, starts data sync, creates the view model, attaches its adapter and
 * wires pull-to-refresh to Im's pullData. After that, message, group, pin and connection events
 * from EventBus all lead to the view model's refresh, update or remove calls until onDestroyView
 * unregisters. Pin and delete actions report back through EventBus events that this same fragment
 * handles.
 */
package com.dalrerel.cloudcoach.im.fragment

import com.j256.ormlite.dao.Dao

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.activity.CreateGroupActivity
import com.dalrerel.cloudcoach.im.activity.SearchAndAddGroupActivity
import com.dalrerel.cloudcoach.im.manager.MessageManager
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.GroupUser
import com.dalrerel.cloudcoach.im.model.Menu
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.view.LongClickView
import com.dalrerel.cloudcoach.im.view.RefreshListView
import com.dalrerel.cloudcoach.im.viewmodel.ConversationListViewModel
import com.dalrerel.cloudcoach.im.widget.CenterMenuDialog
import com.dalrerel.cloudcoach.im.widget.MenuCommand
import com.dalrerel.cloudcoach.im.widget.MenuDialog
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

/**
 * The nullable view fields stay null until initView looks them up, which is why later code reaches
 * them through safe calls.
 */
class ConversationListFragment : BaseFragment(), RefreshListView<Conversation>, LongClickView<Conversation> {
    private var backButton: ImageView? = null
    private var title: TextView? = null
    private var rightButton: TextView? = null
    private var add: ImageView? = null
    private var search: ImageView? = null
    private var rightView: LinearLayout? = null
    override fun getLayoutId(): Int {
        return R.layout.conversation_list_fragment_layout
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Registering here and unregistering in onDestroyView limits the @Subscribe handlers below
        // to the lifetime of the view they update.
        EventBus.getDefault()
            .register(this)
        backButton = view?.findViewById<View>(R.id.backButton) as ImageView
        title = view.findViewById<View>(R.id.title) as TextView
        rightButton = view.findViewById<View>(R.id.rightButton) as TextView
        add = view.findViewById<View>(R.id.add) as ImageView
        search = view.findViewById<View>(R.id.search) as ImageView
        rightView = view.findViewById<View>(R.id.rightView) as LinearLayout
        // If startSyncData throws, the error is printed and swallowed so the rest of the screen
        // setup still runs.
        try {
            Im.getInstance().startSyncData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The view model must exist and be bound before onConnectStatus runs, because a CONNECTED
        // status calls requestServerData on it.
        conversationListViewModel = ConversationListViewModel(requireActivity())
        conversationListViewModel?.bindView(this)
        // Sets the title from the current connection status right away instead of waiting for the
        // next status event.
        onConnectStatus(RongIMClient.getInstance().currentConnectionStatus)
        getView()?.findViewById<RecyclerView>(R.id.conversationList)?.adapter = conversationListViewModel?.adapter
        // INVISIBLE hides the back button but keeps its layout space, so the title does not shift.
        if (backButton != null) {
            backButton!!.visibility = View.INVISIBLE
        }
        // The search icon shows the scan drawable, and its click listener in setClickListener
        // opens the scan screen.
        if (search != null) {
            search!!.setImageResource(R.drawable.scan_ico_bg)
        }
        if (search != null) {
            search!!.visibility = View.VISIBLE
        }
        val preference = Im.getInstance().preference!!
        // The empty-state image is swapped only when corpId equals "0", ignoring case. The same
        // check guards joinPublicGroup on the empty view.
        if ("0".equals(preference.corpId, ignoreCase = true)) {
            getView()?.findViewById<ImageView>(R.id.emptyImage)?.setImageResource(R.mipmap.emptyview_person)
        }
        setClickListener()
        conversationListViewModel?.requestServerData()
        (getView()?.findViewById<View>(R.id.refreshView) as SmartRefreshLayout).setOnRefreshListener { layout ->
            Im.getInstance()
                .pullData!!
                .pull()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(s: String) {
                        // An empty string from pull counts as success. For example, "" ends the
                        // spinner with success and reloads the list, while any non-empty text is
                        // shown as a toast and ends the refresh as failed.
                        if (TextUtils.isEmpty(s)) {
                            getView()?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.finishRefresh(true)
                            refresh()
                        } else {
                            ToastUtils.alert(activity, s)
                            getView()?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.finishRefresh(false)
                        }
                    }

                    // Errors also end the refresh as failed, so the pull-to-refresh spinner never
                    // stays open.
                    override fun onError(e: Throwable) {
                        ToastUtils.alert(activity, e.message)
                        getView()?.findViewById<SmartRefreshLayout>(R.id.refreshView)?.finishRefresh(false)
                    }

                    override fun onComplete() {}
                })
        }
    }

    private var groupId: String? = null
    fun setGroupId(groupId: String?) {
        this.groupId = groupId
    }

    private var conversationListViewModel: ConversationListViewModel? = null
    /**
     * Builds a centered dialog with two entries, a pin toggle and delete. A null conversation is
     * treated as unpinned.
     */
    private fun showMenu(conversation: Conversation?) {
        val menuDialog = CenterMenuDialog(requireActivity())
        val menu = Menu.Builder()
            .setCaption(if (conversation != null && conversation.isTop) "取消置顶" else "置顶")
            .setMenuCommand(object : MenuCommand {
                override fun onClick() {
                    // The new state is the inverse of the current one. A pinned conversation gives
                    // false, so the call unpins it.
                    val isTop = !(conversation != null && conversation.isTop)
                    RongIMClient.getInstance().setConversationToTop(
                        conversation?.conversationType,
                        conversation?.targetId, isTop, object : RongIMClient.ResultCallback<Boolean>() {
                            // The ConversationTopEvent is posted only on success. This fragment's
                            // onReceiveMessage handler receives it and reloads the list.
                            override fun onSuccess(aBoolean: Boolean?) {
                                EventBus.getDefault().post(
                                    Event.ConversationTopEvent(
                                        conversation?.conversationType,
                                        conversation?.targetId,
                                        isTop
                                    )
                                )
                            }

                            // A failed pin change is ignored, so the list stays as it was and no
                            // message is shown.
                            override fun onError(errorCode: RongIMClient.ErrorCode) {}
                        })
                }
            })
            .build()
        val menu1 = Menu.Builder()
            .setCaption("删除")
            .setMenuCommand(object : MenuCommand {
                override fun onClick() {
                    // The emitted 1 is ignored; just(1) only serves to run the map's database work
                    // off the main thread.
                    Observable.just(1)
                        .map { integer: Int ->
                            val im = Im.getInstance()
                            val preference = im.preference!!
                            val uid = preference.userId
                            try {
                                val dataBaseManager = im.dataBaseManager!!
                                val queryBuilder = dataBaseManager.getDao(GroupUser::class.java).queryBuilder()
                                // Looks for the current user's membership row in this group;
                                // queryForFirst returns null when no row matches.
                                val groups =
                                    queryBuilder.where().eq("groupid", conversation?.targetId).and().eq("userid", uid)
                                        .queryForFirst()
                                // The user is no longer a member, so the locally stored group goes too
                                if (groups == null) {
                                    val groupDao = im.dataBaseManager!!.getDao<Dao<Group, Any>, Group>(Group::class.java)
                                    groupDao.deleteById(conversation?.targetId)
                                }
                            } catch (e: SQLException) {
                                e.printStackTrace()
                            }
                            // This call's result becomes the map's output and reaches onNext as
                            // the Boolean.
                            MessageManager.removeGroupAndMessage(conversation)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(object : Observer<Boolean> {
                            override fun onSubscribe(d: Disposable) {}
                            override fun onNext(aBoolean: Boolean) {
                                // Only a true result posts the removal event. The event always
                                // uses the GROUP type, and
                                // onEventMainThread(ConversationRemoveEvent) in this fragment
                                // drops the row by targetId.
                                if (aBoolean) {
                                    EventBus.getDefault().post(
                                        conversation?.targetId?.let {
                                            Event.ConversationRemoveEvent(
                                                Conversation.ConversationType.GROUP,
                                                it
                                            )
                                        }
                                    )
                                }
                            }

                            // Any exception thrown inside the map step reaches this handler and is
                            // shown as a toast.
                            override fun onError(e: Throwable) {
                                ToastUtils.alert(activity, e.message)
                            }
                            override fun onComplete() {}
                        })
                }
            })
            .build()
        menuDialog.addMenu(menu)
        menuDialog.addMenu(menu1)
        menuDialog.show()
    }

    /**
     * Reloads the list and the message count each time the fragment comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * A failure in returnMessageCount is caught so it cannot interrupt after the list refresh has
     * run.
     */
    // The view model's refresh hands the conversations back here.
    override fun refreshComplete(list: List<Conversation>?) {
        conversationListViewModel?.adapter?.setDataList(list)
    }

    /**
     * A failed refresh is ignored, so the adapter keeps its previous list.
     */
    override fun refreshFail(msg: String?) {}

    override fun onLongClick(t: Conversation) {
        showMenu(t)
    }

    /**
     * Called from onResume and from the pull-to-refresh success path. Unlike the EventBus
     * handlers, it also updates the message count.
     */
    internal fun refresh() {
        conversationListViewModel?.refresh()
        try {
            Im.getInstance().returnMessageCount()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setClickListener() {
        // The back button is made invisible in initView, but if it is shown again it finishes the
        // host activity.
        backButton?.setOnClickListener {
            requireActivity().finish()
        }
        add?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Drop-down menu anchored under the add icon. Each entry starts its activity with
                // an empty Bundle.
                val menuDialog = MenuDialog(requireActivity())
                menuDialog.addMenu(0, "创建群组", object : MenuCommand {
                    override fun onClick() {
                        IntentUtils.startActivity(
                            activity, Bundle(),
                            CreateGroupActivity::class.java
                        )
                    }
                })
                menuDialog.addMenu(0, "加入群组", object : MenuCommand {
                    override fun onClick() {
                        IntentUtils.startActivity(
                            activity, Bundle(),
                            SearchAndAddGroupActivity::class.java
                        )
                    }
                })
                menuDialog.showAsDropDown(add, 0, 0)
            }
        })
        search?.setOnClickListener {
            // A null imActivityManager makes the !! throw, which the catch prints and ignores, so
            // a tap then does nothing.
            try {
                Im.getInstance()
                    .imActivityManager!!
                    .openScan(activity)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // A tap on the empty view does something only when corpId is "0": it asks the view model
        // to join the public group.
        view?.findViewById<LinearLayout>(R.id.emptyView)?.setOnClickListener {
            val preference = Im.getInstance().preference!!
            if ("0".equals(preference.corpId, ignoreCase = true)) {
                conversationListViewModel?.joinPublicGroup()
            }
        }
    }

    /**
     * Each handler from here to onSendMessageSuccess reloads the whole list on the main thread,
     * whatever the event carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageEvent(event: Event.OnReceiveMessageEvent) {
        conversationListViewModel?.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessage(event: Event.ConversationTopEvent) {
        conversationListViewModel?.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncRemoteHistoryMessagesSuccess(event: Event.SyncRemoteHistoryMessagesSuccess) {
        conversationListViewModel?.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupInfo(event: Event.NotificationGroupInfoEvent) {
        conversationListViewModel?.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuitGroup(event: Event.QuitGroupEvent) {
        conversationListViewModel?.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDissolveGroup(event: Event.DissolveGroupEvent) {
        conversationListViewModel?.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendMessageSuccess(event: Event.OnMessageSendSuccess) {
        conversationListViewModel?.refresh()
    }

    /**
     * A changed conversation is updated in place instead of reloading the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: Event.ConversationChange) {
        val conversation = event.conversation
        conversationListViewModel?.updateConversation(conversation)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(conversationRemoveEvent: Event.ConversationRemoveEvent) {
        conversationListViewModel?.removeConversation(conversationRemoveEvent.targetId)
    }

    /**
     * Called directly from initView with the client's current status, and also invoked by EventBus
     * when a status object is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConnectStatus(connectionStatus: RongIMClient.ConnectionStatusListener.ConnectionStatus?) {
        when (connectionStatus) {
            RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED -> {
                // Every CONNECTED status requests server data again, so a reconnect also reloads
                // from the server.
                conversationListViewModel?.requestServerData()
                title?.text = "群组列表"
            }
            RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING -> {
                title?.text = "连接中"
            }
            // These three failure states share one "not connected" title.
            RongIMClient.ConnectionStatusListener.ConnectionStatus.UNCONNECTED, RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE, RongIMClient.ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT -> {
                title?.text = "群组列表(未连接)"
            }
            // Being kicked by another client sets the same title and opens the kick screen.
            // Failures to open it are printed and ignored.
            RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT -> {
                title?.text = "群组列表(未连接)"
                try {
                    Im.getInstance()
                        .imActivityManager!!
                        .openKick(activity)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> {}
        }
    }
}
