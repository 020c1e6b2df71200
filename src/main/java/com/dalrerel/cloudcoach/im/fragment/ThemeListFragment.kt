/*
 * Hosts two child theme lists, joined (tab 0) and not joined (tab 1), under a tab bar with a
 * collapsible search box. initView registers for EventBus, starts data sync, binds the views and
 * tabs, adds both children to the body container and wires the listeners. The conversation and
 * unread observer must be set before that, because they are handed to the children only when the
 * children are created. Selecting a tab swaps which child is shown, while EventBus events and
 * becoming visible refresh the current child, and the search text goes to whichever child matches
 * the selected tab.
 */
package com.dalrerel.cloudcoach.im.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.tabs.TabLayout
import com.nineoldandroids.animation.ValueAnimator
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.utils.Utils
import io.reactivex.rxjava3.core.Observer
import io.rong.imlib.model.Conversation
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ThemeListFragment : BaseFragment() {
    private var pageIndex: TabLayout? = null
    private var searchHint : LinearLayout? = null
    private var hasJoinThemeListFragment : HasJoinThemeListFragment? = null
    private var noJoinThemeListFragment : NoJoinThemeListFragment? = null
    private var editSearch: EditText? = null
    private var deleteButton: ImageView? = null
    private var searchView: View? = null
    private var searchButton: Button? = null
    private var conversation: Conversation? = null
    /**
     * Whether the search box is open; only openOrHideSearch flips it, but other classes can read
     * it.
     */
    var isShowSearch = false
        private set
    /**
     * Passed to the joined list only, and only at the moment addFragment creates that list.
     */
    private var refreshUnReadSubscriber: Observer<Int>? = null
    /**
     *   主题列表
     */

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Paired with the unregister in onDestroyView so each view lifetime has exactly one
        // registration; EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this)
        try {
            // A failure to start sync is logged and swallowed so the view setup still runs.
            Im.instance.startSyncData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Views must be bound first, because addFragment and setClickListener read pageIndex and
        // editSearch.
        initView(view!!)
        addFragment()
        setClickListener()
    }

    override fun getLayoutId(): Int {
        return R.layout.theme_list_fragment
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Reaches the children only if set before initView; refresh also does nothing while this is
     * null.
     */
    fun setConversation(conversation: Conversation?) {
        this.conversation = conversation
    }

    fun setRefreshUnReadSubscriber(refreshUnReadSubscriber: Observer<Int>?) {
        this.refreshUnReadSubscriber = refreshUnReadSubscriber
    }

    private fun addFragment() {
        hasJoinThemeListFragment = HasJoinThemeListFragment()
        noJoinThemeListFragment = NoJoinThemeListFragment()
        hasJoinThemeListFragment?.setRefreshUnReadSubscriber(refreshUnReadSubscriber)
        hasJoinThemeListFragment?.setConversation(conversation)
        noJoinThemeListFragment?.setConversation(conversation)
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        // The joined list is added first and shown, the not-joined list second and hidden, so the
        // fragments list order matches the tab positions 0 and 1 that showIndex relies on.
        transaction.add(R.id.body, hasJoinThemeListFragment!!, "conversationFragment")
            .show(hasJoinThemeListFragment!!)
        transaction.add(R.id.body, noJoinThemeListFragment!!, "themeListFragment")
            .hide(noJoinThemeListFragment!!)
        transaction.commit()
    }

    private fun showIndex(index: Int) {
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        // Shows the fragment whose position equals index and hides every other one; for example,
        // index 1 shows the not-joined list and hides the joined list.
        val fragmentList = childFragmentManager.fragments
        for (i in fragmentList.indices) {
            if (i == index) {
                transaction.show(fragmentList[i])
            } else {
                transaction.hide(fragmentList[i])
            }
        }
        transaction.commit()
    }

    /**
     * 全部主题tab页 刷新数据
     * @param event 收到新数据通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessage(event: Event.OnReceiveMessageEvent) {
        // Message events refresh only while the joined tab is selected; the not-joined list is
        // left unchanged.
        if (pageIndex != null && pageIndex?.selectedTabPosition == 0) {
            refresh(pageIndex?.selectedTabPosition ?: 0)
        }
    }

    /**
     * 刷新当前tab页数据
     * @param event 修改群信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupInfo(event: Event.NotificationThemeInfoEvent) {
            // Unlike the other handlers, this one refreshes whichever tab is selected.
            refresh(pageIndex?.selectedTabPosition ?: 0)
    }

    /**
     * 刷新数据
     * @param event 刷新群 - 用于排序的
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessage(event : Event.ThemeConversationTopEvent) {
        if (pageIndex != null && pageIndex?.selectedTabPosition == 0) {
            refresh(pageIndex?.selectedTabPosition ?: 0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncRemoteHistoryMessagesSuccess(event : Event.SyncRemoteHistoryMessagesSuccess) {
        if (pageIndex != null && pageIndex?.selectedTabPosition == 0) {
            refresh(pageIndex?.selectedTabPosition ?: 0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendMessageSuccess(event : Event.OnMessageSendSuccess) {
        if (pageIndex != null && pageIndex?.selectedTabPosition == 0) {
            refresh(pageIndex?.selectedTabPosition ?: 0)
        }
    }

    private fun initView(view : View) {
        pageIndex = view.findViewById<View>(R.id.pageIndex) as TabLayout
        editSearch = view.findViewById<View>(R.id.editSearch) as EditText
        deleteButton = view.findViewById<View>(R.id.deleteButton) as ImageView
        searchView = view.findViewById<View>(R.id.searchView) as View
        searchButton = view.findViewById<View>(R.id.searchButton) as Button
        searchHint = view.findViewById<View>(R.id.searchHint) as LinearLayout
        // One tab per array entry, in array order; position 0 must be the joined list and position
        // 1 the not-joined list to match refresh and refreshSearch.
        val pageIndexArray = resources.getStringArray(R.array.theme_page_index)
        for (title in pageIndexArray) {
            pageIndex?.newTab()?.let {
                pageIndex?.addTab(it.setText(title))
            }
        }
        deleteButton?.setOnClickListener {
            // Clearing the text and running the search with an empty query resets the current
            // list's filter and brings back the hint.
            editSearch?.setText("")
            searchHint?.visibility = View.VISIBLE
            refreshSearch()
        }
        searchButton?.setOnClickListener {
            // An empty query shows a toast alert and returns, so the list is not filtered.
            if (editSearch?.text.toString() == "") {
                ToastUtils.alert(context, "\u8bf7\u8f93\u5165\u641c\u7d22\u5185\u5bb9")
                return@setOnClickListener
            }
            refreshSearch()
            if (searchHint?.visibility == View.VISIBLE) {
                searchHint?.visibility = View.GONE
            }
        }
    }

    private fun refreshSearch() {
        // Any tab position other than 0 sends the query to the not-joined list.
        if (pageIndex != null && pageIndex?.selectedTabPosition == 0) {
            hasJoinThemeListFragment?.search(editSearch?.text.toString())
        } else {
            noJoinThemeListFragment?.search(editSearch?.text.toString())
        }
    }

    fun openOrHideSearch() {
        isShowSearch = !isShowSearch
        // 50 dp converted to pixels; the !! below throws if the fragment has no context, so call
        // this only while the fragment is attached.
        val height = context?.let { Utils.dp2Px(it, 50) }
        var animator : ValueAnimator? = null
        if (isShowSearch) {
            animator = ValueAnimator.ofInt(0, height!!)
            searchHint?.visibility = View.VISIBLE
        } else {
            // Closing also clears the query, resets the list filter, drops focus and hides the
            // soft keyboard.
            animator = ValueAnimator.ofInt(height!!, 0)
            searchHint?.visibility = View.GONE
            editSearch?.setText("")
            refreshSearch()
            editSearch?.clearFocus()
            val inputManager: InputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(
                editSearch?.windowToken,
                0
            )
        }
        if (animator != null) {
            // Each frame writes the animated value as searchView's height, for example growing
            // from 0 to the 50 dp pixel height over 200 ms when opening.
            animator.addUpdateListener { valueAnimator ->
                val animatorHeight = valueAnimator.animatedValue as Int
                val params = searchView?.layoutParams as LinearLayout.LayoutParams
                params.height = animatorHeight
                searchView?.layoutParams = params
            }
            animator.duration = 200
            animator.start()
        }
    }

    private fun refresh(index: Int) {
        // Nothing refreshes until a conversation has been set.
        if (conversation == null) {
            return
        }
        when (index) {
            0 -> {
                hasJoinThemeListFragment?.refresh()
            }
            1 -> {
                noJoinThemeListFragment?.refresh()
            }
        }
    }

    /**
     * 显示状态变化回调
     * @param activeChanged : Boolean - true : 非当前激活状态 ; false : 激活状态;
     */
    override fun onHiddenChanged(activeChanged : Boolean) {
        super.onHiddenChanged(activeChanged)
        // The parameter is true when the fragment is hidden, so the refresh runs when it becomes
        // visible again.
        if (!activeChanged) { // 刷新
            refresh(pageIndex?.selectedTabPosition ?: 0)
        }
    }

    private fun setClickListener() {
        pageIndex?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab) {
                // With search open, switching tabs clears the typed query and shows the hint again
                // before the other list is shown.
                if (isShowSearch) {
                    searchHint?.visibility = View.VISIBLE
                    editSearch?.setText("")
                }
                showIndex(pageIndex?.selectedTabPosition ?: 0)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        editSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged( editable: Editable) {
                // The delete button is visible only while there is text to clear.
                if (editable.toString().isNotEmpty()) {
                    deleteButton?.visibility = View.VISIBLE
                } else {
                    deleteButton?.visibility = View.GONE
                }
            }
        })
    }
}
