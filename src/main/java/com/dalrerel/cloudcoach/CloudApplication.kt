/*
 * Sets up process-wide state for the app and offers app-wide session helpers. onCreate stores the
 * singleton and does light startup work: utilities, the default list refresh header and footer,
 * and the analytics pre-init. init() must be called separately to create storage folders, set up
 * analytics and social sharing, and point HttpUtils at the saved or default base URL.
 * regMessageCallBack connects the IM callbacks, which turn unread counts and consult ids into
 * EventBus events and a launcher badge. gotoLogin, relogin and logout form the sign-out path: a
 * toast, a quit broadcast, cleared stored session data, then LoginActivity.
 */
package com.dalrerel.cloudcoach

import android.content.Context
import android.text.TextUtils

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.dalrerel.cloudcoach.comm.api.NetModule
import com.dalrerel.cloudcoach.comm.model.BuyAccountModel
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.HttpUtils
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.api.CallBack
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.login.activity.LoginActivity
import com.dalrerel.cloudcoach.utils.PathUtils
import com.dalrerel.cloudcoach.utils.Preference
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.tauth.Tencent
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild
import com.umeng.socialize.PlatformConfig

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

import java.io.File

import me.leolin.shortcutbadger.ShortcutBadger

import org.greenrobot.eventbus.EventBus

class CloudApplication : MultiDexApplication() {

    /**
     * attachBaseContext runs before onCreate, so MultiDex is installed before any startup code
     * loads classes.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so getInstance(), which the callbacks below rely on, returns this object;
        // reading the lateinit field before this line throws.
        instance = this
        //提前初始化
        Utils.init(this)
        //列表的下拉刷新头与上拉加载尾，autoRefresh()等待它们
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
        // Only pre-initializes analytics; the full UMConfigure.init happens in initShare once
        // init() is called.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "umeng")//预初始化
        instance = this
    }

    /**
     * Not called from onCreate, so the caller chooses when it runs; folders first, then sharing
     * and analytics, then the HTTP base URL.
     */
    fun init() {//各种初始化
        Utils.init(this)//初始化第三方库
        initPath()//初始化路径
        initShare()//初始化分享

        MobclickAgent.setScenarioType(UMSLEnvelopeBuild.mContext, MobclickAgent.EScenarioType.E_UM_NORMAL)//设置友盟统计
        var to_urlgw = Preference.getInstance(this).to_urlgw
        val is_ydlp = Preference.getInstance(this).is_ydlp

        // An empty or null saved to_urlgw falls back to NetModule.HTTP_URL; any other saved value
        // replaces the default.
        val url = if (TextUtils.isEmpty(to_urlgw)) NetModule.HTTP_URL else to_urlgw
        HttpUtils.getInstance().setUrl(url)
        HttpUtils.getInstance().set_ydlp(is_ydlp)


    }

    /**
     * Each folder, with any missing parents, is created only when absent, so calling this again
     * does no harm.
     */
    private fun initPath() {        //图片路径是否存在，不存在则创建
        val imgFile = File(PathUtils.IMG_PATH)
        if (!imgFile.exists()) {
            imgFile.mkdirs()
        }
        //日志路径是否存在，不存在则创建
        val logFile = File(PathUtils.LOG_path)
        if (!logFile.exists()) {
            logFile.mkdirs()
        }
        //下载路径是否存在，不存在则创建
        val downloadFile = File(PathUtils.DOWNLOAD_PATH)
        if (!downloadFile.exists()) {
            downloadFile.mkdirs()
        }

        val audioFile = File(PathUtils.AUDIO_PATH)
        if (!audioFile.exists()) {
            audioFile.mkdirs()
        }

    }

    /**
     * Turns on the Tencent permission flag, runs the full analytics init with logging off, and
     * registers the WeChat, Weibo (with its redirect URL) and QQ credentials.
     */
    private fun initShare() {

        Tencent.setIsPermissionGranted(true)
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "")  //友盟统计分享
        UMConfigure.setLogEnabled(false)
        MobclickAgent.setScenarioType(UMSLEnvelopeBuild.mContext, MobclickAgent.EScenarioType.E_UM_NORMAL)
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET") //微信登录分享
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com") //微博登录分享
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")

    }

    /**
     * The unread count arrives untyped and is read with toString().toInt(); for example 3 sets the
     * badge to 3 and posts OnNewMessage(3). Negative counts are ignored, and a non-numeric value
     * throws NumberFormatException.
     */
    class ImNewMessageCallBack : CallBack<Any?> {
        override fun onSuccess(data: Any?) {
            val newCount = data.toString().toInt()
            if (newCount >= 0) {
                //新消息 ,更新显示界面
                ShortcutBadger.applyCount(getInstance(), newCount) //桌面显示未读消息数
                EventBus.getDefault().post(Event.OnNewMessage(newCount))
            }
        }

        override fun onFail(message: String?) {
            Log.d("*****", message)

        }
    }

    /**
     * Forwards each received consult id to EventBus subscribers as OnReceiverConsultId.
     */
    class ConsultMessageCallBack : CallBack<String> {
        override fun onSuccess(data: String) {
            EventBus.getDefault().post(Event.OnReceiverConsultId(data ?: ""))
        }

        override fun onFail(message: String?) {
            Log.d("*****", message)
        }
    }

    /**
     * Registers the two callback objects held in the companion, so every call hands Im the same
     * instances.
     */
    fun regMessageCallBack() {
        //消息回调
        Im.getInstance().setOnNewMessageCallBack(imNewMessageCallBack)
        Im.getInstance().setOnReceiverConsultMessageCallBack(consultMessageCallBack)
    }


    /**
     * Clears the badge, token, to_url and the frist_noti counter, and empties the HttpUtils URL.
     * The IM logout is caught so a failure there does not stop the caller, such as relogin.
     */
    fun logout() {
        //清除缓存的数据
        ShortcutBadger.removeCount(this)
        Preference.getInstance(this).accessToken = ""
        Preference.getInstance(this).to_url = ""
        Preference.getInstance(this).frist_noti = 0
        HttpUtils.getInstance().setUrl("")
        //退出聊天
        try {
            Im.getInstance().logout()//退出聊天
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * just(1) emits once on the main thread: _onNext shows msg as a toast, then onComplete runs
     * relogin.
     */
    fun gotoLogin(msg: String?) {

        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : RxSubscriber<Int>() {
                    override fun _onNext(t: Int?) {
                        ToastUtils.alert(getInstance(), msg)
                    }

                    override fun onComplete() {
                        relogin()
                    }

                    override fun _onError(msg: String?) {

                    }
                })
    }

    /**
     * QuitApp is posted before the state is cleared and before LoginActivity is started, so
     * subscribers hear about the quit first.
     */
    fun relogin() {
        EventBus.getDefault().post(Event.QuitApp())
        getInstance().logout()
        ActivityUtils.startActivity(LoginActivity::class.java)
    }

    /**
     * Sends data through JSON to get a list of BuyAccountModel, then posts it with msg so a
     * buy-account dialog can be shown.
     */
    fun buyAccount(data: Any?, msg: String?) {
        val buy = JSONExtension.parseArray(JSONExtension.toJSONString(data), BuyAccountModel::class.java)
        EventBus.getDefault().post(Event.OnBuyAccountDialog(buy as ArrayList<BuyAccountModel>, msg))
    }



    companion object {

        /**
         * Set in onCreate; getInstance() throws if it is called before then.
         */
        private lateinit var instance: CloudApplication

        private val imNewMessageCallBack = CloudApplication.ImNewMessageCallBack()//新的消息回调
        private val consultMessageCallBack = CloudApplication.ConsultMessageCallBack()//咨询消息回调

        fun getInstance(): CloudApplication {
            return instance
        }
    }
}
