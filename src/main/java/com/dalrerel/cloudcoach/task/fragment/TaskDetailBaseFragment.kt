package com.dalrerel.cloudcoach.task.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.task.model.TaskDetailEntity
import kotlinx.android.synthetic.main.fragment_task_detail_base.*

class TaskDetailBaseFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_task_detail_base
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        baseInfoView.setMinEms(2)
    }

    // Rows are rebuilt on each call. For relatedstatus 1 and 3, related.name is copied into
    // detail.name, and for 2, related.clientname is copied. If related is null, 1 and 3 store an
    // empty name, and for 2 toString() stores the text "null".
    fun bindData(data: TaskDetailEntity?) {
        baseInfoView.clear()
        when (data?.detail?.relatedstatus) {
            1 -> {  baseInfoView.addItem("name", "项目")
                data?.detail?.name = data?.related?.name?.toString() ?: ""
            }
            2 -> {  baseInfoView.addItem("clientname", "客户")
                data?.detail?.clientname = data?.related?.clientname.toString()
            }
            3 -> {  baseInfoView.addItem("name", "联系人")
                data?.detail?.name = data?.related?.name?.toString() ?: ""
            }
            4 -> {  baseInfoView.addItem("", "客户")
            }
        }
        baseInfoView.addItem("principalname", "负责人")
        baseInfoView.addItem("endtime", "结束时间")
        baseInfoView.addItem("createname", "创建人")
        baseInfoView.addItem("content", "事件内容")
        baseInfoView.addItem("note", "申请说明")

        // Values reach the rows by key, through detail turned into JSON and parsed back into a
        // map.
        val map = JSONExtension.parseMap(JSONExtension.toJSONString(data?.detail))
        baseInfoView.setValue(map)
    }
}
