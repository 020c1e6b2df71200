/*
 * Reuses the MyCreateProject screen, but creates and caches an UnReviewProjectListViewModel as its
 * list view model.
 */
package com.dalrerel.cloudcoach.project.fragment

import com.dalrerel.cloudcoach.project.viewmodel.CheckProjectListViewModel
import com.dalrerel.cloudcoach.project.viewmodel.UnReviewProjectListViewModel

class UnReviewProject : MyCreateProject() {

    override fun getListViewModel(): CheckProjectListViewModel {
        if (viewModel == null) {
            viewModel = UnReviewProjectListViewModel(this)
        }
        return (viewModel)!!
    }

}
