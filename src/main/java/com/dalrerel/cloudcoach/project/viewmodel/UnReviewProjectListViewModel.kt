/*
 * Reuses CheckProjectListViewModel unchanged except for the key "myUnchecked" returned by getKey.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView

class UnReviewProjectListViewModel(baseView: BaseView) : CheckProjectListViewModel(baseView) {
    override fun getKey(): String {
        return "myUnchecked"
    }
}
