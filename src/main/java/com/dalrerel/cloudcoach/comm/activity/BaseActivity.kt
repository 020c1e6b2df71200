/*
 * Base for the app's activities. onCreate runs in a fixed order: it registers on EventBus, sets
 * the layout from getLayoutId, removes fragments the manager already holds, applies the immersive
 * status bar, calls the subclass's initView and then runs the permission check. The registration
 * is undone in onDestroy, and a QuitApp event finishes every registered instance. Fragment helpers
 * commit while allowing state loss, and showFragment tracks one visible fragment in currFragment.
 * Analytics sessions follow onResume and onPause.
 */
package com.dalrerel.cloudcoach.comm.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

import com.dalrerel.cloudcoach.comm.interface_.InterfaceAuth
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.manager.AuthManager
import com.dalrerel.cloudcoach.utils.StatusBarUtil
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity:RxAppCompatActivity(), BaseView,Loading,InterfaceAuth {

    /**
     * The fragment showFragment last made visible; it is hidden on the next call.
     */
    var currFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registration finds onReceiverQuit, so each subclass has at least one subscriber method
        // even if it declares none.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Runs before initView, so fragments the manager already holds (for example after
        // recreation) are gone before the subclass adds its own.
        removeLastFragment()
        StatusBarUtil.immersive(this);
        // Called after setContentView so the subclass can reach its views.
        initView(savedInstanceState)

        //权限检测
        handleAuth()

    }


    /**
     * A null fragment fails on the non-null assertion; here the exception is caught and only
     * printed.
     */
    fun replaceFragment(ids:Int, mFromFragment: Fragment?) {
        try {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(ids, mFromFragment!!).commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun removeFragment(fragment: Fragment) {
        try {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.remove(fragment).commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The fragment is added hidden and must be shown later through showFragment or
     * normalShowFragment; unlike replaceFragment, errors are not caught.
     */
    fun addFragment(ids: Int, mFromFragment: Fragment?, tag: String) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(ids, mFromFragment!!,tag).hide(mFromFragment).commitAllowingStateLoss()
    }

    protected fun normalShowFragment(mFromFragment: Fragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.show(mFromFragment!!)
        transaction.commitAllowingStateLoss()
    }

    protected fun normalHideFragment(mFromFragment: Fragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.hide(mFromFragment!!)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Only currFragment is hidden; other fragments added and shown through the normal helpers stay
     * as they are.
     */
    protected fun showFragment(mFromFragment: Fragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        if(currFragment!= null) {
            transaction.hide(currFragment!!)
        }
        transaction.show(mFromFragment!!)
        transaction.commitAllowingStateLoss()
        this.currFragment = mFromFragment
    }

    private fun removeLastFragment() {
        Log.d("************","removeLastFragment")
        val list = supportFragmentManager.fragments
        if (list.size > 0) {
            val transaction = supportFragmentManager.beginTransaction()

            for (i in list.indices.reversed()) {
                Log.d("******************","remove i" + list[i].javaClass)

                transaction.remove(list[i])
            }
            transaction.commit()
        }
    }

    abstract fun getLayoutId():Int

    abstract fun initView(savedInstanceState: Bundle?)

    override fun onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy()
    }

    /**
     * Passes the concrete subclass and the window's root view to AuthManager.
     */
    override fun handleAuth() {
        AuthManager.getInstance().handleAuth(this.javaClass, getActivity().window.decorView)
    }

    override fun startLoad() {

    }

    fun getActivity(): Activity {
        return this
    }

    /**
     * JvmName keeps this property's getter from clashing with getActivity() on the JVM.
     */
    val activity: Activity @JvmName("activityValue") get() = this

    /**
     * Runs on the main thread, so finish is called there whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverQuit(event: Event.QuitApp) {
        finish()
    }

    override fun finish() {
        super.finish()
        // Every finish, including the one from QuitApp, closes without an exit animation.
        overridePendingTransition(0, 0)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    protected fun hideInputNew() {
        // Without a focused view there is no window token, so nothing is done.
        if (currentFocus != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
