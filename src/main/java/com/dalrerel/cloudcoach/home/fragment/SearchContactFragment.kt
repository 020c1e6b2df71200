/*
 * Shows contact search results in a list. On start it runs a full search for searchText, or loads
 * recent searches when that is empty, both with type "3". The request overrides record the active
 * mode in searchType and pass it to the adapter before the view model answers. Every result
 * callback only swaps the adapter's list, and taps read searchType to decide what to open.
 */
package com.dalrerel.cloudcoach.home.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.HomeSearchItem
import com.dalrerel.cloudcoach.comm.view.SetSearchEditTextView
import com.dalrerel.cloudcoach.home.adapter.HomeSearchContactAdapter
import com.dalrerel.cloudcoach.home.view.HomeSearchView
import com.dalrerel.cloudcoach.home.viewmodel.HomeSearchViewModel
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager

class SearchContactFragment : SearchBaseFragment(), HomeSearchView {
    /**
     * Read once in initView: a non-empty value skips recent searches and runs a full search at
     * once.
     */
    var searchText = ""

    var homeSearchContactAdapter : HomeSearchContactAdapter? = null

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
        recyclerList = view?.findViewById(R.id.recyclerList)
        homeSearchContactAdapter = HomeSearchContactAdapter(requireActivity())
        homeSearchContactAdapter?.setView(this)
        val layoutManager = LinearLayoutManager(activity)
        recyclerList?.layoutManager = layoutManager
        recyclerList?.adapter = homeSearchContactAdapter
        recyclerList?.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        if (searchText.isNotEmpty()) {
            searchDetail("3", searchText)
        } else {
            // This calls the view model directly, so the recentlyDetail override below, which sets
            // searchType to 0 and shows tipsText, does not run on this path.
            homeSearchViewModel?.recentlyDetail("3")
        }
    }

    // searchType: 0 recent, 1 fuzzy suggestions, 2 full search results
    private fun onItemCilck(item : HomeSearchItem?) {
        when(searchType) {
            1 -> {
                // A fuzzy suggestion clears the list and moves its name into the host's search
                // box. baseView must implement SetSearchEditTextView, or the cast throws.
                homeSearchContactAdapter?.setDataList(null)
                (baseView as SetSearchEditTextView).setSearchEditText(item?.name)
            }
            // Full-search rows carry the contact in id, while recent rows (mode 0) and any other
            // mode use type_id.
            2 -> {
                // client_count must be set, or the !! throws. More than one client opens the
                // multi-client detail; otherwise the single client at client_all[0] is opened, so
                // client_all must be non-empty.
                if (item?.client_count!! > 1) {
                    AppManager.gotoContacDetailManyClients(item?.id , item?.name, item?.phone_arr, item?.client_all)
                } else {
                    AppManager.gotoContactDetail(item?.id, item?.client_all!![0]?.client_id)
                }
            }
            else -> {
                if (item?.client_count!! > 1) {
                    AppManager.gotoContacDetailManyClients(item?.type_id , item?.name, item?.phone_arr, item?.client_all)
                } else {
                    AppManager.gotoContactDetail(item?.type_id, item?.client_all!![0]?.client_id)
                }
            }
        }
    }

    override fun onItemClick(item: HomeSearchItem?) {
        onItemCilck(item)
    }

    override fun recentlyDetail(type: String) {
        super.recentlyDetail(type)
        // The !! throws if the fragment has no view yet or no longer has one.
        view?.findViewById<TextView>(R.id.tipsText)!!.visibility = View.VISIBLE
        searchType = 0
        homeSearchContactAdapter?.setSearchType(searchType)
    }

    override fun searchDetail(type: String, name: String) {
        super.searchDetail(type, name)
        searchType = 2
        homeSearchContactAdapter?.setSearchType(searchType)
    }

    override fun fuzzyDetail(type: String, name: String) {
        super.fuzzyDetail(type, name)
        view?.findViewById<TextView>(R.id.tipsText)!!.visibility = View.GONE
        searchType = 1
        homeSearchContactAdapter?.setSearchType(searchType)
    }

    override fun onRecentlySearch(list: List<HomeSearchItem>?) {
        homeSearchContactAdapter?.setDataList(list)
    }

    override fun onFuzzySearch(list: List<HomeSearchItem>?) {
        homeSearchContactAdapter?.setDataList(list)
    }

    override fun onSearchSuccess(list: List<HomeSearchItem>?) {
        homeSearchContactAdapter?.setDataList(list)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_search_contact_fragment
    }
}
