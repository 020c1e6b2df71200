/*
 * Shows invoices as three tabbed fragments that share one container, and keeps their list queries
 * in step. initView builds the title bar. It also sets up a filter button that sends the current
 * filter map to InvoiceCommFilterActivity, a drop-down menu for creating invoices, and tabs whose
 * selection swaps the visible fragment through showIndex. The filter result from onActivityResult
 * sets filter and is_sel on all three fragments' list tools, a search event sets searchstr on all
 * three, and each path then reloads every list from its first page. searchList carries the last
 * accepted filter back into the filter screen the next time it opens.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.fragment.CheckedFragment
import com.dalrerel.cloudcoach.business.invoice.fragment.MyInvoiceFragment
import com.dalrerel.cloudcoach.business.invoice.fragment.UnCheckFragment
import com.dalrerel.cloudcoach.business.invoice.viewmodel.InvoiceListViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InvoiceListActivity : BaseActivity() {


    /**
     * Each fragment is created lazily and only once. The same instance is added to the container,
     * shown by showIndex and targeted by every refresh handler below.
     */
    private val normalFragment: MyInvoiceFragment by lazy { MyInvoiceFragment() }
    private val unCheckedFragment: UnCheckFragment by lazy { UnCheckFragment() }
    private val checkedFragment: CheckedFragment by lazy { CheckedFragment() }
    /**
     * Holds the last filter map accepted from the filter screen. It starts empty, goes out as that
     * screen's initial state, and is replaced whole in onActivityResult.
     */
    private var searchList: HashMap<String, Any> = hashMapOf()

    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_list_activity
    }

    fun setData(viewModel: InvoiceListViewModel) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "发票列表"

        findViewById<ClickImageView>(R.id.filterImageView).visibility = View.VISIBLE

        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE

        normalFragment.manager

        // The current searchList goes out as a Serializable extra under FILTER_DATA_KEY so the
        // filter screen can pre-fill its choices. The answer comes back to onActivityResult under
        // request code INVOICE_FILTER.
        findViewById<ClickImageView>(R.id.filterImageView).setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.FILTER_DATA_KEY, searchList)
            val intent = Intent()
            intent.putExtras(bundle)
            intent.setClass(this, InvoiceCommFilterActivity::class.java)
            startActivityForResult(intent, INVOICE_FILTER)
        }

        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener(View.OnClickListener {
            // A new MenuDialog is built on each tap and dropped below the right button. Each entry
            // starts its own create screen.
            val menuDialog = MenuDialog(this)
            menuDialog.addMenu(0, "新建发票", object : MenuDialog.MenuCommand {
                override fun onClick() {
                    ActivityUtils.startActivity(CreatProjectInvoiceActivity::class.java, 0, 0)
                }
            })
            menuDialog.addMenu(0, "新建客户发票", object : MenuDialog.MenuCommand {
                override fun onClick() {
                    ActivityUtils.startActivity(CreatClientInvoiceActivity::class.java, 0, 0)
                }
            })

            menuDialog.showAsDrop(findViewById<NormalTextView>(R.id.rightButton))
        })

        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        // Tab titles come from invoice_list_tab in order. Its first three entries must line up
        // with the positions showIndex and OnBackRefreshTitleData use: 0 for normalFragment, 1 for
        // unCheckedFragment and 2 for checkedFragment. An empty array gives the range 0..-1, which
        // adds no tabs.
        val arr = resources.getStringArray(R.array.invoice_list_tab)

        for (index in 0..(arr.size - 1)) {
            val tabGuideView = findViewById<TabLayout>(R.id.tabGuideView)
            tabGuideView.addTab(tabGuideView.newTab().setText(arr.get(index)))
        }
        //添加Fragment
        addFragment(R.id.container,
                normalFragment, "normalFragment")

        addFragment(R.id.container,
                unCheckedFragment, "unCheckedFragment")

        addFragment(R.id.container,
                checkedFragment, "checkedFragment")


        //添加tab切换监听事件
        findViewById<TabLayout?>(R.id.tabGuideView)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // The tab's position is passed on as a nullable Int, and showIndex ignores null.
            override fun onTabSelected(p0: TabLayout.Tab?) {
                showIndex(p0?.position)
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }

            override fun onTabReselected(p0: TabLayout.Tab?) {

            }
        })
        //显示第一个
        showIndex(0)

    }

    /**
     * Maps a tab position to its fragment: 0 shows normalFragment, 1 shows unCheckedFragment and 2
     * shows checkedFragment. Null, or any other number such as 3, changes nothing.
     */
    private fun showIndex(position: Int?) {

        if (position != null && position == 0) {
            showFragment(normalFragment)
        } else if (position != null && position == 1) {
            showFragment(unCheckedFragment)
        } else if (position != null && position == 2) {
            showFragment(checkedFragment)
        }


    }


    /**
     * Runs on the main thread when EventBus delivers the event. The same search text goes into all
     * three list tools, or "" when the event's searchStr is null, and each tool then reloads its
     * first page. A fragment whose getListTool() returns null is skipped by the safe calls.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun OnBackRefreshInvoiceSearch(event: Event.OnBackRefreshInvoiceSearch) {
        normalFragment.getListTool()?.searchstr = event.searchStr ?: ""
        unCheckedFragment.getListTool()?.searchstr = event.searchStr ?: ""
        checkedFragment.getListTool()?.searchstr = event.searchStr ?: ""
        normalFragment.getListTool()?.firstPage()
        unCheckedFragment.getListTool()?.firstPage()
        checkedFragment.getListTool()?.firstPage()
    }

    /**
     * Reloads every tab from its first page and leaves the search and filter values as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun OnBackRefreshInvoiceList(event: Event.OnBackRefreshInvoiceList) {
        normalFragment.getListTool()?.firstPage()
        unCheckedFragment.getListTool()?.firstPage()
        checkedFragment.getListTool()?.firstPage()
    }

    /**
     * Appends a count to each tab title: a base title "A" with myApply 5 becomes "A(5)". Tab 0
     * uses myApply, tab 1 uses UnCheckList_re and tab 2 uses CheckList_re. getTabAt returns null
     * for a tab that is not there, and the safe call then skips it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun OnBackRefreshTitleData(event: Event.OnBackRefreshTitleData) {
        val data = event.data
        val arr = resources.getStringArray(R.array.invoice_list_tab)
        findViewById<TabLayout>(R.id.tabGuideView).getTabAt(0)?.setText(arr[0] + "(" + data?.myApply + ")")
        findViewById<TabLayout>(R.id.tabGuideView).getTabAt(1)?.setText(arr[1] + "(" + data?.UnCheckList_re + ")")
        findViewById<TabLayout>(R.id.tabGuideView).getTabAt(2)?.setText(arr[2] + "(" + data?.CheckList_re + ")")


    }


    companion object {
        /**
         * Request code that links the filter screen's result to the branch in onActivityResult.
         */
        const val INVOICE_FILTER = 1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as the user backing out, leaves searchList and the
        // list tools unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == INVOICE_FILTER) {
            var result: Any? = data?.getExtras()?.get(Constants.FILTER_DATA_KEY)
            if (result != null) {
                // The returned map replaces searchList, so the next filter tap starts from it. A
                // non-empty map is serialized to JSON as each list tool's filter, with is_sel set
                // to "0".
                searchList = result as HashMap<String, Any>
                if (searchList.size != 0) {
                    normalFragment.getListTool()?.filter = JSONExtension.toJSONString(searchList)
                    normalFragment.getListTool()?.is_sel = "0"
                    unCheckedFragment.getListTool()?.filter = JSONExtension.toJSONString(searchList)
                    unCheckedFragment.getListTool()?.is_sel = "0"
                    checkedFragment.getListTool()?.filter = JSONExtension.toJSONString(searchList)
                    checkedFragment.getListTool()?.is_sel = "0"
                } else {
                    normalFragment.getListTool()?.filter = ""
                    normalFragment.getListTool()?.is_sel = ""
                    unCheckedFragment.getListTool()?.filter = JSONExtension.toJSONString(searchList)
                    unCheckedFragment.getListTool()?.is_sel = "0"
                    checkedFragment.getListTool()?.filter = JSONExtension.toJSONString(searchList)
                    checkedFragment.getListTool()?.is_sel = "0"
                }
                // All three tabs reload from their first page after the filter values change,
                // whichever branch ran.
                normalFragment.getListTool()?.firstPage()
                unCheckedFragment.getListTool()?.firstPage()
                checkedFragment.getListTool()?.firstPage()

            }
        }
    }

}
