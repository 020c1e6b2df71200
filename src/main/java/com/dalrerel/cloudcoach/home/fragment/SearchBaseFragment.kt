/*
 * Acts as the shared base for the search tabs. It holds the view model, the list, the current
 * search mode and the host view, and passes the three search requests to the view model with
 * default type codes. Subclasses override these methods, call super, then record searchType.
 */
package com.dalrerel.cloudcoach.home.fragment

import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.home.view.HomeSearchView
import com.dalrerel.cloudcoach.home.viewmodel.HomeSearchViewModel

abstract class SearchBaseFragment : BaseFragment(), HomeSearchView {


    /**
     * This stays null until a subclass creates it in initView. Until then, the request methods
     * below silently do nothing.
     */
    var homeSearchViewModel: HomeSearchViewModel? = null
    var recyclerList: RecyclerView? = null

    var nowPosition = 0

    // 0: recent searches, 1: fuzzy suggestions, 2: search results
    var searchType = 0

    /**
     * Subclasses cast this to SetSearchEditTextView when a fuzzy suggestion is tapped, so it must
     * be set to such a view before then.
     */
    var baseView: BaseView? = null

    open fun recentlyDetail(type: String = "0") {
        homeSearchViewModel?.recentlyDetail(type)
    }

    open fun searchDetail(type: String = "2", name: String) {
        homeSearchViewModel?.searchDetail(type, name)
    }

    open fun fuzzyDetail(type: String = "0", name: String) {
        homeSearchViewModel?.fuzzyDetail(type, name)
    }
}
