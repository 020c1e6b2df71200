/*
 * Base for the app's fragments. It inflates the layout from getLayoutId, then onViewCreated marks
 * isCreated, runs initView and applies AuthManager's auth handling to the view. Child fragments
 * are managed through childFragmentManager, and showFragment hides the tracked current one before
 * showing another. Becoming visible again calls startLoad, which does nothing by default. EventBus
 * unregistration happens in both onDestroyView and onDestroy.
 */
package com.dalrerel.cloudcoach.comm.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.dalrerel.cloudcoach.comm.interface_.InterfaceAuth
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.manager.AuthManager
import com.trello.rxlifecycle4.components.support.RxFragment
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment: InitViewFragment(), BaseView, Loading, InterfaceAuth {

    /**
     * Last fragment added or shown; showFragment hides it before showing the next.
     */
    private var currFragment: Fragment? = null
    /**
     * Renames the generated getter so it does not clash on the JVM with the isCreated() function
     * below.
     */
    @get:JvmName("isCreatedValue")
    var isCreated = false
    fun isCreated(): Boolean = isCreated
    abstract fun getLayoutId(): Int

    override fun onDestroyView() {
        // Cleared before teardown, so isCreated() is true only between onViewCreated and
        // onDestroyView.
        isCreated = false
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(getLayoutId(), container, false)
    }

    //添加fragment
    fun addFragment(layoutId: Int, fragment: Fragment) {
        currFragment = fragment
        childFragmentManager.beginTransaction().add(layoutId, fragment).commitAllowingStateLoss()
    }

    /**
     * Leaves currFragment unchanged, so a later showFragment still hides the previously tracked
     * fragment.
     */
    fun replaceFragment(layoutId: Int, fragment: Fragment) {
        childFragmentManager.beginTransaction().replace(layoutId, fragment).commitAllowingStateLoss()
    }

    protected fun normalShowFragment(fragment: Fragment) {
        val transaction = childFragmentManager.beginTransaction()
        transaction.show(fragment)
        transaction.commitAllowingStateLoss()
    }

    //显示fragment
    protected fun showFragment(fragment: Fragment) {
        val transaction = childFragmentManager.beginTransaction()

        if (null != currFragment) {
            transaction.hide(currFragment!!)
        }

        transaction.show(fragment)
        transaction.commitAllowingStateLoss()

        currFragment = fragment
    }

    //隐藏fragment
    protected fun hideFragment(fragment: Fragment) {
        val transaction = childFragmentManager.beginTransaction()

        transaction.hide(fragment)
        transaction.commitAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before initView so subclasses see it as true during setup; handleAuth runs last,
        // once the view is built.
        isCreated = true
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
        handleAuth()
    }

    override fun handleAuth() {
        AuthManager.getInstance().handleAuth(javaClass, view)
    }

    override fun startLoad() {

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only the transition to shown triggers startLoad; hiding does nothing extra.
        if(!hidden){
            startLoad()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
