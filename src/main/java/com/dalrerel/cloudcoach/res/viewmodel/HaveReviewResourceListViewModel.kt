/*
 * Specializes ResourceListViewModel only by overriding getKey to return the checked-resource list
 * key.
 */
package com.dalrerel.cloudcoach.res.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView

class HaveReviewResourceListViewModel(baseView: BaseView) : ResourceListViewModel(baseView) {

    override fun getKey(): String {
        return "my_checked_resource_list"
    }
}
