/*
 * Shows the complete work list. It reuses the parent's list setup, but hides the right icon and
 * replaces the title click with one that does nothing. bindData here passes every entry instead of
 * only the first.
 */
package com.dalrerel.cloudcoach.coach.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.model.TeacherDetailModel

class TeacherWorkMoreFragment : TeacherWorkFragment() {
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.rightIco).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.titleView).setOnClickListener {
        }
        bindData(teacherDetailModel)
    }

    override fun bindData(teacherDetailModel: TeacherDetailModel?) {
        this.teacherDetailModel = teacherDetailModel
        if (!isCreated) {
            return
        }
        adapter.setDataList(teacherDetailModel?.workList)
    }
}
