/*
 * Callbacks for loading a sub-list of filter entries: success gets nullable items and failure gets
 * a message.
 */
package com.dalrerel.cloudcoach.schedule.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.schedule.model.FilterEntity

interface FilterSubView : BaseView {
    fun onLoadSubSuccess(t: List<FilterEntity.ListEntity>?)

    fun onLoadSubFail(t: String?)
}
