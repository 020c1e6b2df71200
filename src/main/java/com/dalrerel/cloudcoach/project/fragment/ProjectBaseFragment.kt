/*
 * Hosts the project list screen: a title bar with a drop-down menu, an add button and a filter
 * icon over one ProjectListFragment shown in contentView. The menu switches the child between
 * LOAD_MY and LOAD_ALL and updates the title text. The filter icon opens ProjectFilterActivity for
 * a result, and a successful result that carries filter data makes the child refresh. Every path
 * reaches the child through getFragment, which creates it on the first call and returns that same
 * instance after that.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.project.activity.ProjectAddActivity
import com.dalrerel.cloudcoach.project.activity.ProjectFilterActivity
import com.dalrerel.cloudcoach.project.viewmodel.ProjectListViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog
import com.umeng.analytics.MobclickAgent

/**
 * 备注：项目列表
 */
class ProjectBaseFragment : BaseFragment() {
    companion object {
        /**
         * onActivityResult matches this request code to know the result comes from the filter
         * screen.
         */
        const val REQUEST_FILTER = 1
    }


    /**
     * Created lazily by getFragment and kept for the life of this fragment object.
     */
    private var projectListFragment: ProjectListFragment? = null

    fun getFragment(): ProjectListFragment? {
        // The lock is the ProjectListFragment class object, so all ProjectBaseFragment instances
        // share it. The null check and the creation both happen inside it, so two callers holding
        // the lock one after the other still create only one child.
        synchronized(ProjectListFragment::class.java) {
            if (projectListFragment == null) {
                projectListFragment = ProjectListFragment()
            }
        }
        return projectListFragment
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_base_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {

        // requireView() throws IllegalStateException unless the fragment's view already exists.
        // These lookups depend on initView running after the view is created.
        requireView().findViewById<LinearLayout>(R.id.rightView).visibility = View.VISIBLE

        requireView().findViewById<NormalTextView>(R.id.titleBar).text = "全部项目"
        requireView().findViewById<ImageView>(R.id.dropView).visibility = View.VISIBLE
        requireView().findViewById<ClickImageView>(R.id.searchImageView).visibility = View.VISIBLE

        requireView().findViewById<LinearLayout>(R.id.titleView)
            .setOnClickListener {
                // Each tap builds a new dialog with both entries.
                val dialog = MenuDialog(requireActivity())
                dialog.addMenu(
                    0,
                    "我的项目",
                    object : MenuDialog.MenuCommand {
                        override fun onClick() {
                            requireView().findViewById<NormalTextView>(R.id.titleBar).text = "我的项目"
                            // loadType is set before startLoad so the reload uses the newly chosen
                            // type.
                            getFragment()?.loadType = ProjectListViewModel.LOAD_MY
                            getFragment()?.startLoad()
                        }
                    }
                )


                dialog.addMenu(
                    0,
                    "全部项目",
                    object : MenuDialog.MenuCommand {
                        override fun onClick() {
                            requireView().findViewById<NormalTextView>(R.id.titleBar).text = "全部项目"
                            getFragment()?.loadType = ProjectListViewModel.LOAD_ALL
                            getFragment()?.startLoad()
                        }
                    }
                )

                dialog.show(requireView().findViewById<View>(R.id.titleBar), 0, 35)
            }

        // The search icon is given the filter image and opens the filter screen.
        requireView().findViewById<ClickImageView>(R.id.searchImageView)
            .setImageResource(R.mipmap.ch_weekly_filtrate_icon)


        requireView().findViewById<NormalTextView>(R.id.rightButton)
            .setOnClickListener {
                ActivityUtils.startActivity(
                    ProjectAddActivity::class.java,
                    0,
                    0
                )

                //添加项目统计
                MobclickAgent.onEvent(activity, "projectAdd")
            }


        requireView().findViewById<ClickImageView>(R.id.searchImageView)
            .setOnClickListener {
                // The bundle is empty, so the filter screen receives no extras.
                val bundle = Bundle()
                val intent = Intent()
                intent.putExtras(bundle)
                intent.setClass(requireActivity(),
                    ProjectFilterActivity::class.java)
                startActivityForResult(intent, REQUEST_FILTER)
            }

        //显示list列表
        getFragment()?.let { replaceFragment(R.id.contentView, it) }
    }


    //选择底部按钮
    private fun selectBotton(selectTextView: TextView, otherTextView: TextView) {
        // Brings the chosen button to the front with white text and the pressed background. The
        // other button gets the normal text color and background.
        selectTextView.bringToFront()
        selectTextView.setTextColor(resources.getColor(R.color.white))
        selectTextView.background =
            requireActivity().resources.getDrawable(R.drawable.ch_contact_button_press_shape)

        otherTextView.setTextColor(resources.getColor(R.color.other_title_color))
        otherTextView.background =
            requireActivity().resources.getDrawable(R.drawable.ch_contact_button_normal_shape)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK for REQUEST_FILTER acts, and cancelled or other results are ignored.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    REQUEST_FILTER -> {
                        val args = data?.extras?.get(Constants.FILTER_DATA_KEY)
                        // The refresh happens only when FILTER_DATA_KEY is present and not null.
                        // The cast throws ClassCastException if that extra is not a HashMap.
                        if (args != null) {
                            val value = args as HashMap<String,Any>
                            getFragment()?.refreshData()
                        }
                    }

                }
            }
        }

    }
}
