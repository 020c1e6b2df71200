/*
 * Full-list variant of the education section. It reuses the parent's list setup but hides the
 * arrow icon, makes the title tap do nothing and binds every entry instead of only the first.
 */
package com.dalrerel.cloudcoach.coach.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.coach.model.TeacherDetailModel
import kotlinx.android.synthetic.main.ch_teacher_edu_back_fragment.*

class TeacherEduBackMoreFragment : TeacherEduBackFragment() {


    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        rightIco.visibility = View.GONE
        // 替换父类的标题点击，点击不再跳转
        titleView.setOnClickListener {

        }
        bindData(teacherDetailModel)
    }

    // Follows the parent's caching rule but passes eduList whole. Because bindData is virtual, the
    // parent's initView already calls this version.
    override fun bindData(teacherDetailModel: TeacherDetailModel?) {
        this.teacherDetailModel = teacherDetailModel
        if (!isCreated()) return
        adapter.setDataList(teacherDetailModel?.eduList)
    }
}
