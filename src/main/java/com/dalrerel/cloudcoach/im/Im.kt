/*
 * Offers a single process-wide entry point to an instant-messaging client that lives inside the
 * bound ImService. The bound service is cached in a companion field. init binds it asynchronously
 * and then initialises its client with a token. Almost every other member reaches the client
 * through a private lookup that binds on demand and, off the main thread, blocks until the service
 * arrives. When no service is cached, that lookup requires mCtx, so init or the callback form of
 * getImService must run first.
 */
package com.dalrerel.cloudcoach.im

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import com.path.android.jobqueue.JobManager
import com.dalrerel.cloudcoach.im.api.CallBack
import com.dalrerel.cloudcoach.im.api.RetrofitModule
import com.dalrerel.cloudcoach.im.manager.DataBaseManager
import com.dalrerel.cloudcoach.im.manager.ImActivityManager
import com.dalrerel.cloudcoach.im.service.ImService
import com.dalrerel.cloudcoach.im.sync.PullData
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.Preference
import com.dalrerel.cloudcoach.im.utils.ToastUtils

class Im private constructor() {
    /**
     * Set by init and by the callback form of getImService; destroyNet and the blocking lookup
     * read it to reach the client or bind the service.
     */
    var mCtx: Context? = null
    public var isNeedShowNotify:Boolean = true

    /**
     * The JvmName keeps this from clashing on the JVM with the setter generated for the
     * isNeedShowNotify property, which has the same signature.
     */
    @JvmName("needShowNotify")
    fun setNeedShowNotify(needShowNotify: Boolean) {
        isNeedShowNotify = needShowNotify
    }

    /**
     * The JVM initialises an enum class once, on first access to INSTANCE, so Im() is constructed
     * exactly once and without races.
     */
    private enum class Singleton {
        INSTANCE;

        val instance: Im

        init {
            Log.d("****", "im init")
            instance = Im()
        }
    }

    companion object {
        /**
         * Nothing here clears this after onServiceDisconnected, so later calls keep getting the
         * first bound service.
         */
        private var imService: ImService? = null

        val instance: Im
            get() = Singleton.INSTANCE.instance

        /**
         * Renamed for Java callers because the companion property instance already generates a
         * getInstance getter.
         */
        @JvmName("obtainInstance")
        fun getInstance(): Im = instance
    }

    /**
     * Does nothing until a context has been stored.
     */
    fun destroyNet() {
        if (mCtx != null) {
            ImClient.getInstance(mCtx!!).destroyNet()
        }
    }

    /**
     * A cached service is delivered synchronously. Otherwise the service is bound through the
     * application context, and the callback fires when the connection is delivered. Each uncached
     * call adds another binding.
     */
    fun getImService(context: Context, callBack: CallBack<ImService>) {
        if (imService != null) {
            callBack.onSuccess(imService!!)
            return
        }
        val intent = Intent()
        intent.setClass(context, ImService::class.java)
        mCtx = context
        mCtx?.applicationContext?.bindService(intent, object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                Log.d("****", "绑定服务成功")
                // The cast requires ImService's onBind to return an ImService.MyBinder.
                imService = (service as ImService.MyBinder).service
                callBack.onSuccess(imService!!)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                // The disconnect is reported through the caller's callback, but the cached service
                // is kept.
                callBack.onFail("启动服务失败")
            }
        }, Context.BIND_AUTO_CREATE)
    }

    /**
     * Lets code that already holds the service, such as the service itself, fill the cache without
     * binding.
     */
    fun setImService(imService: ImService) {
        Companion.imService = imService
    }

    /**
     * Binds without a callback and returns whatever is cached. It throws on mCtx!! if neither a
     * service nor a context is present.
     */
    private fun getImService():ImService? {
        if (imService != null) {
            return imService
        }
        val intent = Intent()
        intent.setClass(mCtx!!, ImService::class.java)
        mCtx?.applicationContext?.bindService(intent, object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                imService = (service as ImService.MyBinder).service
                Log.d("***********","onServiceConnected")
            }

            override fun onServiceDisconnected(name: ComponentName) {}
        }, Context.BIND_AUTO_CREATE)
        // The connection callback is delivered on the main thread, so waiting there cannot succeed.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return imService
        }
        // 等待服务绑定完成，最多等待5秒
        val waitTime: Long = 5000;
        // The loop breaks only once the elapsed time exceeds 5000 ms, checking every 500 ms. A
        // service that never binds therefore yields null after 11 sleeps, about 5.5 s.
        val startTime = System.currentTimeMillis()
        while (imService == null) {
            if (System.currentTimeMillis() - startTime > waitTime) {
                break
            }
            try {
                Thread.sleep(500) // 每500毫秒判断一次是否绑定成功
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        return imService // 返回绑定的服务，或者超时后的null
    }

    fun refresh(callBack: CallBack<String?>) {
        getImClient()?.refresh(callBack)
    }

    /**
     * Opens the dialer with the number filled in; it does not place the call. NEW_TASK lets a
     * non-Activity context start it.
     */
    fun call(context: Context, phoneNumber: String) {
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.alert(context, "电话号码为空")
            return
        }
        val intent =
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    fun destroy() {
        getImClient()?.destroy()
    }

    fun logout() {
        getImClient()?.logout()
    }

    fun setOnReceiverConsultMessageCallBack(value:CallBack<String>){
        getImService()?.imClient?.setOnReceiverConsultCallBack(value)
    }

    fun setOnNewMessageCallBack(callBack: CallBack<Any?>) {
        getImClient()?.setOnNewMessageCallBack(callBack)
    }

    fun setMyRedCount(count: String) {
        getImClient()?.setMyRedCount(count)
    }

    /**
     * Every delegating member below goes through the blocking lookup, so the first call off the
     * main thread may wait up to 5 s; it silently does nothing or yields null if the service is
     * still unbound.
     */
    internal fun getImClient():ImClient?{
        return getImService()?.imClient
    }

    /**
     * Null, not false, whenever the service or its client is unavailable.
     */
    val isInitApp:Boolean?
        get() = getImService()?.imClient?.isInitApp
    val pullData: PullData?
        get() = getImService()?.imClient?.pullData

    /**
     * A null value is ignored and leaves the client's flag unchanged.
     */
    fun setInitApp(value: Boolean?) {
        value?.let { getImService()?.imClient?.setIsInitApp(it) }
    }

    val dataBaseManager: DataBaseManager?
        get() = getImService()?.imClient?.dataBaseManager

    /**
     * This JvmName and the similar ones below avoid clashing with the getter each property already
     * generates under the get name.
     */
    @JvmName("dataBaseManagerOf")
    fun getDataBaseManager() = dataBaseManager

    val userCache: UserCache?
        get() = getImService()?.imClient?.userCache

    @JvmName("userCacheOf")
    fun getUserCache() = userCache

    val preference: Preference?
        get() = getImService()?.imClient?.preference

    @JvmName("preferenceOf")
    fun getPreference() = preference

    val activity: Activity?
        get() = getImService()?.imClient?.activity

    val imActivityManager: ImActivityManager?
        get() = getImService()?.imClient?.imActivityManager

    fun cancelSync() {
        getImService()?.imClient?.cancelSync()
    }

    fun startSyncData() {
        getImService()?.imClient?.startSyncData()
    }

    val syncManager: JobManager?
        get() = getImService()?.imClient?.syncManager

    fun returnMessageCount() {
        getImService()?.imClient?.returnMessageCount()
    }

    fun gotoConversation(context: Context, groupId: String) {
        getImService()?.imClient?.gotoConversation(
            context,
            groupId
        )
    }

    fun openPrivateConversation(context: Context, imUserId: String, name: String) {
        getImService()?.imClient?.openPrivateConversation(
            context,
            imUserId,
            name
        )
    }


    fun openThemeConversation(context: Context, groupId: String?, groupName: String?) {
        getImService()?.imClient?.openThemeConversation(
            context,
            groupId,
            groupName
        )
    }

    fun openGroupConversation(context: Context, groupId: String?, groupName: String?) {
        getImService()?.imClient?.openGroupConversation(
            context,
            groupId,
            groupName
        )
    }

    /**
     * The context is stored before binding so the blocking lookup can bind later. The token
     * reaches the client only after the connection arrives. Bind failures go to callBack.onFail,
     * while success is reported by the client's own init.
     */
    fun init(context: Context, token: String, callBack: CallBack<Any?>) {
        mCtx = context
        getImService(context, object : CallBack<ImService> {
            override fun onSuccess(data: ImService) {
                if (data != null) {
                    data.imClient?.init(context, token, callBack)
                }
            }

            override fun onFail(message: String?) {
                callBack.onFail(message)
            }
        })
    }

    /**
     * Null until the service is bound and exposes a client.
     */
    val retrofitModule: RetrofitModule?
        get() = getImService()?.imClient?.retrofitModule

    @JvmName("retrofitModuleOf")
    fun getRetrofitModule() = retrofitModule
}
