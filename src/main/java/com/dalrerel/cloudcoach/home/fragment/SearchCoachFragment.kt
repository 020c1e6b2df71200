/*
 * Provides the coach search tab. initView builds the view model and adapter and requests recent
 * searches with type "1". Each request method calls the base, sets tipsText visibility, then
 * stores searchType and passes it to the adapter. The result callbacks replace the adapter list. A
 * tap opens coach details through AppManager, or, for a fuzzy suggestion, clears the list and
 * fills the host's search box.
 */
package com.dalrerel.cloudcoach.home.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.HomeSearchItem
import com.dalrerel.cloudcoach.comm.view.SetSearchEditTextView
import com.dalrerel.cloudcoach.home.adapter.HomeSearchCoachAdapter
import com.dalrerel.cloudcoach.home.view.HomeSearchView
import com.dalrerel.cloudcoach.home.viewmodel.HomeSearchViewModel
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager

class SearchCoachFragment : SearchBaseFragment(), HomeSearchView {

    var homeSearchCoachAdapter: HomeSearchCoachAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_search_coach_fragment
    }

    /**
     * Failures only show a toast, so the list keeps what it showed before.
     */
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

        recyclerList = view?.findViewById<RecyclerView>(R.id.recyclerList)
        homeSearchCoachAdapter = HomeSearchCoachAdapter(requireActivity())
        homeSearchCoachAdapter?.setView(this)
        val layoutManager = LinearLayoutManager(activity)
        recyclerList?.layoutManager = layoutManager
        recyclerList?.adapter = homeSearchCoachAdapter

        // This calls the view model directly, so the override below is skipped: searchType keeps
        // its initial 0 and tipsText is not changed here.
        homeSearchViewModel?.recentlyDetail("1")
    }

    private fun onItemCilck(item: HomeSearchItem?) {
        when (searchType) {
            0 -> {
                // Recent-search entries open the coach by type_id, while search results (case 2)
                // use id.
                AppManager.gotoViewCoachDetail(item?.type_id)

            }
            1 -> {
                // Clears the suggestions before filling the search box. The cast throws if
                // baseView is null or is not a SetSearchEditTextView.
                homeSearchCoachAdapter?.setDataList(null)
                (baseView as SetSearchEditTextView).setSearchEditText(item?.name)
            }
            2 -> {
                AppManager.gotoViewCoachDetail(item?.id)
            }
            else -> {
                // Any searchType outside 0 to 2 is treated as a recent-search entry.
                AppManager.gotoViewCoachDetail(item?.type_id)
            }
        }

    }

    override fun onItemClick(item: HomeSearchItem?) {
        onItemCilck(item)
    }

    override fun recentlyDetail(type: String) {
        // requireView throws if the fragment has no view, so call this only after initView. The
        // tips text is visible only in recent mode.
        super.recentlyDetail(type)
        requireView().findViewById<TextView>(R.id.tipsText).visibility = View.VISIBLE
        searchType = 0
        homeSearchCoachAdapter?.setSearchType(searchType)
    }

    override fun searchDetail(type: String, name: String) {
        super.searchDetail(type, name)
        // Hides the tips text for full results, then sets mode 2 so taps use id.
        requireView().findViewById<TextView>(R.id.tipsText).visibility = View.GONE
        searchType = 2
        homeSearchCoachAdapter?.setSearchType(searchType)
    }

    override fun fuzzyDetail(type: String, name: String) {
        super.fuzzyDetail(type, name)
        requireView().findViewById<TextView>(R.id.tipsText).visibility = View.GONE
        searchType = 1
        homeSearchCoachAdapter?.setSearchType(searchType)
    }

    /**
     * All three success callbacks replace the adapter list, including with null, whatever the
     * current searchType is.
     */
    override fun onRecentlySearch(list: List<HomeSearchItem>?) {
        homeSearchCoachAdapter?.setDataList(list)
    }

    override fun onFuzzySearch(list: List<HomeSearchItem>?) {
        homeSearchCoachAdapter?.setDataList(list)
    }

    override fun onSearchSuccess(list: List<HomeSearchItem>?) {
        homeSearchCoachAdapter?.setDataList(list)
    }

}
