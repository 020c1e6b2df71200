/*
 * Callbacks for loading filters: success gets a nullable FilterEntity and failure gets a message.
 */
package com.dalrerel.cloudcoach.schedule.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.schedule.model.FilterEntity

interface FilterView : BaseView {
    fun onFilterSuccess(t: FilterEntity?)
    fun onFilterFail(msg: String?)

}
