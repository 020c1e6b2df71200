/*
 * Runs a search screen with three tabs, each showing its own lazily created search fragment in the
 * R.id.seach_load container. Every keystroke in editSearch goes through afterTextChanged, and the
 * current tab's fragment then gets a fuzzy search, an exact search, or its recent list when the
 * box is empty. tabPosition, set only by gotoReplaceFragment, decides which fragment the search,
 * fuzzy and recent calls reach. A fragment can write text back through setSearchEditText, which
 * makes the next text change run one exact search instead of a fuzzy one. Subclasses choose the
 * opening tab by overriding getData, which initView calls before building the tabs.
 */
package com.dalrerel.cloudcoach.home.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.SetSearchEditTextView
import com.dalrerel.cloudcoach.home.fragment.SearchClientFragment
import com.dalrerel.cloudcoach.home.fragment.SearchContactFragment
import com.dalrerel.cloudcoach.home.fragment.SearchProjectFragment
import com.dalrerel.cloudcoach.utils.StatusBarUtil
import kotlinx.android.synthetic.main.ch_search_activity.*

open class SearchActivity : BaseActivity(),
    TextWatcher, SetSearchEditTextView {
    override fun getLayoutId(): Int = R.layout.ch_search_activity

    // Tab index the screen opens on; getData sets it, and initView selects and attaches that tab.
    var initialPosition = 0
    // Index of the tab whose fragment is attached; the search, fuzzy and recent calls all route by
    // it.
    var tabPosition = 0

    // Created on first use and kept for the activity's life, so switching back to a tab reuses the
    // same fragment and whatever state it holds.
    private val searchProjectFragment: SearchProjectFragment by lazy {
        SearchProjectFragment()
    }

    private val searchClientFragment: SearchClientFragment by lazy {
        SearchClientFragment()
    }

    private val searchContactFragment: SearchContactFragment by lazy {
        SearchContactFragment()
    }

    // Clearing the flag before setText makes the afterTextChanged call that follows run
    // searchDetail once and then set the flag back to true. If name is empty, the recent list is
    // shown instead, and the flag stays false until the next non-empty change.
    override fun setSearchEditText(name: String?) {
        isFuzzySearch = false
        editSearch.setText(name)
    }
    // True means text changes trigger fuzzy search; only setSearchEditText turns it off for a
    // single change.
    var isFuzzySearch = true
    override fun initView(savedInstanceState: Bundle?) {
        // Must run before the tabs are built, because the last steps of this method read
        // initialPosition.
        getData()
        StatusBarUtil.setPaddingSmart(this, rootView)
        tabs?.addTab(tabs.newTab().setText("项目"))
        tabs?.addTab(tabs.newTab().setText("客户"))
        tabs?.addTab(tabs.newTab().setText("联系人"))
        tabs?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // The fragment is swapped first, then it is given the current text, so a tab opened
            // after typing starts with the same query.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                gotoReplaceFragment(tab?.position)
                if (tab?.position==0){
                    searchProjectFragment.searchText = editSearch.text.toString()
                }else if(tab?.position==1){
                    searchClientFragment.searchText = editSearch.text.toString()
                }else if(tab?.position==2){
                    searchContactFragment.searchText = editSearch.text.toString()
                }
            }
        })
        cancelButton.setOnClickListener {
            finish()
        }
        searchButton.setOnClickListener {
            // An empty box gets no search, so the button does nothing until text is entered.
            if (!editSearch.text.toString().isEmpty()) {
                searchDetail(tabPosition)
            }
        }
        cleanEdit.setOnClickListener {
            editSearch.setText("")
        }
        editSearch.addTextChangedListener(this)
        editSearch.setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(
                v: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!editSearch.text.toString().isEmpty()) {
                        searchDetail(tabPosition)
                    }
                    if (currentFocus != null) {
                        //获取 InputMethodManager
                        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        //隐藏软键盘
                        imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                    return true
                }
                return false
            }
        })
        // Selecting the tab the screen opens on lets the first tap on any other tab switch to it;
        // the fragment is attached by the call below.
        tabs?.getTabAt(initialPosition)?.select()
        // Called directly because select() on a tab that is already selected triggers
        // onTabReselected, whose body is empty.
        gotoReplaceFragment(initialPosition)
    }

    // Overridable hook; this default always opens on the first tab.
    open fun getData() {
        initialPosition = 0
    }

    // For example, typing "ab" on tab 1 calls searchFuzzyDetail(1), which calls
    // searchClientFragment.fuzzyDetail("2", "ab"); clearing the box instead calls
    // recentlyDetail(1).
    override fun afterTextChanged(s: Editable?) {
        if (!editSearch.text.toString().isEmpty()) {
            if (isFuzzySearch){
                searchFuzzyDetail(tabPosition)
            }else{
                searchDetail(tabPosition)
                isFuzzySearch = true
            }
        } else {
            recentlyDetail(tabPosition)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    // Shows the clear button only while there is text; its click listener empties the box, which
    // then shows the recent list through afterTextChanged.
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (!s.isNullOrEmpty()) {
            cleanEdit.visibility = View.VISIBLE
        } else {
            cleanEdit.visibility = View.GONE
        }
    }

    /**
     * 切换fragment
     * 0 项目
     * 1 客户
     * 2 联系人
     */
    fun gotoReplaceFragment(position: Int?) {
        // tabPosition keeps the value as given, with null becoming 0. Any value outside 0..2 still
        // attaches the project fragment with nowPosition 0, and later routing by tabPosition then
        // matches no branch.
        tabPosition = position?:0
        when (position) {
            0 -> {
                replaceFragment(R.id.seach_load, searchProjectFragment)
                // Each fragment is told its tab index and given this activity as baseView, which
                // is the path it can use to call setSearchEditText.
                searchProjectFragment.nowPosition = position
                searchProjectFragment.baseView = this
            }
            1 -> {
                replaceFragment(R.id.seach_load, searchClientFragment)
                searchClientFragment.nowPosition = position
                searchClientFragment.baseView = this
            }
            2 -> {
                replaceFragment(R.id.seach_load, searchContactFragment)
                searchContactFragment.nowPosition = position
                searchContactFragment.baseView = this
            }
            else -> {
                replaceFragment(R.id.seach_load, searchProjectFragment)
                searchProjectFragment.nowPosition = 0
                searchProjectFragment.baseView = this
            }
        }
    }

    // Tabs 0, 1 and 2 pass the codes "0", "2" and "3" to their fragments; any other position does
    // nothing. The same mapping is used by the two methods below.
    fun recentlyDetail(position: Int?=0) {
        when (position) {
            0 -> {
                searchProjectFragment.recentlyDetail("0")
            }
            1 -> {
                searchClientFragment.recentlyDetail("2")
            }
            2 -> {
                searchContactFragment.recentlyDetail("3")
            }
        }
    }
    fun searchFuzzyDetail(position: Int?=0) {
        when (position) {
            0 -> {
                searchProjectFragment.fuzzyDetail("0",editSearch.text.toString())
            }
            1 -> {
                searchClientFragment.fuzzyDetail("2",editSearch.text.toString())
            }
            2 -> {
                searchContactFragment.fuzzyDetail("3",editSearch.text.toString())
            }
        }
    }
    // Reads the box at call time, so the query is whatever editSearch holds when the call runs.
    fun searchDetail(position: Int?=0) {
        when (position) {
            0 -> {
                searchProjectFragment.searchDetail("0",editSearch.text.toString())
            }
            1 -> {
                searchClientFragment.searchDetail("2",editSearch.text.toString())
            }
            2 -> {
                searchContactFragment.searchDetail("3",editSearch.text.toString())
            }
        }
    }

}
