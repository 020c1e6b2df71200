/*
 * Shows a project list by hosting a list fragment that comes from the overridable `fragment`
 * property. initView reads the IS_RESOURCE extra, inserts the fragment and then passes that value
 * to it. The title menu sets the fragment's load type and restarts loading. The filter icon opens
 * ProjectFilterActivity with the fragment's current filter list. A main-thread OnFilter event then
 * swaps the filter icon depending on whether the returned list is empty.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.project.fragment.ProjectListFragment
import com.dalrerel.cloudcoach.project.viewmodel.ProjectListViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog
import com.umeng.analytics.MobclickAgent
import java.io.Serializable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ProjectListActivity : BaseActivity() {
    /**
     * Backing field for the default fragment, created on first read of `fragment`; a subclass that
     * overrides `fragment` may never fill it.
     */
    protected var projectListFragment: ProjectListFragment? = null

    /**
     * Stays null when the activity has no extras or the IS_RESOURCE key is absent, and is handed
     * to the fragment as it stands.
     */
    var isResource:String? =null

    override fun getLayoutId(): Int = R.layout.ch_project_list_activity

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.rightView).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.titleBar).text = "全部项目"
        findViewById<ImageView>(R.id.dropView).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.VISIBLE
        // Must run before setResource at the end of initView, otherwise the fragment receives
        // null.
        getData()

        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            ActivityUtils.startActivity(ProjectAddActivity::class.java, 0, 0)
            MobclickAgent.onEvent(this, "projectAdd")
        }
        findViewById<LinearLayout>(R.id.titleView).setOnClickListener {
            MenuDialog(this).apply {
                addMenu(0, "我的项目", MenuDialog.MenuCommand {
                    this@ProjectListActivity.findViewById<NormalTextView>(R.id.titleBar).text = "我的项目"
                    // The safe call means the menu only changes the title if the getter returns
                    // null, because no load is started.
                    fragment?.loadType = ProjectListViewModel.LOAD_MY
                    fragment?.startLoad()
                })
                addMenu(0, "全部项目", MenuDialog.MenuCommand {
                    this@ProjectListActivity.findViewById<NormalTextView>(R.id.titleBar).text = "全部项目"
                    fragment?.loadType = ProjectListViewModel.LOAD_ALL
                    fragment?.startLoad()
                })
            }.show(findViewById(R.id.titleBar), 0, 35)
        }
        findViewById<ClickImageView>(R.id.filterImageView)?.setOnClickListener {
            val bundle = Bundle().apply {
                // This reads fragment, so the current filter is passed on whichever class
                // supplies the fragment.
                putSerializable(Constants.SELECT_DATA_KEY, fragment?.getFilterList() as Serializable?)
            }
            ActivityUtils.startActivity(bundle, ProjectFilterActivity::class.java, 0, 0)
        }
        // Replaces through the `fragment` getter, so a subclass override decides which fragment is
        // shown; setResource is called after the replace on that same instance.
        replaceFragment(R.id.project_list_recyclerview, fragment)
        fragment?.setResource(isResource)
    }

    open val fragment: ProjectListFragment?
        get() {
            // Locks on the fragment class while checking and creating, so repeated reads return
            // one instance and replaceFragment and the menu commands act on the same fragment.
            synchronized(ProjectListFragment::class.java) {
                if (projectListFragment == null) {
                    projectListFragment = ProjectListFragment()
                }
            }
            return projectListFragment
        }

    private fun getData() {
        val bundle = intent.extras
        if (bundle != null) {
            isResource = bundle.getString(Constants.IS_RESOURCE)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnFilter(event: Event.OnFilter) {
        // An empty list shows the plain filter icon; any non-empty list shows the state icon that
        // marks an active filter.
        if (event.list.isEmpty()) {
            findViewById<ClickImageView>(R.id.filterImageView).setImageResource(R.mipmap.ch_weekly_filtrate_icon)
        } else {
            findViewById<ClickImageView>(R.id.filterImageView).setImageResource(R.mipmap.ch_weekly_filtrate_state_icon)
        }
    }

    override fun onPause() {
        super.onPause()
        // Each pause tells the fragment it is hidden, even though it stays attached.
        fragment?.onHiddenChanged(true)
    }

    companion object {
        const val REQUEST_FILTER = 1
    }
}
