/*
 * Picks the first screen after launch. Until the stored agreement flag is "1", it shows a protocol
 * dialog. Otherwise it waits 500 ms, runs application setup and routes by whether an access token
 * is stored. enterApp is reached either directly from initView or later through an
 * Event.ContinueApp delivered on the main thread.
 */
package com.dalrerel.cloudcoach.home.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.CloudApplication
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.login.activity.LoginActivity
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.widget.PermissionProtocolDialog
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.ch_splash_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("*******************", "aaa")
        super.onCreate(savedInstanceState)
        // When the task already holds other activities and this instance came from a launcher MAIN
        // intent, it finishes so the existing stack is resumed rather than a second start flow
        // running over it.
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        val agree = Preference(this).get("permission_value")
        Log.d("**************", "agree:$agree")
        // Any value other than "1", including null when the key was never stored, counts as not
        // yet agreed, and the dialog is posted 200 ms later instead of shown at once.
        if ("1" != agree) {
            Handler().postDelayed({
                showProtocol()
            }, 200)
        } else {
            enterApp()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverContinue(event: Event.ContinueApp) {
        enterApp()
    }

    private fun showProtocol() {
        var permissionSheet = PermissionProtocolDialog(this)
        permissionSheet.show()
    }


    private fun enterApp() {
        RxHelper.handleObservable(
            Observable.timer(
                500,
                TimeUnit.MILLISECONDS
            ),
            this
        )
            ?.flatMap { Observable.just(init()) }
            ?.subscribe(object : RxSubscriber<Boolean?>() {
                override fun _onNext(result: Boolean?) {
                    if (result == true) {
                        // Only the login branch finishes this activity here; the main branch
                        // leaves closing it to AppManager.startMain or to later code.
                        AppManager.startMain(activity)
                    } else {
                        ActivityUtils.startActivity(LoginActivity::class.java)
                        finish()
                    }
                }

                override fun _onError(message: String?) {
                    ToastUtils.alert(activity, message)
                }
            })
    }

    private fun init(): Boolean {
        // 有 accessToken 即视为已登录
        val accessToken = Preference.getInstance(activity).accessToken
        CloudApplication.getInstance().init()
        return !TextUtils.isEmpty(accessToken)
    }
}
