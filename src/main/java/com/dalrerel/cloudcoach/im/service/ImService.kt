/*
 * Runs the RongCloud IM connection as an Android Service. onCreate stores the shared ImClient in
 * the companion object and registers this service with ImClient and Im; if an IM token is stored,
 * it opens the database and connects. A successful connect registers the message and recall
 * listeners, pulls remote history for the system conversations and for joined groups, and starts
 * data sync, while connection status changes are posted to EventBus. Incoming messages can start
 * the schedule service, show notifications, fire the consult callback and post EventBus events.
 * onDestroy undoes the setup, and refreshToken reloads the stored user and IM credentials from the
 * server.
 */
package com.dalrerel.cloudcoach.im.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.ImClient
import com.dalrerel.cloudcoach.im.manager.MediaManager
import com.dalrerel.cloudcoach.im.manager.MessageManager
import com.dalrerel.cloudcoach.im.manager.NotifyManager
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.GroupUser
import com.dalrerel.cloudcoach.im.model.ThemeMessageContent
import com.dalrerel.cloudcoach.im.model.User
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.imkit.IMCenter
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.GroupNotificationMessage
import io.rong.message.NotificationMessage
import java.sql.SQLException
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

class ImService : Service() {
    /**
     * Delay in seconds, used with TimeUnit.SECONDS. It is reset to DEFAULT_WAIT_TIME (10) on
     * create and after every successful connect.
     */
    private var waitTime: Long = DEFAULT_WAIT_TIME.toLong()
    private val binder = MyBinder()

    /**
     * Clients cast the IBinder from onBind to this class to reach the running service, which works
     * when they bind from the same process.
     */
    inner class MyBinder : Binder() {
        val service: ImService
            get() = this@ImService
    }

    /** The shared client, also reachable from an instance. */
    var imClient: ImClient?
        get() = Companion.imClient
        set(value) {
            // The value lives in the companion object, so every instance and any static caller
            // share one client.
            Companion.imClient = value
        }

    /**
     * Returns the same shared companion value as the imClient property.
     */
    internal fun getImClient(): ImClient? {
        return imClient
    }

    /**
     * Bound clients get the running instance through MyBinder.service.
     */
    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The Intent is ignored. Because the result is START_STICKY, a killed service is
        // recreated, and onCreate runs again and reconnects if a token is stored.
        return START_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("************", "onCreate")
        imClient = ImClient.getInstance(application)
        getImClient()?.setImService(this)
        Im.getInstance().setImService(this)
        val imToken = imClient?.preference?.imToken
        // The database is opened and the app marked initialised only when an IM token exists.
        // Without one, the service stays idle until connect is called.
        if (!TextUtils.isEmpty(imToken)) {
            getImClient()?.openDb()
            getImClient()?.setIsInitApp(true)
            connect()
        }
        waitTime = DEFAULT_WAIT_TIME.toLong()
        // Forwards every connection status change as an EventBus event, separate from the status
        // posted after each connect attempt.
        RongIM.setConnectionStatusListener { connectionStatus -> EventBus.getDefault().post(connectionStatus) }
    }

    /**
     * Reads the IM token fresh from preference on each call, so a token written by refreshToken is
     * picked up. No result is reported back to the caller.
     */
    fun connect() {
        val imToken = imClient?.preference?.imToken
        val token = imClient?.preference?.accessToken
        Log.d("*******************", "\u8fde\u63a5\u878d\u4e91$token")
        connectIm(imToken, null)
    }

    /**
     * Same as connect(), but the caller's callback receives the success user id or the error code.
     */
    fun connect(connectCallback: RongIMClient.ConnectCallback) {
        val imToken = imClient?.preference?.imToken
        val token = imClient?.preference?.accessToken
        Log.d("*******************", "\u8fde\u63a5\u878d\u4e91$token")
        connectIm(imToken, connectCallback)
    }

    private fun reConnect() {
        Observable.just(1)
                .delay(waitTime, TimeUnit.SECONDS)
                .flatMap { s -> refreshToken(this) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(s: String) {}
                    override fun onError(e: Throwable) {}
                    override fun onComplete() {
                        waitTime *= 2
                        if (waitTime > 10 * 60) {
                            waitTime = DEFAULT_WAIT_TIME.toLong()
                        }
                        connect()
                    }
                })
    }

    private fun connectIm(imToken: String?, connectCallback: RongIMClient.ConnectCallback?) {
        // A null or empty token returns at once, and the caller's callback is never invoked in
        // that case.
        if (TextUtils.isEmpty(imToken)) {
            return
        }
        Log.d("*******", "连接融云")
        RongIM.connect(imToken, object : RongIMClient.ConnectCallback() {
            // Order on success: reset waitTime, attach listeners, fetch history, refresh the
            // message count, post the status and start data sync. The caller's callback runs last.
            override fun onSuccess(s: String) {
                Log.d("*******", "连接成功")
                waitTime = DEFAULT_WAIT_TIME.toLong()
                startReceive()
                syncGroupMessage()
                getImClient()?.returnMessageCount()
                EventBus.getDefault().post(RongIMClient.getInstance().currentConnectionStatus)
                getImClient()?.startSyncData()
                connectCallback?.onSuccess(s)
            }

            override fun onDatabaseOpened(databaseOpenStatus: RongIMClient.DatabaseOpenStatus) {}
            // Posts the current status and passes the error code to the caller. No retry is
            // scheduled here.
            override fun onError(errorCode: RongIMClient.ConnectionErrorCode) {
                Log.d("*******", "连接失败")
                EventBus.getDefault().post(RongIMClient.getInstance().currentConnectionStatus)
                connectCallback?.onError(errorCode)
            }
        })
    }

    /**
     * Kept as one field so that startReceive and onDestroy can remove this exact instance. Null
     * messages are skipped, and true is returned for every message.
     */
    private val receiveMessageListener = object : RongIMClient.OnReceiveMessageWrapperListener() {
        override fun onReceived(message: Message?, left: Int, hasPackage: Boolean, offline: Boolean): Boolean {
            if (message != null) {
                onReceivedMessage(message, left)
            }
            return true
        }
    }

    private fun startReceive() {
        // onSuccess runs after each connect, so removing the listener before adding it keeps a
        // single registration.
        IMCenter.getInstance().removeOnReceiveMessageListener(receiveMessageListener)
        IMCenter.getInstance().addOnReceiveMessageListener(receiveMessageListener)

        // Each recall is posted as a MessageRecallEvent carrying the recalled message id and the
        // recall notification.
        RongIMClient.setOnRecallMessageListener { message, recallNotificationMessage ->
            EventBus.getDefault().post(Event.MessageRecallEvent(message.messageId, recallNotificationMessage, true))
            false
        }
    }

    private fun onReceivedMessage(message: Message, left: Int) {
        Log.d("*****************", "receiveMessage")
        // Refreshes the message count for every received message before any type-specific
        // handling.
        imClient?.returnMessageCount()
        // A SYSTEM message from sender "systemScheduleMessage" starts the SYNC_SCHEDULE service.
        // setPackage limits the explicit intent to this app's package.
        if (message.conversationType == Conversation.ConversationType.SYSTEM && message.senderUserId == "systemScheduleMessage") {
            //notify schedule
            val intent = Intent()
            intent.action = "com.dalrerel.cloudcoach.SYNC_SCHEDULE"
            intent.setPackage(packageName)
            startService(intent)
        }
        // Messages from sender "system2" always get a consult notification. All other messages get
        // a push notification only when Im reports isNeedShowNotify. Exceptions are swallowed so
        // the later steps still run.
        if (message.conversationType == Conversation.ConversationType.SYSTEM && message.senderUserId == "system2") {
            try {
                val pushContent = MessageManager.getPushContent(message.targetId, message)
                NotifyManager.showConsultNotify(this, message, pushContent)
            } catch (e: Exception) {
            }
        } else {
            if (Im.getInstance().isNeedShowNotify) {
                try {
                    val pushContent = MessageManager.getPushContent(message.targetId, message)
                    NotifyManager.showPushNotify(this, message, pushContent)
                } catch (e: Exception) {
                }
            }
        }
        //start sync message
        if (message.conversationType == Conversation.ConversationType.SYSTEM && message.targetId == "system2") {
            getImClient()?.startSyncData()
            val consultId = MessageManager.messageParseConsultId(message)
            if (!TextUtils.isEmpty(consultId)) {
                getImClient()?.onReceiverConsultCallBack?.onSuccess(consultId!!)
            }
        }
        // Every message is posted with its left count, whatever its type.
        EventBus.getDefault().post(Event.OnReceiveMessageEvent(message, left))
        // Group notifications, generic notifications and ThemeMessageContent each trigger data
        // sync. A "system2" message of one of these types starts sync twice.
        if (message.content is GroupNotificationMessage) {
            getImClient()?.startSyncData()
        } else if (message.content is NotificationMessage) {
            getImClient()?.startSyncData()
        } else if (message.content is ThemeMessageContent) {
            getImClient()?.startSyncData()
        }
    }

    /**
     * Detaches the receive listener before disconnecting, then releases media and destroys the
     * shared client.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d("***********************", "service stop")
        IMCenter.getInstance().removeOnReceiveMessageListener(receiveMessageListener)
        disConnectIM()
        MediaManager.getInstance(this).release()
        getImClient()?.destroy()
    }

    private fun disConnectIM() {
        // Disconnects only when currently CONNECTED, but logout is always called.
        if (RongIM.getInstance().currentConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) RongIM.getInstance().disconnect()
        RongIM.getInstance().logout()
    }

    /**
     * 判断筛选
     */
    private fun refreshIsJoin(str_group: List<Group>?) {
        // A null list is left untouched. Otherwise each group gets is_join 1 if its groupid is a
        // key of the joined-group map, else 0.
        if (str_group != null) {
            val map = queryMyJoinGroup()
            for (g in str_group) {
                if (map != null && map.containsKey(g.groupid)) { //这里的意思是判断筛选出来的组群id是否存在于我们本地数据库里。
                    g.is_join = 1
                } else {
                    g.is_join = 0
                }
            }
        }
    }

    /**
     * 我加入的组群
     */
    private fun queryMyJoinGroup(): HashMap<String, String> {
        val userid = imClient?.preference?.userId
        val map = HashMap<String, String>()
        // Selects the GroupUser rows whose userid column equals the stored userId. The map stores
        // the group id as both key and value and serves as a lookup set.
        val results = imClient?.dataBaseManager!!.getDao(GroupUser::class.java).queryBuilder().where().eq("userid", userid).query()
        for (o in results) {
            if (o is GroupUser) {
                val g = o
                map["" + g.groupid] = "" + g.groupid
            }
        }
        return map
    }

    /**
     * Requests up to 20 remote messages sent before now for "system2" and for "system1". A success
     * event is posted only when the result is non-empty, and errors are ignored.
     */
    fun syncGroupMessage() {
        RongIM.getInstance()
                .getRemoteHistoryMessages(Conversation.ConversationType.SYSTEM,
                        "system2", System.currentTimeMillis(), 20, object : RongIMClient.ResultCallback<List<Message?>?>() {
                    override fun onSuccess(messages: List<Message?>?) {
                        if (messages != null && messages.size > 0) {
                            EventBus.getDefault().post(Event.SyncRemoteHistoryMessagesSuccess("system2"))
                        }
                    }

                    override fun onError(e: RongIMClient.ErrorCode) {}
                })
        RongIM.getInstance()
                .getRemoteHistoryMessages(Conversation.ConversationType.SYSTEM,
                        "system1", System.currentTimeMillis(), 20, object : RongIMClient.ResultCallback<List<Message?>?>() {
                    override fun onSuccess(messages: List<Message?>?) {
                        if (messages != null && messages.size > 0) {
                            EventBus.getDefault().post(Event.SyncRemoteHistoryMessagesSuccess("system1"))
                        }
                    }

                    override fun onError(e: RongIMClient.ErrorCode) {}
                })
        // The flatMap runs on the new thread chosen by subscribeOn, so the Group table is read off
        // the main thread. onNext is delivered on the main thread.
        Observable.just(1)
                .flatMap { i ->
                    try {
                        val results = getImClient()?.dataBaseManager!!.getDao(Group::class.java).queryForAll()
                        val list = ArrayList<Group>()
                        for (o in results) {
                            if (o is Group) {
                                list.add(o)
                            }
                        }
                        // Marks each stored group as joined or not. Only groups with is_join 1 are
                        // synced below.
                        refreshIsJoin(list)
                        Observable.fromIterable<Group>(list)
                    } catch (e: SQLException) {
                        e.printStackTrace()
                        // A database failure yields an empty stream, so no per-group sync starts
                        // and onError is not reached.
                        Observable.fromIterable<Group>(ArrayList<Group>())
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Observer<Group> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(group: Group) {
                        if (group.is_join == 1) {
                            syncGroupMessage(group)
                        }
                    }

                    override fun onError(e: Throwable) {
                        Log.d("***********", "\u83b7\u53d6\u5386\u53f2\u6d88\u606f\u5931\u8d25" + e.message)
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * Fetches up to 20 group messages before the group's lastServerTime, or before now when
     * lastServerTime is null.
     */
    fun syncGroupMessage(group: Group?) {
        RongIM.getInstance()
                .getRemoteHistoryMessages(Conversation.ConversationType.GROUP,
                        group?.groupid, group?.lastServerTime ?: System.currentTimeMillis(), 20, object : RongIMClient.ResultCallback<List<Message?>?>() {
                    override fun onSuccess(messages: List<Message?>?) {
                        if (messages != null && messages.size > 0) {
                            // Stores the sentTime of the first returned message as the group's new
                            // lastServerTime and persists it, which becomes the starting point of
                            // the next fetch.
                            group?.lastServerTime = messages[0]!!.sentTime
                            try {
                                getImClient()?.dataBaseManager!!.getDao(Group::class.java).createOrUpdate(group)
                            } catch (e: SQLException) {
                                e.printStackTrace()
                            }
                            EventBus.getDefault().post(group?.groupid?.let { Event.SyncRemoteHistoryMessagesSuccess(it) })
                        }
                    }

                    override fun onError(e: RongIMClient.ErrorCode) {
                        Log.d("***********", "\u83b7\u53d6\u5386\u53f2\u6d88\u606f\u5931\u8d25" + group?.group_name)
                    }
                })
    }

    /**
     * Builds {"app_token": accessToken} and posts it to GET_TOKEN_METHOD. The key is omitted when
     * the access token is null.
     */
    fun refreshToken(context: Context): Observable<String> {
        val json = HashMap<String, String>()
        val token = imClient?.preference?.accessToken
        if (token != null) {
            json["app_token"] = token
        }
        val jsonString: String = JSONExtension.toJSONString(json)
        val disposable = imClient?.retrofitModule?.post(GET_TOKEN_METHOD, jsonString)?.map { (code, msg, data) ->
            try {
                // When code is 1, the user data is re-serialised and parsed into User, and six
                // preference fields are overwritten, including imToken for the next connect. The
                // emitted value is then "".
                if (code == 1) {
                    val userInfo: User = JSONExtension.parseObject(JSONExtension.toJSONString(data), User::class.java)
                    imClient?.preference?.apply {
                        this.userId = "" + userInfo.userid
                        this.userName = "" + userInfo.realname
                        this.userHead = "" + userInfo.avater
                        this.imUserId = "" + userInfo.im_userid
                        this.imToken = "" + userInfo.im_token
                        this.corpId = "" + userInfo.corpid
                    }
                    Log.d("**", "imUserId:" + userInfo.im_userid)
                    return@map ""
                } else {
                    // A non-1 code emits "error:" followed by the server message instead of
                    // failing the stream.
                    return@map "error:$msg"
                }
            } catch (e: Exception) {
                return@map "" + e.message
            }
        }?.onErrorReturn { throwable: Throwable ->
            "" + throwable.message
        }
        // Requires a non-null imClient and retrofitModule, otherwise the !! throws.
        return disposable!!
    }

    companion object {
        private const val GET_TOKEN_METHOD = "tcp.im.get_token"
        /**
         * Number of seconds, because waitTime is used with TimeUnit.SECONDS.
         */
        private val DEFAULT_WAIT_TIME = 10
        /**
         * Backing field for every instance's imClient property.
         */
        var imClient: ImClient? = null
    }
}
