/*
 * Shows two tab-switched payment lists in one container and lets the user check rows in the first
 * list and submit them for write-off. The right button gathers the checked values from the pending
 * fragment's adapter into "paymentid" maps, stores them on the view model and calls writeoff().
 * The AddView callbacks report the outcome, and on success both lists reload and the checks are
 * cleared. Typing in the search box, or an OnRefreshWriteoff event, reloads both lists from their
 * first page. setData puts totals into the tab titles.
 */
package com.dalrerel.cloudcoach.business.writeoff.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.writeoff.fragment.UnWriteOfFragment
import com.dalrerel.cloudcoach.business.writeoff.fragment.WriteOffListFragment
import com.dalrerel.cloudcoach.business.writeoff.viewmodel.WriteOffListHxViewModel
import com.dalrerel.cloudcoach.business.writeoff.viewmodel.WriteOffListViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.manager.AppManager

import java.util.HashMap

import kotlinx.android.synthetic.main.ch_write_off_list_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * As an AddView, this activity is passed to the view model and exposes onAddSuccess and onAddFail
 * for the write-off result.
 */
class WriteOffListActivity : BaseActivity(), AddView {
    /**
     * Lazy, so each fragment is built once, and the tabs, search box and refresh handlers all
     * reach the same instances that were added to the container.
     */
    private val unWriteOffListFragment by lazy { UnWriteOfFragment() }
    private val writeOffListFragment by lazy { WriteOffListFragment() }
    private val viewModel by lazy { WriteOffListHxViewModel(this) }
    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "核销列表"
        backButton.setOnClickListener { this.finish() }
        rightButton.visibility = View.VISIBLE
        rightButton.text = "核销"
        rightButton.setOnClickListener {
            val list = arrayListOf<HashMap<String, String>>()
            // Only the map's values are used, each wrapped as a one-entry map. For example,
            // checked values 11 and 12 give [{paymentid=11}, {paymentid=12}]. With nothing
            // checked, an empty list is still submitted.
            unWriteOffListFragment.getListAdapter().getCheckData().values.forEach {
                val map = hashMapOf<String, String>()
                map["paymentid"] = "$it"
                list.add(map)
            }
            // Assigned before writeoff() so the call sees this selection.
            viewModel.idArray = list
            viewModel.writeoff()
        }
        rightButton.setCompoundDrawables(null, null, null, null)

        // The order of the tab names sets the positions: position 0 shows the pending fragment and
        // position 1 the other list, via showIndex.
        val tabNames = resources.getStringArray(R.array.writeoff_list_tab)
        for (index in tabNames.indices) {
            tabGuideView.addTab(tabGuideView.newTab().setText(tabNames[index]))
        }
        // Both fragments share one container and are added once. Switching tabs only changes which
        // one is shown.
        addFragment(
            R.id.container,
            unWriteOffListFragment,
            "unWriteOffListFragment"
        )
        addFragment(
            R.id.container,
            writeOffListFragment,
            "WriteOffListFragment"
        )
        tabGuideView?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                showIndex(tab?.position)
            }

        })
        // Shows the first fragment directly instead of relying on a tab-selection callback.
        showIndex(0)

        editSearch.addTextChangedListener(object : TextWatcher {
            // Every text change resets both lists to page one with the new search name. Type "3"
            // goes to the write-off list and "2" to the pending list.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s.toString())) {
                    deleteButton.visibility = View.GONE
                } else {
                    deleteButton.visibility = View.VISIBLE
                }
                writeOffListFragment.getListTool().searchname = s.toString()
                writeOffListFragment.getListTool().type = "3"
                writeOffListFragment.getListTool().firstPage()
                unWriteOffListFragment.getListTool().searchname = s.toString()
                unWriteOffListFragment.getListTool().type = "2"
                unWriteOffListFragment.getListTool().firstPage()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        deleteButton.setOnClickListener {
            // Clearing the text triggers afterTextChanged, which hides this button and reloads
            // both lists without a filter.
            editSearch.setText("")
        }

    }

    /**
     * A null position or any position other than 0 or 1 leaves the current fragment shown.
     */
    private fun showIndex(index: Int?) {
        when (index) {
            0 -> {
                showFragment(unWriteOffListFragment)
            }
            1 -> {
                showFragment(writeOffListFragment)
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.ch_write_off_list_activity
    }

    /**
     * Appends each total in parentheses to the base tab name, e.g. name + "(5)". Tab 0 gets
     * writeofftotal and tab 1 gets unwriteofftotal.
     */
    fun setData(model: WriteOffListViewModel) {
        val tabNames = resources.getStringArray(R.array.writeoff_list_tab)
        val tabA = tabGuideView.getTabAt(0)
        tabA?.text = tabNames[0] + "(" + model.writeofftotal + ")"
        val tabB = tabGuideView.getTabAt(1)
        tabB?.text = tabNames[1] + "(" + model.unwriteofftotal + ")"
    }


    /**
     * Runs on the main thread and reloads both lists. It keeps their current search name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnRefreshWriteoff(event: Event.OnRefreshWriteoff) {
        writeOffListFragment.getListTool().type = "3"
        writeOffListFragment.getListTool().firstPage()
        unWriteOffListFragment.getListTool().type = "2"
        unWriteOffListFragment.getListTool().firstPage()
    }

    override fun onAddSuccess(t: Any?) {
        AppManager.showCommDialogMessage(this, "核销成功！")
        writeOffListFragment.getListTool().type = "3"
        writeOffListFragment.getListTool().firstPage()
        unWriteOffListFragment.getListTool().type = "2"
        unWriteOffListFragment.getListTool().firstPage()
        // Clears the checks after reloading so a later submit does not send rows that were already
        // written off.
        unWriteOffListFragment.getListAdapter().checkDataClean()
    }

    override fun onAddFail(t: String?) {
       // A null message is shown as the text "null".
       AppManager.showCommDialogMessage(this, t.toString())
    }

}
