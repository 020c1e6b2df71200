/*
 * Provides the client search tab. initView builds the view model and adapter, then loads either a
 * full search for a preset searchText or the recent searches with type "2". Each request method
 * calls the base to reach the view model, then stores searchType and passes it to the adapter
 * before results arrive. Every HomeSearchView result callback replaces the adapter list. A tap
 * opens client details, or, for a fuzzy suggestion, clears the list and puts the name into the
 * host's search box.
 */
package com.dalrerel.cloudcoach.home.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.ClientDetailActivity
import com.dalrerel.cloudcoach.comm.model.HomeSearchItem
import com.dalrerel.cloudcoach.comm.view.SetSearchEditTextView
import com.dalrerel.cloudcoach.home.adapter.HomeSearchClientAdapter
import com.dalrerel.cloudcoach.home.view.HomeSearchView
import com.dalrerel.cloudcoach.home.viewmodel.HomeSearchViewModel
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants

class SearchClientFragment : SearchBaseFragment(), HomeSearchView {

    var homeSearchClientAdapter: HomeSearchClientAdapter? = null

    /**
     * Assign a non-empty value before initView runs so the tab opens with search results instead
     * of recent searches.
     */
    var searchText: String = ""

    override fun getLayoutId(): Int {
        return R.layout.ch_search_client_fragment
    }

    /**
     * All three failure callbacks only show a toast with the message, so the list keeps its
     * previous contents.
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
        homeSearchClientAdapter = HomeSearchClientAdapter(requireActivity())
        homeSearchClientAdapter?.setView(this)
        val layoutManager = LinearLayoutManager(activity)
        recyclerList?.layoutManager = layoutManager
        recyclerList?.adapter = homeSearchClientAdapter
        recyclerList?.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))


        // A searchText set before the view is created runs a full search through searchDetail,
        // which sets searchType to 2; otherwise recent searches go straight to the view model and
        // searchType keeps the initial 0.
        if (searchText.isNotEmpty()) {
            searchDetail("2", searchText)
        } else {
            homeSearchViewModel?.recentlyDetail("2")
        }


    }

    private fun onItemCilck(item: HomeSearchItem?) {
        // The mode recorded by the last request method decides how a tap is handled, since every
        // kind of result shares one adapter.
        when (searchType) {
            0 -> {
                val bundle = Bundle()
                // A recent-search entry sends type_id as the client ID extra, while a search
                // result (case 2) sends id.
                bundle.putSerializable(Constants.ID, item?.type_id)
                ActivityUtils.startActivity(
                    bundle,
                    ClientDetailActivity::class.java,
                    0,
                    0
                )
            }
            1 -> {
                // Clears the suggestions and then writes the tapped name into the search box. The
                // cast throws if baseView is null or is not a SetSearchEditTextView.
                homeSearchClientAdapter?.setDataList(null)
                (baseView as SetSearchEditTextView).setSearchEditText(item?.name)
            }
            2 -> {
                val bundle = Bundle()
                bundle.putSerializable(Constants.ID, item?.id)
                ActivityUtils.startActivity(
                    bundle,
                    ClientDetailActivity::class.java,
                    0,
                    0
                )
            }
            else -> {
                // Any searchType value other than 0, 1 or 2 is handled like a recent-search entry
                // and uses type_id.
                val bundle = Bundle()
                bundle.putSerializable(Constants.ID, item?.type_id)
                ActivityUtils.startActivity(
                    bundle,
                    ClientDetailActivity::class.java,
                    0,
                    0
                )
            }
        }

    }

    override fun onItemClick(item: HomeSearchItem?) {
        onItemCilck(item)
    }

    /**
     * requireView throws if this runs while the fragment has no view. The tips text is shown only
     * for recent searches.
     */
    override fun recentlyDetail(type: String) {
        super.recentlyDetail(type)
        requireView().findViewById<TextView>(R.id.tipsText).visibility = View.VISIBLE
        searchType = 0
        homeSearchClientAdapter?.setSearchType(searchType)
    }

    override fun searchDetail(type: String, name: String) {
        super.searchDetail(type, name)
        // Unlike the other two modes, this one leaves tipsText visibility as it was.
        searchType = 2
        homeSearchClientAdapter?.setSearchType(searchType)
    }

    /**
     * Hides the tips text and switches the adapter to suggestion mode (1) before the suggestions
     * arrive.
     */
    override fun fuzzyDetail(type: String, name: String) {
        super.fuzzyDetail(type, name)
        requireView().findViewById<TextView>(R.id.tipsText).visibility = View.GONE
        searchType = 1
        homeSearchClientAdapter?.setSearchType(searchType)
    }

    /**
     * Each of the three success callbacks replaces the list with whatever arrives, including null,
     * whatever the current searchType is.
     */
    override fun onRecentlySearch(list: List<HomeSearchItem>?) {
        homeSearchClientAdapter?.setDataList(list)
    }

    override fun onFuzzySearch(list: List<HomeSearchItem>?) {
        homeSearchClientAdapter?.setDataList(list)
    }

    override fun onSearchSuccess(list: List<HomeSearchItem>?) {
        homeSearchClientAdapter?.setDataList(list)
    }
}
