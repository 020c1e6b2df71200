/*
 * Reuses the create-consultation screen to edit an existing consultation, and only relabels its OK
 * button. loadData asks for the consultation detail and for the coach project info. When the
 * detail arrives, it fills the description, teacher, start time and member list, then marks the
 * status view as loaded. The project info fills the reminder time. Saving reads the start time and
 * teacher back from the view tags, and date picking starts from the consultation's begin time.
 */
package com.dalrerel.cloudcoach.coach.activity

import android.os.Bundle
import android.widget.Button

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.model.CoachDetail
import com.dalrerel.cloudcoach.coach.model.CoachProjectInfo
import com.dalrerel.cloudcoach.coach.model.TeacherBean
import com.dalrerel.cloudcoach.coach.view.CoachDetailView
import com.dalrerel.cloudcoach.coach.viewmodel.CoachDetailViewModel
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.widget.NormalEditText
import com.dalrerel.cloudcoach.widget.StatusView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.sql.Date
import java.util.ArrayList
import java.util.Calendar

/**
 * 编辑咨询。
 */
class EditCoachActivity : CreateCoachActivity(), CoachDetailView {

    /**
     * Created on first use with this activity as its view, so the detail results arrive through
     * the CoachDetailView overrides.
     */
    private val coachDetailViewModel: CoachDetailViewModel by lazy {
        CoachDetailViewModel(this)
    }
    /**
     * Kept from onLoadDetailSuccess so that getSelectDate can use its begin time. It stays null
     * until the detail has loaded.
     */
    private var coachDetail: CoachDetail? = null


    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<Button>(R.id.okButton).text = "保存"
    }

    /*begin  观察咨询详情*/
    override fun onStatusChange(status: String?) {
    }

    override fun onLoadDetailSuccess(coachDetail: CoachDetail?) {
        this.coachDetail = coachDetail
        val teacherBean = TeacherBean().apply {
            realname = coachDetail?.teacher_realname
            userid = coachDetail?.teacher_sso_id
            head = coachDetail?.teacher_heads
        }
        findViewById<NormalEditText>(R.id.editDesc).setText(coachDetail?.consult_time_text)
        bindTeacherData(teacherBean)
        // begintime is in seconds and is multiplied to get milliseconds, for example 1700 becomes
        // 1,700,000 ms. A missing begintime gives 0, the epoch.
        bindStartTime(Date((coachDetail?.begintime ?: 0) * 1000))
        setMember(coachDetail)
        // The status view is marked as loaded only after all the fields are filled.
        findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    override fun onLoadDetailFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
    }

    override fun onCancelSuccess() {
    }
    /*end  观察咨询详情*/

    /*begin  观察教练项目详情*/
    override fun onLoadCoachProjectSuccess(t: CoachProjectInfo?) {
        bindRemindTime(t)
    }
    /*end  观察教练项目详情*/

    private fun setMember(coachDetail: CoachDetail?) {
        // Each user_lists entry becomes a Member, with empty strings in place of null fields. The
        // list is built on a new thread and handed to selectedAdapter on the main thread.
        Observable.just(coachDetail).flatMap {
            val members = ArrayList<Member>()
            coachDetail?.user_lists?.forEach {
                members.add(
                        Member(
                                userId = it.sso_id ?: "",
                                name = it.sso_realname ?: "",
                                avatar = it.heads ?: ""))
            }
            Observable.just(members)
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe {
            selectedAdapter.setDataList(it)
        }
    }

    /**
     * Replaces the parent's loading with two separate requests. Their results may arrive in either
     * order, and each fills its own fields.
     */
    override fun loadData() {
        coachDetailViewModel.loadDetail(coachId)
        editViewModel.loadCoachProjectInfo(projectId)
    }

    override fun doSave() {
        // This expects the start-time field's tag to hold a number string and the teacher field's
        // tag to hold a TeacherBean. Otherwise toLong or the cast throws.
        val startDate = findViewById<NormalEditText>(R.id.editStartTime).tag.toString().toLong()
        val teacherBean = findViewById<NormalEditText>(R.id.editTeacherName).tag as TeacherBean
        editViewModel.editCoach(coachId, projectId, teacherBean.userid,
                startDate, findViewById<NormalEditText>(R.id.editDesc).text.toString(),
                selectedAdapter.getSelected())
    }

    /**
     * The start date is the same value as the selected date: the consultation's begin time.
     */
    override fun getStartDate(): Calendar {
        return getSelectDate()
    }

    override fun getSelectDate(): Calendar {
        // If the detail has not loaded yet, this is 0 and the calendar is set to the epoch.
        val currentTime: Long = (coachDetail?.begintime ?: 0) * 1000
        return Calendar.getInstance().apply {
            timeInMillis = currentTime
        }
    }
}
