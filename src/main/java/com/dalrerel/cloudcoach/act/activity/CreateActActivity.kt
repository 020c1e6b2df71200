/*
 * Provides a form screen for creating an activity: a name, a place, start and end times, and a
 * grid of chosen participants, saved through ActEditViewModel. initView adds the four required
 * fields and wires the clicks. Time fields open a wheel picker that stores epoch seconds and keeps
 * the two times in order. Participants come back from SelectMemberActivity through
 * onActivityResult. saveData checks the fields, then sends the map built by getSaveData.
 * Subclasses can override both methods to change what is saved.
 */
package com.dalrerel.cloudcoach.act.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.act.viewmodel.ActEditViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.adapter.ProjectSelectedMemberAdapter
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.visit.widget.wheel.WheelDialog
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.ch_act_create_act_activity.*

import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

open class CreateActActivity : BaseActivity(),AddView {
    companion object {
        /**
         * Request code for SelectMemberActivity; onActivityResult accepts the returned list only
         * for this code.
         */
        const val REQUEST_JOINED_CODE = 1
    }
    /**
     * Set while a time picker is open, so a second tap cannot open another one.
     */
    private var isShowDataPicker = false
    /**
     * Holds the chosen participants; getSaveData reads from it, and subclasses may fill it
     * directly.
     */
    protected val joinedAdapter by lazy { ProjectSelectedMemberAdapter(this) }
    private val actEditViewModel by lazy { ActEditViewModel(this) }
    /**
     * The view model calls this after a save succeeds; the screen then closes.
     */
    override fun onAddSuccess(t: Any?) {
        finish()
    }
    /**
     * On a failed save the message is shown in a dialog and the form stays open.
     */
    override fun onAddFail(t: String?) {
       AppManager.showCommDialogMessage(this,t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility=View.VISIBLE
        rightView.visibility=View.VISIBLE
        rightButton.visibility=View.VISIBLE
        titleBar.text="活动"
        backButton?.setOnClickListener{
            finish()
        }
        rightButton.setOnClickListener{
            saveData()
        }
        rightButton.setCompoundDrawables(null,null,null,null)
        rightButton.text="保存"
        detailBodyView.addItem("activityname","名称","请输入活动名称",true,DetailBodyEditView.Type.TEXT)
        detailBodyView.addItem("activityaddr","地点","请输入活动地点",true,DetailBodyEditView.Type.TEXT)
        detailBodyView.addItem("starttime","开始时间","请选择开始时间",true,DetailBodyEditView.Type.OBJECT)
        detailBodyView.addItem("endtime","结束时间","请选择结束时间",true,DetailBodyEditView.Type.OBJECT)
        // Each row's tag is its FieldDescEntity, so the field name tells which row was tapped;
        // only the two time rows react.
        detailBodyView.setOnClickListener {
            val fieldEntity=it.tag as FieldDescEntity
            if(fieldEntity.filedName=="starttime"||fieldEntity.filedName=="endtime")
            {
                showDatePicker(fieldEntity.filedName!!)
            }
        }
        // Five columns with vertical scrolling off and auto-measure on, so the grid grows to show
        // every member instead of scrolling inside the page.
        val manager=object :GridLayoutManager(this,5){
            override fun canScrollVertically(): Boolean {
                return false
            }

            override fun isAutoMeasureEnabled(): Boolean {
                return true
            }
        }
        joinedUserListView?.layoutManager=manager
        joinedUserListView.adapter=joinedAdapter
        // The add tile opens member selection; delete and head clicks need no extra handling here.
        joinedAdapter?.addItemListener(object :ProjectSelectedMemberAdapter.ItemListener{
            override fun onAddClick() {
                 gotoAddJoined()
            }

            override fun onDelComplete() {
            }

            override fun onHeadClick(id: String) {
            }

        })
        // Starts with an empty list so the grid shows only the add tile until members are picked.
        joinedAdapter.setDataList(ArrayList())
        detailBodyView.hideMoreButton()
    }
    /**
     * Runs on the title bar's save button. A non-empty message from checkMustFill means a required
     * field is blank, and nothing is saved.
     */
    open fun saveData(){
        val msg=detailBodyView.checkMustFill()
        if(!TextUtils.isEmpty(msg))
        {
            AppManager.showCommDialogMessage(this,msg)
            return
        }
        // Both values are epoch seconds stored as strings. Equal times pass; only an end time
        // before the start time is refused.
        if(detailBodyView.getValue("starttime").toString().toLong() >
                detailBodyView.getValue("endtime").toString().toLong())
        {
            ToastUtil.showShortToast("结束时间不能小于开始时间")
            return
        }
        actEditViewModel.save(getSaveData())
    }
    /**
     * Returns the form's field map plus "partners", the commIds of the selected members joined
     * with commas, e.g. "a,b"; it is an empty string when nobody is selected.
     */
    open fun getSaveData():HashMap<String,Any>{
        val map= detailBodyView.getData()
        val joinedSb=StringBuilder()
        joinedAdapter.getSelected().forEach {
            if(joinedSb.isNotEmpty()){
                joinedSb.append(",")
            }
            joinedSb.append(it.commId)
        }
         map["partners"]=joinedSb.toString()
        return map
    }
    /**
     * Builds a filter map that holds the current user's id as both key and value, then opens
     * SelectMemberActivity with the current selection and that filter. The map is built on a new
     * thread, and the activity is started on the main thread.
     */
    private fun gotoAddJoined(){
        Observable.just(1).flatMap {
            val map=HashMap<String ,String>()
            val userId=Preference.getInstance(this).userId
            map[userId]=userId
            Observable.just(map)
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .subscribe {
                val intent =  Intent()
                val bundle =  Bundle()
                bundle.putSerializable(Constants.SELECT_DATA_KEY, joinedAdapter?.getSelected() as Serializable?)
                bundle.putSerializable(Constants.FILTER_DATA_KEY,it as Serializable)
                intent.putExtras(bundle)
                intent.setClass(this, SelectMemberActivity::class.java)
                startActivityForResult(intent, REQUEST_JOINED_CODE)
            }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK)
            return
        if (requestCode == REQUEST_JOINED_CODE) {
            // The returned list replaces the grid's contents completely rather than adding to
            // them.
            val list:List<Member>? = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>
            joinedAdapter.setDataList(list)
        }
    }
    override fun getLayoutId(): Int {
      return R.layout.ch_act_create_act_activity
    }
    /**
     * Opens a wheel picker for one time field. The stored value is in seconds, so it is multiplied
     * by 1000. When it is empty, the picker starts at the next whole hour, e.g. 14:37 becomes
     * 15:00.
     */
    private fun showDatePicker(filedName :String){
        if(isShowDataPicker)
            return
        isShowDataPicker=true
        val time= detailBodyView.getValue(filedName)
        val millis =if ( TextUtils.isEmpty(time.toString()) ) 0 else  time.toString().toLong() * 1000
        val curDate = if ( millis > 0 )  Date(millis) else  Date().apply {
            minutes = 0
            seconds = 0
            hours += 1
        }

         WheelDialog.Builder(this)
            .setCurYear(curDate.year)
            .setCurMonth(curDate.month)
            .setCurDay(curDate.date)
            .setCurHour(curDate.hours)
            .setCurMin(curDate.minutes)
            .setNegativeButton(getString(R.string.answer_cancel))
            .setPositiveButton(getString(R.string.answer_true))
            .setWheelDateBackListener { year, month, day, hour, min ->
                 val cal = Calendar.getInstance()
                 // The callback's month is one-based, while Calendar months are zero-based, so
                 // picking 3 stores March. Seconds are set to 0.
                 cal[year, month - 1, day, hour, min] = 0
                // The shown text is the formatted time, and the stored value is seconds since the
                // epoch.
                detailBodyView.setValue(filedName, DateUtils.formatTime(cal.timeInMillis), (cal.timeInMillis / 1000).toString())
                 isShowDataPicker =false
                 // keep the end time one hour after the start time when the range is invalid or unset
                 if( detailBodyView.getValue("starttime") != null  &&  detailBodyView.getValue("starttime") != "" ) {
                     // Runs only when both times are set. If they are out of order, the field not
                     // just picked is moved one hour away from the picked time.
                     if( detailBodyView.getValue("endtime") != null  &&  detailBodyView.getValue("endtime")!= "" ) {
                         if(detailBodyView.getValue("starttime").toString().toLong() > detailBodyView.getValue("endtime").toString().toLong()) {
                             if(filedName == "starttime"){
                                 detailBodyView.setValue("endtime", DateUtils.formatTime(cal.timeInMillis + (1 * 3600 * 1000)), ((cal.timeInMillis + (1 * 3600 * 1000)) / 1000).toString())
                             }else{
                                 detailBodyView.setValue("starttime", DateUtils.formatTime(cal.timeInMillis - (1 * 3600 * 1000)), ((cal.timeInMillis - (1 * 3600 * 1000)) / 1000).toString())
                             }
                         }
                     } else {
                         // The end time is still empty, so it is set one hour after the chosen
                         // start, e.g. 10:00 gives 11:00.
                         detailBodyView.setValue("endtime", DateUtils.formatTime(cal.timeInMillis + (1 * 3600 * 1000)), ((cal.timeInMillis + (1 * 3600 * 1000)) / 1000).toString())
                     }
                 }
            }
            .create {
                // Also clears the flag here, so the picker can be opened again when it closes
                // without a choice.
                isShowDataPicker = false
            }
            .show()
    }

}
