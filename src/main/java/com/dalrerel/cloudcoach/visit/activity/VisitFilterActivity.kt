/*
 * Visit filter screen that gives the shared filter activity a visit list view model, passing it
 * the list ids read from the intent's DATA_KEY extra (null when there are no extras).
 */
package com.dalrerel.cloudcoach.visit.activity

import com.dalrerel.cloudcoach.comm.activity.CommFilterActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.viewmodel.VisitListViewModel

/**
 *
 * 拜访筛选界面
 *
 */
class VisitFilterActivity : CommFilterActivity() {
    private var listIds: String? = null
    override fun getViewModel() {
        commFilterViewModel = VisitListViewModel(this)
        commFilterViewModel?.listIds = listIds
    }

    override fun getData() {
        super.getData()
        val bundle = intent.extras
        listIds = bundle?.getString(Constants.DATA_KEY)
    }
}
