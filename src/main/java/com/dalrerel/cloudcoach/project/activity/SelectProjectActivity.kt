/*
 * Runs a project picker screen built around one SelectProjectFragment. initView reads an optional
 * client ID and sets up the title bar. A title menu switches the fragment between own and all
 * projects and reloads it. The add button opens ProjectAddActivity, and the filter button passes
 * the fragment's current filter list to ProjectFilterActivity. An EventBus Event.OnFilter received
 * on the main thread only changes the filter icon.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.project.fragment.ProjectListFragment
import com.dalrerel.cloudcoach.project.fragment.SelectProjectFragment
import com.dalrerel.cloudcoach.project.viewmodel.SelectProjectListViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog
import com.umeng.analytics.MobclickAgent

import java.io.Serializable

import kotlinx.android.synthetic.main.ch_select_project_list_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectProjectActivity : BaseActivity() {
    private var clientId: String? = null

    companion object {
        const val REQUEST_FILTER = 1
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnFilter(e: Event.OnFilter) {
        // A non-empty filter list shows the active-filter icon; an empty one restores the plain
        // icon.
        if(e.list.isNotEmpty()){
            filterImageView.setImageResource(R.mipmap.ch_weekly_filtrate_state_icon)
        } else {
            filterImageView.setImageResource(R.mipmap.ch_weekly_filtrate_icon)
        }

    }

    override fun initView(savedInstanceState: Bundle?) {
        // This reads clientId first, because the getFragment call at the end of initView creates
        // the fragment and copies clientId onto it only once.
        getData()
        backButton.visibility = View.VISIBLE
        rightView.visibility = View.VISIBLE
        backButton?.setOnClickListener{finish()}
        titleBar.text = "我的项目"
        dropView.visibility = View.VISIBLE
        filterImageView.visibility = View.VISIBLE

        rightButton.setOnClickListener {
            ActivityUtils.startActivity(ProjectAddActivity::class.java,0,0)
            MobclickAgent.onEvent(this, "projectAdd")
        }

        titleView.setOnClickListener {
            MenuDialog(this).apply {
                    addMenu(0,"我的项目", object : MenuDialog.MenuCommand {
                        override fun onClick() {
                            titleBar.text = "我的项目"
                            // Each menu entry sets the load mode before calling refreshData, so
                            // the reload uses the newly chosen mode.
                            getFragment()?.loadType = SelectProjectListViewModel.LOAD_SELF
                            getFragment()?.refreshData()
                        }
                    })
                    addMenu(0,"全部项目", object : MenuDialog.MenuCommand {
                        override fun onClick() {
                            titleBar.text = "全部项目"
                            getFragment()?.loadType = SelectProjectListViewModel.LOAD_ALL
                            getFragment()?.refreshData()
                        }
                    })
            }.show(titleBar,0,35)
        }

        filterImageView?.setOnClickListener {
            val b = Bundle()
            // If the fragment or its filter list is null, a null extra is stored under
            // SELECT_DATA_KEY.
            b.putSerializable(Constants.SELECT_DATA_KEY, (getFragment()?.getFilterList() as Serializable?))
            ActivityUtils.startActivity(b,ProjectFilterActivity::class.java,0,0)
        }
        replaceFragment(R.id.mainView,getFragment())
    }

    private fun getData() {
        intent.extras?.let {
            clientId = it.get(Constants.CLIENT_ID)?.toString()
        }
    }

    protected var projectListFragment: SelectProjectFragment? = null

    /**
     * The first call creates the fragment and copies clientId onto it; later calls return that
     * same instance and never update its clientId.
     */
    fun getFragment(): SelectProjectFragment? {
        synchronized(ProjectListFragment::class.java) {
            if (projectListFragment == null) {
                projectListFragment = SelectProjectFragment()
                projectListFragment?.clientId = clientId
            }
            return projectListFragment
        }
    }

    override fun onPause() {
        super.onPause()
        // The fragment is told it is hidden each time the activity pauses.
        getFragment()?.let {
            it.onHiddenChanged(true)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_select_project_list_activity
    }
}
