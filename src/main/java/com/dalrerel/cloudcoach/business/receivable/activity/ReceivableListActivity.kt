/*
 * Shows the receivables list screen, where three tabs switch one shared container between three
 * lazily created fragments. Typing in the search box pushes the text into each fragment's list
 * view model and reloads its first page, so all tabs stay filtered by the same string. An
 * event-bus handler on the main thread rewrites the tab titles with counts taken from the event.
 * initView must run before tab selections or events arrive, because it adds the tabs and fragments
 * they rely on.
 */
package com.dalrerel.cloudcoach.business.receivable.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.receivable.fragment.AllReceivableFragment
import com.dalrerel.cloudcoach.business.receivable.fragment.ContractReceivableFragment
import com.dalrerel.cloudcoach.business.receivable.fragment.InvoiceReceivableFragment
import com.dalrerel.cloudcoach.business.receivable.viewmodel.ReceivableListViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import kotlinx.android.synthetic.main.ch_receivable_list_activity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReceivableListActivity : BaseActivity() {
    /**
     * Each fragment is built once, on first access. That same instance is added to the container,
     * shown, searched and retitled, so no second copy is ever created.
     */
    private val allFragment: AllReceivableFragment by lazy { AllReceivableFragment() }
    private val contractFragment: ContractReceivableFragment by lazy { ContractReceivableFragment() }
    private val invoiceFragment: InvoiceReceivableFragment by lazy { InvoiceReceivableFragment() }

    protected var viewModel: ReceivableListViewModel? = null
    /**
     * Creates the view model on the first call and returns that same instance on every later call.
     */
    fun getListViewModel(): ReceivableListViewModel {
        if (viewModel == null) {
            viewModel = ReceivableListViewModel(this);
        }
        return viewModel!!
    }
    override fun getLayoutId(): Int {
        return R.layout.ch_receivable_list_activity
    }

    fun setData(viewModel: ReceivableListViewModel) {

    }

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "应收列表"
        filterImageView.visibility = View.GONE
        rightButton.visibility = View.GONE
        backButton.setOnClickListener{
            this@ReceivableListActivity.finish()
        }
        // Tab order follows the array order, which showIndex and the title handler both rely on:
        // positions 0, 1 and 2 map to all, contract and invoice.
        val tabStr = resources.getStringArray(R.array.receivable_list_tab)
        for(tabstr in tabStr) {
            tabGuideView.addTab(tabGuideView.newTab().setText(tabstr))
        }


        // All three fragments are added to the same container up front, and showIndex then chooses
        // which one is visible.
        addFragment(R.id.container, allFragment,"allFragment")
        addFragment(R.id.container, contractFragment,"contractFragment")
        addFragment(R.id.container, invoiceFragment,"invoiceFragment")
        tabGuideView?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabSelected(tab: TabLayout.Tab?) {
                showIndex(tab?.position)
            }
        })
        // Shows the first fragment explicitly, so one is visible before any tab selection event
        // arrives.
        showIndex(0)
        //搜索
        editSearch.addTextChangedListener(object : TextWatcher {
            // Each change resets every tab to page one with the same search string. A fragment
            // whose view model is null is skipped by the safe calls. An empty field also hides the
            // delete button.
            override fun afterTextChanged(s: Editable?) {
                if(!TextUtils.isEmpty(s.toString())) {
                    deleteButton.visibility = View.VISIBLE
                } else {
                    deleteButton.visibility = View.GONE
                }
                allFragment.getListViewModel()?.searchstr = s.toString()
                allFragment.getListViewModel()?.firstPage()
                contractFragment.getListViewModel()?.searchstr = s.toString()
                contractFragment.getListViewModel()?.firstPage()
                invoiceFragment.getListViewModel()?.searchstr = s.toString()
                invoiceFragment.getListViewModel()?.firstPage()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // 输入删除按钮
        deleteButton.setOnClickListener{
            // Setting empty text triggers afterTextChanged, which hides this button and reloads
            // all lists with an empty search.
            editSearch.setText("")
        }
    }

    /**
     * A null position, or any index other than 0, 1 or 2, leaves the shown fragment unchanged.
     */
    private fun showIndex(index: Int?) {
        when (index) {
            0 -> {
                showFragment(allFragment)
            }
            1 -> {
                showFragment(contractFragment)
            }
            2 -> {
                showFragment(invoiceFragment)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnBackRefreshReceivableTitleData(event: Event.OnBackRefreshReceivableTitleData) {
        // Each tab gets its array label plus a count in parentheses. For example, label L with a
        // contracttotal of 5 becomes L(5). tabStr needs at least three entries, or the indexing
        // fails.
        val receivableData = event.data
        val tabStr = resources.getStringArray(R.array.receivable_list_tab)
        tabGuideView.getTabAt(0)?.text = tabStr[0] + '(' + receivableData?.total + ')'
        tabGuideView.getTabAt(1)?.text = tabStr[1] + '(' + receivableData?.contracttotal + ')'
        tabGuideView.getTabAt(2)?.text = tabStr[2] + '(' + receivableData?.invoicetotal + ')'
    }
}
