/*
 * Hosts the four bottom tabs as fragments that stay added to one container, and switches between
 * them by showing one and marking its tab button selected. On start it loads the completion rate
 * through HomeViewModel and passes the result, or the failure text, to the reminders fragment.
 * EventBus events open the project list or update the unread-message badge. The fragments list and
 * the tab id array are matched by index, so they must stay in the same order.
 */
package com.dalrerel.cloudcoach.home.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.home.fragment.HomeRemindFragment
import com.dalrerel.cloudcoach.home.fragment.WorkControlFragment
import com.dalrerel.cloudcoach.home.model.HomeData
import com.dalrerel.cloudcoach.home.view.HomeView
import com.dalrerel.cloudcoach.home.viewmodel.HomeViewModel
import com.dalrerel.cloudcoach.im.fragment.ConversationListFragment
import com.dalrerel.cloudcoach.person.fragment.PersonalCenterFragment
import com.dalrerel.cloudcoach.project.activity.ProjectListActivity
import com.dalrerel.cloudcoach.widget.MainAddDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen after login: the workbench, reminders, chats and Me as bottom tabs, and the
 * "+" quick-create menu. The reminders tab shows the home data this screen loads.
 */
class MainActivity : BaseActivity(), HomeView {

    /**
     * Kept in its own field so the home-data callbacks can reach it directly.
     */
    private val remindFragment = HomeRemindFragment()
    private val fragments: List<Fragment> =
        listOf(WorkControlFragment(), remindFragment, ConversationListFragment(), PersonalCenterFragment())
    private val tabIds = intArrayOf(R.id.tabWork, R.id.tabRemind, R.id.tabMessage, R.id.tabMine)
    private var homeViewModel: HomeViewModel? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_main_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Every fragment is added once, tagged "main0" to "main3"; switching tabs later only shows
        // one of them.
        fragments.forEachIndexed { i, fragment -> addFragment(R.id.mainBody, fragment, "main$i") }
        // Tab button i selects fragments[i], so tabIds and fragments must list their entries in
        // the same order.
        tabIds.forEachIndexed { i, id -> findViewById<View>(id).setOnClickListener { selectTab(i) } }
        findViewById<View>(R.id.mainAdd).setOnClickListener { MainAddDialog(this).show() }
        // Shows the workbench first, before any data arrives.
        selectTab(0)
        // This activity is passed in as the HomeView, so the load result comes back through
        // onCompletionRateSuccess or onCompletionRateFail.
        homeViewModel = HomeViewModel(this)
        homeViewModel?.loadCompletionRate()
    }

    private fun selectTab(index: Int) {
        showFragment(fragments[index])
        // Clears the selected state on every other tab button, so exactly one button looks active.
        tabIds.forEachIndexed { i, id -> findViewById<View>(id).isSelected = i == index }
    }

    /**
     * A null result is handed on as is; the fragment decides how to show it.
     */
    override fun onCompletionRateSuccess(item: HomeData?) {
        remindFragment.bindData(item)
    }

    override fun onCompletionRateFail(s: String?) {
        remindFragment.onLoadFail(s)
    }

    /**
     * Runs on the main thread when an OnGotoProject event is posted; the event's fields are not
     * read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGotoProject(event: Event.OnGotoProject) {
        ActivityUtils.startActivity(ProjectListActivity::class.java)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(event: Event.OnNewMessage) {
        val count = findViewById<TextView>(R.id.messageCount)
        // A count of 150 shows "99+" and 7 shows "7".
        count.text = if (event.count > 99) "99+" else "${event.count}"
        // A count of zero or less hides the badge entirely, whatever its text.
        count.visibility = if (event.count > 0) View.VISIBLE else View.GONE
    }
}
