/*
 * Lists a task's log entries in a vertical RecyclerView using TaskDetailRecordListAdapter. Each
 * bindData call with new detail data replaces the rows.
 */
package com.dalrerel.cloudcoach.task.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.task.adapter.TaskDetailRecordListAdapter
import com.dalrerel.cloudcoach.task.model.TaskDetailEntity
import kotlinx.android.synthetic.main.fragment_task_detail_record.*

class TaskDetailRecordFragment: BaseFragment() {
    private val adapter : TaskDetailRecordListAdapter by lazy { TaskDetailRecordListAdapter(requireActivity()) }
    override fun getLayoutId(): Int {
        return R.layout.fragment_task_detail_record;
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
       listView.layoutManager = LinearLayoutManager(activity)
        listView.adapter = adapter
    }

    fun bindData(data: TaskDetailEntity?) {
        // Hands the log list straight to the adapter, so a null detail or log gives the adapter
        // null.
        adapter.setDataList(data?.log)
    }
}
