/*
 * Shows project search results in a list. It starts with a full search for searchText, or with
 * recent searches when that is empty, both with type "0" and both sent straight to the view model.
 * searchType is set only when a result arrives, together with the adapter's list, so mode and rows
 * change as a pair. A tap either fills the search box with a suggestion or opens project detail.
 */
package com.dalrerel.cloudcoach.home.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.HomeSearchItem
import com.dalrerel.cloudcoach.comm.view.SetSearchEditTextView
import com.dalrerel.cloudcoach.home.adapter.HomeSearchProjectAdapter
import com.dalrerel.cloudcoach.home.view.HomeSearchView
import com.dalrerel.cloudcoach.home.viewmodel.HomeSearchViewModel
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager

class SearchProjectFragment : SearchBaseFragment(), HomeSearchView {
    /**
     * Read only in initView; an empty value means recent searches are shown first.
     */
    var searchText = ""

    var homeSearchProjectAdapter : HomeSearchProjectAdapter? = null

    override fun onRecentlySearchFail(t: String?) {
        ToastUtils.alert(activity, t)
    }

    override fun onFuzzySearchFail(t: String?) {
        ToastUtils.alert(activity, t)
    }

    override fun onSearchFail(t: String?) {
        ToastUtils.alert(activity, t)
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        homeSearchViewModel = HomeSearchViewModel(this)
        homeSearchProjectAdapter = HomeSearchProjectAdapter(requireActivity())
        homeSearchProjectAdapter?.setView(this)
        recyclerList = view?.findViewById(R.id.recyclerList)
        val layoutManager = LinearLayoutManager(activity)
        recyclerList?.layoutManager = layoutManager
        recyclerList?.adapter = homeSearchProjectAdapter
        if (searchText.isNotEmpty()) {
            homeSearchViewModel?.searchDetail("0", searchText)
        } else {
            homeSearchViewModel?.recentlyDetail("0")
        }
    }

    // searchType: 0 recent, 1 fuzzy suggestions, 2 full search results
    private fun onItemCilck(item : HomeSearchItem?) {
        when(searchType) {
            1 -> {
                // A fuzzy suggestion clears the list and moves its name into the host's search
                // box. baseView must implement SetSearchEditTextView, or the cast throws.
                homeSearchProjectAdapter?.setDataList(null)
                (baseView as SetSearchEditTextView).setSearchEditText(item?.name)
            }
            // Full results carry the project in id, and recent rows carry it in type_id. The cast
            // of context to Activity throws if the fragment is detached.
            2 -> AppManager.gotoProjectDetail(context as Activity, item?.id)
            else -> AppManager.gotoProjectDetail(context as Activity, item?.type_id)
        }
    }

    override fun onItemClick(item: HomeSearchItem?) {
        onItemCilck(item)
    }

    /**
     * These three overrides only delegate; mode changes happen in the result callbacks below.
     */
    override fun recentlyDetail(type: String) {
        super.recentlyDetail(type)
    }

    override fun searchDetail(type: String, name: String) {
        super.searchDetail(type, name)
    }

    override fun fuzzyDetail(type: String, name: String) {
        super.fuzzyDetail(type, name)
    }

    override fun onRecentlySearch(list: List<HomeSearchItem>?) {
        searchType = 0
        homeSearchProjectAdapter?.setSearchType(searchType)
        homeSearchProjectAdapter?.setDataList(list)
    }

    override fun onFuzzySearch(list: List<HomeSearchItem>?) {
        searchType = 1
        homeSearchProjectAdapter?.setSearchType(searchType)
        homeSearchProjectAdapter?.setDataList(list)
    }

    override fun onSearchSuccess(list: List<HomeSearchItem>?) {
        searchType = 2
        homeSearchProjectAdapter?.setSearchType(searchType)
        homeSearchProjectAdapter?.setDataList(list)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_search_project_fragment
    }
}
