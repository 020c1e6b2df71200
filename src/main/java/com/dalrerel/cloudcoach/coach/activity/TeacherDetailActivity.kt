/*
 * Shows one teacher's profile as six fragments stacked in a single container and loads it by the
 * id passed in the launching Intent. initView reads that id, adds all six fragments and shows the
 * base and info fragments, then starts the load. When a TeacherDetailModel arrives, the base and
 * info fragments are always bound. The work, tag, education and book fragments are shown and bound
 * only when their list is non-empty, and hidden otherwise. A pull-to-refresh reloads with the same
 * id, and both success and failure end the refresh.
 */
package com.dalrerel.cloudcoach.coach.activity

import android.os.Bundle
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.fragment.TeacherBaseFragment
import com.dalrerel.cloudcoach.coach.fragment.TeacherBookFragment
import com.dalrerel.cloudcoach.coach.fragment.TeacherEduBackFragment
import com.dalrerel.cloudcoach.coach.fragment.TeacherInfoFragment
import com.dalrerel.cloudcoach.coach.fragment.TeacherTagFragment
import com.dalrerel.cloudcoach.coach.fragment.TeacherWorkFragment
import com.dalrerel.cloudcoach.coach.model.TeacherDetailModel
import com.dalrerel.cloudcoach.coach.view.TeacherDetailView
import com.dalrerel.cloudcoach.coach.viewmodel.TeacherDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.utils.Constants

import kotlinx.android.synthetic.main.ch_activity_teacher_detail.*

class TeacherDetailActivity : BaseActivity(), Loading, TeacherDetailView {
    override fun onDetailSuccess(t: TeacherDetailModel?) {
        refreshView.finishRefresh(true)
        teacherBaseFragment.bindData(t)
        teacherInfoFragment.bindData(t)
        // A null or empty list hides that fragment without binding it. For example, if workList
        // has two items and tagList is empty, the work fragment is shown and bound and the tag
        // fragment is hidden.
        if (t?.workList != null &&  t?.workList!!.isNotEmpty()) {
            normalShowFragment(teacherWorkFragment)
            teacherWorkFragment.bindData(t)
        } else {
            normalHideFragment(teacherWorkFragment)
        }
        if (t?.tagList != null &&  t?.tagList!!.isNotEmpty()) {
            normalShowFragment(teacherTagFragment)
            teacherTagFragment.bindData(t)
        } else {
            normalHideFragment(teacherTagFragment)
        }
        if (t?.eduList != null &&  t?.eduList!!.isNotEmpty()) {
            normalShowFragment(teacherEduBackFragment)
            teacherEduBackFragment.bindData(t)
        } else {
            normalHideFragment(teacherEduBackFragment)
        }
        if (t?.bookList != null &&  t?.bookList!!.isNotEmpty()) {
            normalShowFragment(teacherBookFragment)
            teacherBookFragment.bindData(t)
        } else {
            normalHideFragment(teacherBookFragment)
        }

        // The success state is set even when t is null. In that case the base and info fragments
        // receive null and all four optional fragments are hidden.
        statusView.onSuccess()
    }

    override fun onDetailFail(t: String?) {
        // Ends the pull-to-refresh as failed. The failure text is not shown.
        refreshView.finishRefresh(false)
        statusView.onFail()
    }

    // Set once by getData and passed unchanged to every load. It stays null if the Intent has no
    // Constants.ID extra.
    private var teacherId:String? = null
    private val detailViewModel by lazy { TeacherDetailViewModel(this) }
    // Created lazily and only added to the container in initView.
    private val teacherInfoFragment by lazy { TeacherInfoFragment() }

    private val teacherWorkFragment by lazy { TeacherWorkFragment() }

    private val teacherTagFragment by lazy { TeacherTagFragment() }

    private val teacherEduBackFragment by lazy { TeacherEduBackFragment() }

    private val teacherBookFragment by lazy { TeacherBookFragment() }

    private val teacherBaseFragment by lazy { TeacherBaseFragment() }

    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text = "教练档案"
        // Must run before startLoad so that the first load uses the passed id.
        getData()
        // All six fragments share R.id.childLayout, with tags A to F. Only base and info are shown
        // up front, and the other four wait for the detail result.
        addFragment(R.id.childLayout, teacherBaseFragment,"A")
        addFragment(R.id.childLayout,teacherInfoFragment,"B")
        addFragment(R.id.childLayout,teacherWorkFragment,"C")
        addFragment(R.id.childLayout,teacherTagFragment,"D")
        addFragment(R.id.childLayout,teacherEduBackFragment,"E")
        addFragment(R.id.childLayout,teacherBookFragment,"F")
        normalShowFragment(teacherBaseFragment)
        normalShowFragment(teacherInfoFragment)
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        refreshView.setOnRefreshListener {
            // A refresh skips statusView.onLoad, so the current content stays visible until
            // onDetailSuccess or onDetailFail ends the refresh.
            detailViewModel.loadDetail(teacherId)
        }
        startLoad()
    }

    override fun startLoad() {
        // Used for the first load. It shows the full loading state, unlike a pull-to-refresh.
        statusView.onLoad()
        detailViewModel.loadDetail(teacherId)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_teacher_detail
    }

    private fun getData(){
        // If the Intent or its extras are null, teacherId keeps its current value.
        intent?.run {
            extras?.run {
                teacherId = getString(Constants.ID)

            }
        }
    }
}
