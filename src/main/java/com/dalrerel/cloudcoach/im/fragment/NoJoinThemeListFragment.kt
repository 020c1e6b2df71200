/*
 * Shows a vertical list backed by NoJoinThemeListViewModel inside an XRefreshView. Unlike the
 * joined list, a pull-down only reloads through the view model, and nothing talks to the server.
 * The conversation must be set before the view is created. No load happens in initView; loading
 * starts when refresh runs on unhide, or when the user pulls down.
 */
package com.dalrerel.cloudcoach.im.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.andview.refreshview.XRefreshView
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.viewmodel.NoJoinThemeListViewModel
import io.rong.imlib.model.Conversation

class NoJoinThemeListFragment : BaseFragment() {
    private var list: RecyclerView? = null
    private var refreshView: XRefreshView? = null
    private var themeViewModel: NoJoinThemeListViewModel? = null
    /**
     * Set through setConversation and passed to the view model once, in initView.
     */
    private var colver: Conversation? = null

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        list = view!!.findViewById<View>(R.id.list) as RecyclerView
        refreshView = view.findViewById<View>(R.id.refreshView) as XRefreshView
        themeViewModel = NoJoinThemeListViewModel(requireActivity())
        themeViewModel?.setConversation(colver)
        try {
            // A sync failure is printed and ignored so the list setup continues.
            Im.instance.startSyncData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        this.initView()
    }

    override fun getLayoutId(): Int {
        return R.layout.base_theme_list_fragment
    }


    fun setConversation(conversation: Conversation?) {
        colver = conversation
    }

    private fun initView() {
        list?.layoutManager = LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        list?.adapter = themeViewModel?.themeAdapter
        refreshView?.setEmptyView(R.layout.im_list_empty_layout)
        refreshView?.setPullRefreshEnable(true)
        refreshView?.setPullLoadEnable(false)
        // Pull-up and auto load are turned off, although onLoadMore below forwards to nextPage.
        refreshView?.setAutoLoadMore(false)
        themeViewModel?.setRefreshView(refreshView)
        refreshView?.setXRefreshViewListener(object : XRefreshView.XRefreshViewListener {
            override fun onRefresh() {
                themeViewModel?.loadData()
            }

            override fun onRefresh(isPullDown: Boolean) {

            }

            override fun onLoadMore(isSilence: Boolean) {
                themeViewModel?.nextPage()
            }

            override fun onRelease(direction: Float) {

            }

            override fun onHeaderMove(headerMovePercent: Double, offsetY: Int) {

            }
        })
    }

    /**
     * Starts the refresh view's own refresh rather than calling loadData, so the header is shown
     * and the listener's onRefresh does the reload.
     */
    fun refresh() {
        refreshView?.startRefresh()
    }

    fun search(keyword: String) {
        this.themeViewModel?.search(keyword)
    }

    /**
     * Only becoming visible again triggers a refresh; there is no onResume override here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refresh()
        }
    }

}
