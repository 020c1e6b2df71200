/*
 * Reports an update as a nullable list of TaskMessageEntity.ListEntity items, or a failure text.
 */
package com.dalrerel.cloudcoach.weekly.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.weekly.entity.TaskMessageEntity

interface UpdateView : BaseView {
    fun onUpdateSuccess(t: List<TaskMessageEntity.ListEntity>?);
    fun onUpdateFail(t: String?);
}
