/*
 * Shows a teacher's name, position, star rating and avatar. bindData caches the model and writes
 * to the views only once isCreated() is true. initView calls it again with the cached model, so
 * data bound before the view exists is shown once the view is created.
 */
package com.dalrerel.cloudcoach.coach.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.TeacherBind
import com.dalrerel.cloudcoach.coach.model.TeacherDetailModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import kotlinx.android.synthetic.main.ch_teacher_base_fragment.*

class TeacherBaseFragment : BaseFragment(), TeacherBind {

    private var teacherDetailModel: TeacherDetailModel? = null
    override fun bindData(teacherDetailModel: TeacherDetailModel?) {
        this.teacherDetailModel = teacherDetailModel
        if (!isCreated()) return
        textName?.text = teacherDetailModel?.realname
        textPosition?.text = teacherDetailModel?.position
        // A missing teacher_fen draws zero stars.
        this.startsProcess?.setStarProgress(teacherDetailModel?.teacher_fen?:0f)
        PhotoManager.setUserHead(requireActivity(), headImageView!!, teacherDetailModel?.avater)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        bindData(teacherDetailModel)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_teacher_base_fragment
    }
}
