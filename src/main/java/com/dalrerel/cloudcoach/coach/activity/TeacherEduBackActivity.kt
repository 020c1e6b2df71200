/*
 * Shows a teacher's work history and education background as two fragments stacked in one
 * container. initView first reads the TeacherDetailModel serialized into the intent extras, then
 * sets the title and back button, adds both fragments, and finally calls bindData. bindData shows
 * each fragment and passes it the model only when its list has entries, and hides it otherwise.
 * Because it implements TeacherBind, bindData can also be called again later to refresh both
 * sections.
 */
package com.dalrerel.cloudcoach.coach.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.TeacherBind
import com.dalrerel.cloudcoach.coach.fragment.TeacherEduBackMoreFragment
import com.dalrerel.cloudcoach.coach.fragment.TeacherWorkMoreFragment
import com.dalrerel.cloudcoach.coach.model.TeacherDetailModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class TeacherEduBackActivity:BaseActivity(),TeacherBind {
    override fun getLayoutId(): Int {
        return R.layout.ch_activity_teacher_edu_back
    }

    private val teacherEduBackMoreFragment by lazy {
        TeacherEduBackMoreFragment()
    }

    private val teacherWorkMoreFragment by lazy {
        TeacherWorkMoreFragment()
    }

    private var detailModel:TeacherDetailModel? = null

    /**
     * Each section is handled on its own: a null model, or a null or empty list, hides that
     * fragment instead of binding it.
     */
    override fun bindData(teacherDetailModel: TeacherDetailModel?) {
        this.detailModel = teacherDetailModel

        if(detailModel?.workList!=null && detailModel?.workList!!.isNotEmpty()){
            normalShowFragment(teacherWorkMoreFragment)
            teacherWorkMoreFragment.bindData(detailModel)
        }else{
            normalHideFragment(teacherWorkMoreFragment)
        }

        if(detailModel?.eduList!=null && detailModel?.eduList!!.isNotEmpty()){
            normalShowFragment(teacherEduBackMoreFragment)
            teacherEduBackMoreFragment.bindData(detailModel)
        }else{
            normalHideFragment(teacherEduBackMoreFragment)
        }

    }

    override fun initView(savedInstanceState: Bundle?) {
        // This must run before the bindData call at the end so that detailModel already holds the
        // model from the intent.
        getData()

        findViewById<NormalTextView>(R.id.titleBar).text = "背景经历"
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        // Both fragments have to be added before bindData shows or hides them. They share the
        // container and the tag "A".
        addFragment(R.id.container,teacherWorkMoreFragment,"A")
        addFragment(R.id.container,teacherEduBackMoreFragment,"A")

        bindData(detailModel)
    }

    private fun getData(){
        val bundle = intent.extras
        // With no extras the field stays null, and bindData then hides both sections.
        bundle?.let {
            this.detailModel = it.getSerializable(Constants.DATA_KEY) as TeacherDetailModel
        }
    }
}
