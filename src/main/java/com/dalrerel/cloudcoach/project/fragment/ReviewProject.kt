/*
 * Reuses MyCreateProject's screen but supplies a review-list view model.
 */
package com.dalrerel.cloudcoach.project.fragment

import com.dalrerel.cloudcoach.project.viewmodel.CheckProjectListViewModel
import com.dalrerel.cloudcoach.project.viewmodel.ReviewProjectListViewModel

class ReviewProject : MyCreateProject() {
    override fun getListViewModel(): CheckProjectListViewModel {
        // Created on the first call, then the cached instance is returned.
        if (viewModel == null) {
            viewModel = ReviewProjectListViewModel(this)
        }
        return viewModel!!
    }
}
