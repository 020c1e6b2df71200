/*
 * Lets the user pick entries from two tabbed fragments and returns the combined picks to the
 * caller as the activity result. Selecting a tab stores its index in position, which show and the
 * back button both read. OK asks both fragments' view models for their selections, and the answers
 * come back as EventBus events on the main thread that are appended to selectDepArray. The part
 * event finishes the activity, so department entries are only included if their event arrives
 * first.
 */
package com.dalrerel.cloudcoach.comm.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.DepartMemberShareFragment
import com.dalrerel.cloudcoach.comm.fragment.PartMemberShareFragment
import com.dalrerel.cloudcoach.comm.model.CommShareModel
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.MemberShareViewModel
import com.dalrerel.cloudcoach.utils.Constants

import kotlinx.android.synthetic.main.ch_part_member_share_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PartMemberShareActivity : BaseActivity() {
    /**
     * Index of the selected tab; 0 selects the department fragment.
     */
    var position: Int = 0

    protected val depFragment: DepartMemberShareFragment by lazy { DepartMemberShareFragment() }
    protected val partFragment: PartMemberShareFragment by lazy { PartMemberShareFragment() }


    internal val depViewModel: MemberShareViewModel by lazy { MemberShareViewModel(this as BaseView) }
    internal val partViewModel: MemberShareViewModel by lazy { MemberShareViewModel(this as BaseView) }


    /**
     * Holds results from both events in the order they arrive.
     */
    var selectDepArray: ArrayList<CommShareModel> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.ch_part_member_share_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        /**
         * 公共标题
         */
        backButton.visibility = View.VISIBLE
        titleBar.text = "选择部门"

        // Back closes the screen only when the visible fragment's canGoBack returns true;
        // otherwise the press does nothing here.
        backButton.setOnClickListener {
            if (position == 0) {
                if (depFragment.canGoBack()) finish()
            } else {
                if (partFragment.canGoBack()) finish()
            }
        }

        // Tabs follow the string-array order, so the first entry is position 0 and maps to the
        // department fragment.
        val tabArray = resources.getStringArray(R.array.depart_review)
        (0..tabArray.size - 1).forEach {
            tab.addTab(tab.newTab().setText(tabArray[it]))
        }
        tab.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                position = tab.position
                show(position)
            }

        })

        // Both fragments are attached once, and show(0) then matches the initially selected tab.
        addFragment(mainContent.id, depFragment, "depFragment")
        addFragment(mainContent.id, partFragment, "partFragment")
        show(0)
        // OK does not finish here; the activity closes only when the part event reaches
        // OnBackSelectPartArray.
        okButton.setOnClickListener {
            depFragment.viewModel.getSelectData()
            partFragment.viewModel.getSelectData()
        }
        cancelButton.setOnClickListener {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackSelectDepArray(event: Event.OnBackSelectDepArray) {
        selectDepArray.addAll(event.list)
    }

    //等事件传递回来 已为所有的部门事件都回来
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackSelectPartArray(event: Event.OnBackSelectPartArray) {
        // Appends the part list after any department entries, then returns the whole list as a
        // Serializable extra under SELECT_DATA_KEY with RESULT_OK.
        selectDepArray.addAll(event.list)
        val intent = Intent()
        val bundle = Bundle()
        bundle.putSerializable(Constants.SELECT_DATA_KEY, selectDepArray)
        intent.putExtras(bundle)
        setResult(RESULT_OK, intent)
        finish()
    }





    /**
     * Null or any index other than 1 falls back to the department fragment; for example, position
     * 2 shows depFragment.
     */
    private fun show(position: Int?) {
        when (position) {
            0 -> showFragment(
                depFragment
            )
            1 -> showFragment(
                partFragment
            )
            else -> showFragment(
                depFragment
            )
        }
    }
}
