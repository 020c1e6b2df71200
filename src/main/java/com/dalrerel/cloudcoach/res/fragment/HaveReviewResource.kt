/*
 * Reuses the applied-resource list screen but installs a HaveReviewResourceListViewModel once, so
 * every load and paging call goes to that model.
 */
package com.dalrerel.cloudcoach.res.fragment

import com.dalrerel.cloudcoach.res.viewmodel.HaveReviewResourceListViewModel
import com.dalrerel.cloudcoach.res.viewmodel.ResourceListViewModel

class HaveReviewResource : MyAppliedResource() {
    override fun getListViewModel(): ResourceListViewModel? {
        if (viewModel == null) {
            viewModel = HaveReviewResourceListViewModel(this);
        }
        return viewModel
    }
}
