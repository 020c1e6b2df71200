/*
 * Holds the chat session state for the process: stored tokens and user id in Preference, a
 * per-user database, a lazily made sync job queue, and an API client rebuilt when the server
 * address changes. init stores the app token, clearing the user and closing the database when the
 * token differs, runs AppInit, then connects through ImService. setImService must be called before
 * init or refresh, or both fail at once. destroy cancels sync and closes the database; logout also
 * logs out of RongIM and blanks the tokens. The open methods wrap a Conversation in a bundle and
 * start the matching screen.
 */
package com.dalrerel.cloudcoach.im

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.dalrerel.cloudcoach.im.activity.ConversationActivity
import com.dalrerel.cloudcoach.im.activity.PrivateConversationActivity
import com.dalrerel.cloudcoach.im.activity.ThemeConversationActivity
import com.dalrerel.cloudcoach.im.api.CallBack
import com.dalrerel.cloudcoach.im.api.RetrofitModule
import com.dalrerel.cloudcoach.im.job.SyncServerData
import com.dalrerel.cloudcoach.im.manager.DataBaseManager
import com.dalrerel.cloudcoach.im.manager.ImActivityManager
import com.dalrerel.cloudcoach.im.service.ImService
import com.dalrerel.cloudcoach.im.sync.PullData
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.utils.Preference
import com.dalrerel.cloudcoach.im.viewmodel.ConversationListViewModel
import com.path.android.jobqueue.JobManager
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

/**
 * The chat client behind Im: the user's session, local database, sync jobs, unread count and the way into the
 * conversation screens. One per process, held by ImService.
 */
class ImClient private constructor(private val context: Context) {
    val preference: Preference? = Preference(context)
    val pullData: PullData? = PullData(context)
    /**
     * The user cache receives this client while it is still being constructed, and reads its
     * database through it.
     */
    val userCache: UserCache? = UserCache(this)
    val imActivityManager: ImActivityManager? = ImActivityManager()
    /**
     * The built client and the address it was built for; the retrofitModule getter compares
     * against these to decide whether to rebuild.
     */
    private var retrofit: RetrofitModule? = null
    private var retrofitUrl: String? = null

    /** The IM API client for the current server address. */
    val retrofitModule: RetrofitModule?
        @Synchronized get() {
            val url = HttpUtils.getInstance().url
            // Rebuilds on first use, and again whenever HttpUtils reports an address other than
            // the last one. Switching servers therefore takes effect on the next access. The
            // getter is synchronized, so two threads cannot both build at once.
            if (retrofit == null || url != retrofitUrl) {
                retrofitUrl = url
                retrofit = RetrofitModule().provideRetrofit(context)
            }
            return retrofit
        }
    var activity: Activity? = null
    var dataBaseManager: DataBaseManager? = null
        private set
    var syncManager: JobManager? = null
        private set
    var isInitApp: Boolean = false
        private set
    var imService: ImService? = null
        private set
    var onReceiverConsultCallBack: CallBack<String>? = null
        private set
    private var onNewMessageCallBack: CallBack<Any?>? = null

    fun setIsInitApp(initApp: Boolean) {
        isInitApp = initApp
    }

    fun setImService(imService: ImService) {
        this.imService = imService
    }

    fun setOnReceiverConsultCallBack(callBack: CallBack<String>) {
        onReceiverConsultCallBack = callBack
    }

    fun setOnNewMessageCallBack(callBack: CallBack<Any?>) {
        onNewMessageCallBack = callBack
    }

    /** Opens the signed-in user's database. */
    @Synchronized
    fun openDb() {
        // Opens only once: with user id "42" the file is "im_42.db". The same manager stays in use
        // until closeDb runs, so a user switch must close it first, as init does on a new token.
        if (dataBaseManager == null) {
            dataBaseManager = DataBaseManager(context, "im_" + preference?.userId + ".db")
        }
    }

    /**
     * Starts the session of the app token: loads the user (a new token drops the old user), prepares the
     * database and first sync, then connects the chat.
     */
    fun init(context: Context, token: String, callBack: CallBack<Any?>) {
        // The same token keeps the current user and database. A new token stores itself, blanks
        // the user id and closes the database, so the next openDb picks the new user's file.
        if (token != preference?.accessToken) {
            preference?.accessToken = token
            preference?.userId = ""
            closeDb()
        }
        AppInit.initApp(this, object : CallBack<String> {
            override fun onSuccess(data: String) {
                // Set as soon as AppInit succeeds, before the chat connection result is known.
                isInitApp = true
                // When no ImService has been set, the safe call yields null and the elvis branch
                // reports the fixed failure message instead.
                imService?.connect(object : RongIMClient.ConnectCallback() {
                    override fun onSuccess(userId: String) {
                        // Success passes on the chat user id that RongIM connected as.
                        callBack.onSuccess(userId)
                    }

                    override fun onError(errorCode: RongIMClient.ConnectionErrorCode) {
                        // A connection error reaches the caller as the name of its error code.
                        callBack.onFail(errorCode.name)
                    }

                    override fun onDatabaseOpened(code: RongIMClient.DatabaseOpenStatus) {}
                }) ?: callBack.onFail("启动服务失败")
            }

            override fun onFail(message: String?) {
                callBack.onFail(message)
            }
        })
    }

    /** Fetches the user's chat token and info again. */
    @SuppressLint("CheckResult")
    fun refresh(callBack: CallBack<String?>) {
        // Without a service it fails at once, before subscribing.
        val service = imService ?: return callBack.onFail("启动服务失败")
        service.refreshToken(context).subscribe({ s ->
            if (s.isNullOrEmpty()) callBack.onSuccess(s) else callBack.onFail(s)
        }, { e -> callBack.onFail(e.message) })
    }

    fun startSyncData() {
        // The job queue is created once under the name "im_sync"; every call queues another
        // SyncServerData job.
        if (syncManager == null) {
            syncManager = JobManager(context, "im_sync")
        }
        syncManager?.addJobInBackground(SyncServerData())
    }

    fun cancelSync() {
        // Drops the queued jobs; nothing happens if sync never started.
        syncManager?.clear()
    }

    /** Counts the unread messages of all conversations and hands the total to the new-message callback. */
    fun returnMessageCount() {
        RongIMClient.getInstance().getConversationList(object : RongIMClient.ResultCallback<List<Conversation>>() {
            override fun onSuccess(list: List<Conversation>?) {
                // Conversations with 3 and 5 unread give 8; a null list counts as 0. The total is
                // stored before the callback gets it.
                val count = list?.sumOf { it.unreadMessageCount } ?: 0
                preference?.myUnreadCount = count
                onNewMessageCallBack?.onSuccess(count)
            }

            // On error, neither the stored count nor the callback is touched.
            override fun onError(e: RongIMClient.ErrorCode) {}
        })
    }

    fun setMyRedCount(count: String) {
        // "12" stores 12; text that is not a whole number, such as "abc", stores 0.
        preference?.myUnreadCount = count.toIntOrNull() ?: 0
    }

    fun gotoConversation(context: Context, groupId: String) {
        // Hands off to ConversationListViewModel, which opens the group and syncs it.
        ConversationListViewModel(context).gotoConversationAndSync(groupId)
    }

    fun openPrivateConversation(context: Context, imUserId: String, name: String) {
        open(context, Conversation.ConversationType.PRIVATE, imUserId, name, PrivateConversationActivity::class.java)
    }

    fun openThemeConversation(context: Context, groupId: String?, groupName: String?) {
        // Opens the same GROUP conversation type as openGroupConversation, but in the theme
        // screen.
        open(context, Conversation.ConversationType.GROUP, groupId, groupName, ThemeConversationActivity::class.java)
    }

    fun openGroupConversation(context: Context, groupId: String?, groupName: String?) {
        open(context, Conversation.ConversationType.GROUP, groupId, groupName, ConversationActivity::class.java)
    }

    /**
     * The Conversation goes into the bundle as a Parcelable under Constants.CONVERSATION, and the
     * target screen reads it from there.
     */
    private fun open(context: Context, type: Conversation.ConversationType, targetId: String?, title: String?, cls: Class<*>) {
        val bundle = Bundle()
        bundle.putParcelable(Constants.CONVERSATION, Conversation.obtain(type, targetId, title))
        IntentUtils.startActivity(context, bundle, cls)
    }

    /** Disconnects from the chat server, keeping the session. */
    fun destroyNet() {
        // Only the connection is dropped: tokens, database and sync jobs are left as they are.
        RongIM.getInstance().disconnect()
    }

    fun destroy() {
        // Cancels the sync queue, closes the database and clears isInitApp; the stored tokens and
        // the chat login are left alone.
        cancelSync()
        closeDb()
        isInitApp = false
    }

    /** Ends the session: the chat logs out and the stored tokens are dropped. */
    fun logout() {
        // RongIM logs out first, then the app token, chat token and user id are blanked before the
        // local teardown runs.
        RongIM.getInstance().logout()
        preference?.accessToken = ""
        preference?.imToken = ""
        preference?.userId = ""
        destroy()
    }

    private fun closeDb() {
        dataBaseManager?.close()
        // Nulled so that a later openDb opens a fresh manager.
        dataBaseManager = null
    }

    companion object {
        /**
         * Holds the application context only, since getInstance passes applicationContext, so no
         * activity is kept alive through it.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: ImClient? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ImClient {
            // Synchronized, so concurrent first calls still create exactly one client; later calls
            // ignore the context they are given.
            return instance ?: ImClient(context.applicationContext).also { instance = it }
        }
    }
}
