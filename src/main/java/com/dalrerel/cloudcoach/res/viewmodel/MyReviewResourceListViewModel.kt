/*
 * Specializes ResourceListViewModel only by overriding getKey, returning the unchecked-resource
 * list key and nothing more.
 */
package com.dalrerel.cloudcoach.res.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView

/**
 * 我的审核的资源
 */
class MyReviewResourceListViewModel(baseView: BaseView) :
    ResourceListViewModel(baseView) {

    override fun getKey(): String {
        return "my_uncheck_resource_list"
    }
}
