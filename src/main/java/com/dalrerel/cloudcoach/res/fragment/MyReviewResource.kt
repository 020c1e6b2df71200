package com.dalrerel.cloudcoach.res.fragment

import com.dalrerel.cloudcoach.res.viewmodel.MyReviewResourceListViewModel
import com.dalrerel.cloudcoach.res.viewmodel.ResourceListViewModel

/**
 * Reuses the applied-resource list screen but installs a MyReviewResourceListViewModel once, so
 * every load and paging call goes to that model.
 */
class MyReviewResource : MyAppliedResource() {
    override fun getListViewModel(): ResourceListViewModel? {
        if (viewModel == null) {
            viewModel = MyReviewResourceListViewModel(this);
        }
        return viewModel
    }
}
