/*
 * Edit screen for a weekly work item, built on the add screen and reusing its form, lists and ids.
 * initView reads the task id and an optional serialized detail from the intent extras, then asks
 * the view model to load the detail. This activity implements LoadItemView, and its loadComplete
 * and loadFail handle the load's success and failure. On success, bindData fills the form and puts
 * one pre-checked client, project and contact into the inherited selection lists.
 */
package com.dalrerel.cloudcoach.weekly.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientItem
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.weekly.entity.TaskDetail
import com.dalrerel.cloudcoach.weekly.viewmodel.WeekDetailViewModel
import com.dalrerel.cloudcoach.widget.NormalEditText
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

/**
 * 编辑本周工作内容
 */
open class WeekTaskEditActivity : WeekTaskAddActivity(), LoadItemView<TaskDetail> {

     /**
      * Built on first use in startLoad, and given this activity as its LoadItemView.
      */
     private val viewModel by lazy { WeekDetailViewModel(this) }

    private var taskDetail: TaskDetail? = null

    /**
     * A null entity still reaches bindData, which returns early, so the status view is marked
     * successful with an unfilled form.
     */
    override fun loadComplete(entity: TaskDetail?) {
        taskDetail = entity
        bindData()
        val statusView = findViewById<StatusView>(R.id.statusView)
        statusView?.onSuccess()
    }
    override fun loadFail(errMessage: String?) {
        val statusView = findViewById<StatusView>(R.id.statusView)
        statusView?.onFail()
        AppManager.showCommDialogMessage(this@WeekTaskEditActivity,errMessage)
    }

    /**
     * getData must run before startLoad, because startLoad reads the taskId that getData sets.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val statusView = findViewById<StatusView>(R.id.statusView)
        statusView.bindView(this)
        val titleBar: TextView = findViewById<TextView>(R.id.titleBar)
        titleBar.text = "修改工作内容"
        val rightButton: TextView = findViewById<TextView>(R.id.rightButton)
        rightButton.text = "完成"
        getData()
        startLoad()
    }
    /**
     * An empty taskId skips the request. A missing WEEK_TASK_ID key still loads, because getData
     * defaults it to "0".
     */
    override fun startLoad() {
        if (TextUtils.isEmpty(taskId)) {
            return
        }
        val statusView = findViewById<StatusView>(R.id.statusView)
        statusView.onLoad()
        viewModel.loadData(taskId)

    }
    /**
     * The serialized detail is only stored here; the fields are filled only when loadComplete
     * calls bindData.
     */
    private fun getData() {
        val bundle = intent.extras
        if (null != bundle) {
            taskId = bundle.getString(Constants.WEEK_TASK_ID, "0")
            taskDetail = bundle.getSerializable(Constants.WEEK_TASK) as TaskDetail?
        }
    }
    //加载数据
    fun bindData() {
        val statusView = findViewById<StatusView>(R.id.statusView)
        statusView.onLoad()
        if(taskDetail==null){
            return
        }
        val weekTitle: NormalEditText? = findViewById<NormalEditText>(R.id.weekTitle)
        weekTitle?.setText(taskDetail?.title)
        val weekContent: NormalEditText? = findViewById<NormalEditText>(R.id.weekContent)
        weekContent?.setText(taskDetail?.content)
        val correlation: NormalTextView? = findViewById<NormalTextView>(R.id.correlation)
        correlation?.setText(taskDetail?.correlation)

        // A null client_id becomes "0", and pro_id and contact_ids follow the same rule.
        clientId= taskDetail?.client_id?:"0"
        val client = ClientItem()
        client.id = clientId
        client.checked=true
        clientList.add(client)
        proId=taskDetail?.pro_id?:"0"
        val project = ProjectListSub()
        project.id=proId
        project.checked=true
        projectList.add(project)
        // The whole contact_ids string becomes the id of one contact item.
        contactIds=taskDetail?.contact_ids?:"0"
        val contact = ContactItemBean()
        contact.id=contactIds
        contact.selected=true
        contactList.add(contact)

        val endTime: NormalTextView? = findViewById<NormalTextView>(R.id.endTime)
        endTime?.setText(taskDetail?.endTime)
        // end_time is in seconds and the tag holds milliseconds, so 120 becomes 120000; a missing,
        // empty or non-numeric end_time gives 0.
        endTime?.tag=(taskDetail?.end_time?.toLongOrNull() ?: 0L)*1000

        val weekAllot: NormalTextView? = findViewById<NormalTextView>(R.id.weekAllot)
        weekAllot?.setText(taskDetail?.task_name)
        // userId falls back to "0" when task_userid is null.
        userId=taskDetail?.task_userid?:"0"

        statusView.onSuccess()
    }
}
