/*
 * Visit list that opens on the fourth tab and loads through a HomeVisitListViewModel given the ids
 * from setVisitIds.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.visit.viewmodel.HomeVisitListViewModel
import com.dalrerel.cloudcoach.visit.viewmodel.VisitListViewModel

class HomeVisitListFragment : VisitListFragment() {

    /**
     * Passed to the view model on every getViewModelMethod call, so ids set later take effect on
     * the next call.
     */
    private var ids: String? = null

    fun setVisitIds(ids: String?) {
        this.ids = ids
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        requireView().findViewById<TabLayout>(R.id.tab).getTabAt(3)?.select()
    }

    override fun getViewModelMethod(): VisitListViewModel {
        // Creates the model only once; later calls reuse it and just update its ids.
        if (visitListViewModel == null) {
            visitListViewModel = HomeVisitListViewModel(this)
        }
        (visitListViewModel as HomeVisitListViewModel).setVisitIds(ids)
        return visitListViewModel ?: HomeVisitListViewModel(this)
    }
}
