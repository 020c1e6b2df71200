/*
 * Turns the add-schedule screen into an edit screen for an existing schedule. It reads a schedule
 * id and an optional detail from the intent extras, then asks ScheduleDetailViewModel to load the
 * detail for that id. The view model reports back through loadComplete or loadFail. On success,
 * bindData copies the detail into the inherited form fields, selection lists and adapters, while
 * the StatusView shows the loading, success or failure state.
 */
package com.dalrerel.cloudcoach.schedule.activity

import android.os.Bundle
import android.text.TextUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientItem
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetail
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetailFjModel
import com.dalrerel.cloudcoach.schedule.model.ScheduleRemindItem
import com.dalrerel.cloudcoach.schedule.viewmodel.ScheduleDetailViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalEditText
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

open class ScheduleEditActivity : ScheduleAddActivity() , LoadItemView<ScheduleDetail> {

    /**
     * Lazy, so the view model is only created when startLoad first requests data.
     */
    private val viewModel by lazy {
        ScheduleDetailViewModel(this)
    }

    var isCheckStartTime: Boolean = true
    private var scheduleDetail: ScheduleDetail? = null
    /**
     * If t is null, bindData leaves the StatusView in its loading state, so the onSuccess call
     * after it is what clears the spinner.
     */
    override fun loadComplete(t: ScheduleDetail?) {
        scheduleDetail=t
        bindData()
        findViewById<StatusView>(R.id.statusView)?.onSuccess()
    }

    /**
     * Shows the failed state and also puts the error text in a dialog.
     */
    override fun loadFail(t: String?) {
        findViewById<StatusView>(R.id.statusView)?.onFail()
        AppManager.showCommDialogMessage(this,t)

    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Registers this activity as the Loading implementation that the StatusView works with.
        findViewById<StatusView>(R.id.statusView).bindView(this as Loading)
        findViewById<NormalTextView>(R.id.titleBar).text="修改日程"
        findViewById<NormalTextView>(R.id.rightButton).text="完成"
        // getData must run before startLoad, because startLoad reads the scheduleId that getData
        // fills in from the extras.
        getData()
        startLoad()
    }


    override fun startLoad(){
        // An empty id sends no request and leaves the StatusView untouched.
        if(TextUtils.isEmpty(scheduleId)) return
        findViewById<StatusView>(R.id.statusView).onLoad()
        viewModel.loadData(scheduleId)
    }

    private fun getData(){
        val bundle = intent.extras ?: return
        // A missing key falls back to "0", which is not empty, so a request is still sent.
        scheduleId=bundle.getString(Constants.SCHEDULE_ID,"0")
        // A detail passed in the extras is stored but not shown here; the loaded detail replaces
        // it in loadComplete.
        scheduleDetail=bundle.getSerializable(Constants.SCHEDULE) as ScheduleDetail?
    }



    open fun bindData(){
        findViewById<StatusView>(R.id.statusView).onLoad()
        val bean=scheduleDetail ?: return
        scheduleId=bean.id ?: "0"
        findViewById<NormalEditText>(R.id.scheduleTitle)?.setText(bean.title)
        findViewById<NormalEditText>(R.id.scheduleContent)?.setText(bean.more)
        if(scheduleTypeArray.size>0){
            for (i in 0 until scheduleTypeArray.size){
                // type_id is turned into a string before comparing, so a null type_id becomes
                // "null". If several entries match, the last one wins.
                if(scheduleTypeArray[i].id=="${bean.type_id}"){
                    findViewById<NormalTextView>(R.id.scheduleType).text=scheduleTypeArray[i].name
                }
            }
        }

        findViewById<NormalTextView>(R.id.correlation)?.text=bean.correlation

        clientId=bean.client_id ?: "0"
        val item= ClientItem()
        item.id=clientId
        item.checked = true

        proId=bean.pro_id ?: "0"
        val item1= ProjectListSub()
        item1.id=proId
        item1.checked = true
        projectList.add(item1)

        contactIds=bean.contact_ids ?: "0"
        val item3= ContactItemBean()
        item3.id=contactIds
        item3.setSelected(true)
        contactList.add(item3)

        joinMemberAdapter.setDataList(bean.participator_name)
        copyToMemberAdapter.setDataList(bean.cc_man_list)
        // priv_type "1" or "2" makes the authorised-member list read-only, and any other value
        // leaves canEdit as it was.
        if(bean.priv_type=="2"){
            auhtMemberAdapter.canEdit = false
        }else if(bean.priv_type=="1"){
            auhtMemberAdapter.canEdit = false
        }
        auhtMemberAdapter.setDataList(bean.priv_man_list)
        priv_type=bean.priv_type ?: "2"
        findViewById<NormalTextView>(R.id.scheduleAuth).setText(bean.priv_name)
        findViewById<NormalTextView>(R.id.startTime)?.text=bean.startTime
        // The tag holds milliseconds from a seconds string, so "90" becomes 90000L, and a null
        // time becomes 0L.
        findViewById<NormalTextView>(R.id.startTime)?.tag= (if(bean.begin_time!=null) bean.begin_time!!.toLong()*1000L else 0L)
        findViewById<NormalTextView>(R.id.endTime)?.text=bean.endTime
        findViewById<NormalTextView>(R.id.endTime)?.tag= (if(bean.end_time!=null) bean.end_time!!.toLong()*1000L else 0L)

        findViewById<NormalTextView>(R.id.remindTime)?.text=bean.remindTime
        findViewById<NormalEditText>(R.id.scheduleNote)?.setText(bean.note)

        // The remind option is rebuilt as an already chosen item. A null ahead_time makes
        // aheadTime the string "null".
        remindTimeItem=ScheduleRemindItem()
        remindTimeItem?.name=bean.remindTime
        remindTimeItem?.remindTime=bean.ahead_time
        remindTimeItem?.isChoose = true
        aheadTime= "${bean.ahead_time}"

        // The list is rebuilt from scratch, and an entry flagged with setLocationImage(true) is
        // always appended last after the schedule's own files.
        imageArray.clear()
        if(bean.files!=null){
            for (i in 0 until bean.files!!.size) {
                imageArray.add(bean.files!![i])
            }
        }
        val files1= ScheduleDetailFjModel.FilesEntity().apply { setLocationImage(true) }
        imageArray.add(files1)
        fjImageAdapter.setDataList(imageArray)

        filesImageAdapter.setDataList(bean.document)

        findViewById<StatusView>(R.id.statusView).onSuccess()

    }


}
