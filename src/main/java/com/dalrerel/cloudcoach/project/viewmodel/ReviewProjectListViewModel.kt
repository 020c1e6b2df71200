/*
 * Reuses CheckProjectListViewModel unchanged, except that getKey returns "myChecked".
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView

class ReviewProjectListViewModel(baseView: BaseView) :CheckProjectListViewModel(baseView){

    override fun getKey(): String {
        return "myChecked"
    }
}
