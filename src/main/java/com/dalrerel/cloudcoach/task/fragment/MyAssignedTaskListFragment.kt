/*
 * Reuses the own-task list screen and its paging flow but swaps in MyAssignedListViewModel,
 * created once on first request and kept in the shared viewModel field.
 */
package com.dalrerel.cloudcoach.task.fragment

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.task.viewmodel.MyAssignedListViewModel
import com.dalrerel.cloudcoach.task.viewmodel.TaskListViewModel

class MyAssignedTaskListFragment : MyOwnTaskListFragment() {
    override fun getListViewModel(): TaskListViewModel? {
        if (viewModel == null) {
            viewModel = MyAssignedListViewModel(this as BaseView)
        }
        return viewModel
    }
}
