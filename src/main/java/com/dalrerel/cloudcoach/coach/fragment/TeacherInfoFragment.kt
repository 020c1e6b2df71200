/*
 * Shows a teacher's introduction text. bindData binds it from the model, and initView replays the
 * cached model.
 */
package com.dalrerel.cloudcoach.coach.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.TeacherBind
import com.dalrerel.cloudcoach.coach.model.TeacherDetailModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import kotlinx.android.synthetic.main.ch_teacher_info_fragment.*

class TeacherInfoFragment : BaseFragment(), TeacherBind {

    private var teacherDetailModel: TeacherDetailModel? = null
    override fun bindData(teacherDetailModel: TeacherDetailModel?) {
        this.teacherDetailModel = teacherDetailModel
        // There is no isCreated() guard here, so this method must run only after the view exists.
        textContent.text = teacherDetailModel?.intro
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        bindData(teacherDetailModel)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_teacher_info_fragment
    }
}
