/*
 * Shows a teacher's tags, each with its support count. It uses the same cache-then-render binding
 * as the other teacher fragments: bindData stores the model and draws only after isCreated(), and
 * initView replays it.
 */
package com.dalrerel.cloudcoach.coach.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.TeacherBind
import com.dalrerel.cloudcoach.coach.model.TeacherDetailModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import kotlinx.android.synthetic.main.ch_teacher_tag_fragment.*

class TeacherTagFragment : BaseFragment(), TeacherBind {

    private var teacherDetailModel: TeacherDetailModel? = null
    override fun bindData(teacherDetailModel: TeacherDetailModel?) {
        this.teacherDetailModel = teacherDetailModel
        if (!isCreated()) return
        var tagList = mutableListOf<String>()
        teacherDetailModel?.tagList?.forEach {
            // Each label is the tag followed by its count in parentheses. For example, tag "calm"
            // with support_count 12 becomes "calm(12)".
            val supplen = "(${it.support_count})"
            tagList.add("${it.tag}${supplen}")
        }
        tagView.setTags(tagList)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        bindData(teacherDetailModel)

    }

    override fun getLayoutId(): Int {
        return R.layout.ch_teacher_tag_fragment
    }
}
