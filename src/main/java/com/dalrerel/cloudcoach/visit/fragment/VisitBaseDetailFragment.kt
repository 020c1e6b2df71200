/*
 * Shows a visit's basic details in the section supplied by VisitExpandViewFragment. initView
 * inflates the detail layout, wraps it in MyViewHolder, sets the section title and hands the
 * layout to bindView. bindData copies fields of the inherited visitDetailEntity into the held
 * views. The edit button and the score link each open another activity with ids in a bundle. A
 * date-time wheel dialog is guarded by the isShowDataPicker flag, which is cleared by the dialog's
 * dismiss listener and by its date callback.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.res.activity.ResCommitScoreActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.activity.VisitEditActivity
import com.dalrerel.cloudcoach.visit.widget.wheel.WheelDialog
import java.util.Calendar
import java.util.Date

class VisitBaseDetailFragment:VisitExpandViewFragment(){

    /**
     * Set while the wheel dialog is open so that showDatePicker ignores repeat calls.
     */
    internal var isShowDataPicker=false
    /**
     * Created in initView and null before it, so every write in bindData is skipped if bindData
     * runs earlier.
     */
    private var myHolder:MyViewHolder? = null
    /**
     * Copies the entity's strings straight into the views; a null entity or field gives the view
     * null text, which a TextView shows as empty.
     */
    override fun bindData() {
        myHolder?.customerName?.text=visitDetailEntity?.client_name
        myHolder?.projectName?.text=visitDetailEntity?.project_name
        myHolder?.visitDateCaption?.text=visitDetailEntity?.visit_date
        myHolder?.userCaption?.text=visitDetailEntity?.ouruser
        myHolder?.contactCaption?.text=visitDetailEntity?.visit_contacts
        myHolder?.actionTypeCaption?.text=visitDetailEntity?.actiontypename
        // Flags arrive as strings, and only the exact value "1" shows the resource block. A null
        // entity falls to GONE, which also frees the block's space.
        if(visitDetailEntity?.is_add_user=="1") {
            myHolder?.resLayout?.visibility=View.VISIBLE
        }else{
            myHolder?.resLayout?.visibility=View.GONE

        }
    // Unlike resLayout, the score link uses INVISIBLE, so it keeps its place in the layout while
    // hidden.
    if(visitDetailEntity?.is_show_pingjia=="1"){
            myHolder?.toScore?.visibility=View.VISIBLE
        }else{
            myHolder?.toScore?.visibility=View.INVISIBLE
        }

        // The listener reads visitDetailEntity when tapped, not when bound, so it sends the ids
        // current at click time; each bindData call replaces it.
        myHolder?.toScore?.setOnClickListener {

            var bundle: Bundle = Bundle()
            bundle.putString(Constants.VISIT_ID,visitDetailEntity?.id)
            bundle.putString(Constants.EXPERT_ID,visitDetailEntity?.resource_user_id)
            bundle.putString(Constants.RES_LEVEL_ID,visitDetailEntity?.resource_type_id)

            ActivityUtils.startActivity(bundle, ResCommitScoreActivity::class.java,0,0)
        }
        myHolder?.endDateCaption?.text=visitDetailEntity?.end_date
        myHolder?.resLevel?.text=visitDetailEntity?.resource_type_name
        myHolder?.resName?.text=visitDetailEntity?.resource_user_name
        myHolder?.applyReason?.text=visitDetailEntity?.resource_apply_note
        myHolder?.applyNotes?.text=visitDetailEntity?.resource_note


    }

    /**
     * Looks up each view once by id; with a null rootView every field stays null. customerName is
     * bound to R.id.clientName.
     */
    class MyViewHolder(rootView:View?) {
        var projectName:TextView? = null
        var customerName:TextView? = null
        var visitDateCaption:TextView? = null
        var contactCaption:TextView? = null
        var userCaption:TextView? = null
        var sourceInfo:TextView? = null
        var expectInfo:TextView? = null
        var bottomView: RelativeLayout? = null
        var actionTypeCaption:TextView?=null//行动类型
        var resLayout:LinearLayout?=null
        var endDateCaption:TextView?=null
        var resLevel:TextView?=null
        var resName:TextView?=null
        var toScore:TextView?=null
        var applyReason:TextView?=null
        var applyNotes:TextView?=null

        init {
            projectName= rootView?.findViewById(R.id.projectName)
            customerName=rootView?.findViewById(R.id.clientName)
            visitDateCaption=rootView?.findViewById(R.id.visitDateCaption)
            contactCaption=rootView?.findViewById(R.id.contactCaption)
            userCaption=rootView?.findViewById(R.id.userCaption)
            sourceInfo=rootView?.findViewById(R.id.sourceInfo)
            expectInfo=rootView?.findViewById(R.id.expectInfo)
            bottomView=rootView?.findViewById(R.id.bottomView)
            actionTypeCaption=rootView?.findViewById(R.id.actionTypeCaption)
            resLayout=rootView?.findViewById(R.id.resLayout)
            endDateCaption=rootView?.findViewById(R.id.endDateCaption)
            resLevel=rootView?.findViewById(R.id.resLevel)
            resName=rootView?.findViewById(R.id.resName)
            toScore=rootView?.findViewById(R.id.toScore)
            applyReason=rootView?.findViewById(R.id.applyReason)
            applyNotes=rootView?.findViewById(R.id.applyNotes)

        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // Inflated with no parent, so the root view's layout_* attributes are not applied by this
        // call.
        val visitBaseDetailLayout=LayoutInflater.from(activity).inflate(R.layout.visit_base_detail_layout,null)
        // Built before bindView so that myHolder is ready for any later bindData.
        myHolder=MyViewHolder(visitBaseDetailLayout)
        setTitle("基本信息",R.mipmap.detail_basedetail_ico)
        bindView(visitBaseDetailLayout)
        // holder is the inherited section holder, not myHolder; the edit screen gets only the
        // visit id.
        holder?.editButton?.setOnClickListener {
            val bundle= Bundle()
            bundle.putString(Constants.VISIT_ID,visitDetailEntity?.id)
            ActivityUtils.startActivity(bundle,VisitEditActivity::class.java)


        }
    }

    fun onClick() {
        showDatePicker()
    }
    /**
     * Clears the flag however the dialog closes, including cancel, so the picker can open again.
     */
    private val listener = DialogInterface.OnDismissListener { isShowDataPicker = false }
    private fun showDatePicker() {
        if (isShowDataPicker) {
            return
        }
        isShowDataPicker = true
        // Starts from the next whole hour: 14:37 becomes 15:00. At 23:10, setHours(24) rolls over
        // to 00:00 on the next day, because Date normalizes out-of-range fields.
        val currentDate = Date()
        currentDate.let { date ->
            date.setMinutes(0)
            date.setSeconds(0)
            date.setHours(date.hours + 1)
            // Date.year counts years since 1900 and Date.month is zero-based; these raw values are
            // what the builder receives.
            WheelDialog.Builder(activity)
                    .setCurYear(date.year)
                    .setCurMonth(date.month)
                    .setCurDay(date.date)
                    .setCurHour(date.hours)
                    .setCurMin(date.minutes)
                    .setNegativeButton(getString(R.string.answer_cancel))
                    .setPositiveButton(getString(R.string.answer_save))
                    .setWheelDateBackListener { year, month, day, hour, min ->
                        val calendar = Calendar.getInstance()
                        // The indexed assignment calls Calendar.set(year, month, day, hour,
                        // minute, second), so seconds become 0. month - 1 treats the callback's
                        // month as 1-based, for example 3 becomes 2 for March.
                        calendar[year, month - 1, day, hour, min] = 0
                        isShowDataPicker = false
                    }
                    .create(listener).show()
        }
    }
}
