/*
 * Shows one weekly summary's details and its log, and offers edit, approve, reject, recall or
 * submit actions according to permission flags in the loaded entity. initView wires the buttons
 * and the log list, reads the summary id and optional message id from the intent extras, then
 * calls startLoad, which asks WeekSummeryDetailViewModel for the data. The activity implements the
 * load, add and refresh-operation callback interfaces. loadComplete fills the fields and toggles
 * each action button. A successful operation or an OnUpdateReport event calls startLoad again, so
 * the screen shows the new state.
 */
package com.dalrerel.cloudcoach.weekly.activity

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.RefreshOperationView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.weekly.entity.SummeryDetailEntity
import com.dalrerel.cloudcoach.weekly.viewmodel.WeekSummeryDetailViewModel
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager

import kotlinx.android.synthetic.main.ch_weekly_summery_detail_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The view model is constructed with this activity, so the interfaces it implements are the routes
 * by which results can come back.
 */
class WeekSummeryDetailActivity : BaseActivity(), LoadItemView<SummeryDetailEntity>, AddView, RefreshOperationView, LoadSucessView {
    /**
     * Optional message id from the intent; null when the screen was opened without
     * Constants.MESSAGE_ID.
     */
    private var messageId:String? = null
    /**
     * After an add succeeds, posts onUpdateSummeryListSuccess so other subscribers can refresh,
     * then reloads this screen.
     */
    override fun onAddSuccess(t: Any?) {
        EventBus.getDefault().post(Event.onUpdateSummeryListSuccess())
        startLoad()
    }

    override fun onAddFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * Stores the entity and writes each field to its view; a null entity clears the texts. Each
     * action button is shown only when its flag equals exactly 1, so 0, any other number or a null
     * entity hides it. Example: can_reject=1 and can_apply=0 shows Reject and hides Agree.
     */
    override fun loadComplete(t: SummeryDetailEntity?) {
        summeryDetail=t
        findViewById<NormalTextView>(R.id.typeText).text=t?.type_name
        findViewById<NormalTextView>(R.id.timeText).text=t?.date
        findViewById<NormalTextView>(R.id.editText).text=t?.content
        findViewById<NormalTextView>(R.id.realNameView).text=t?.realname
        findViewById<NormalTextView>(R.id.depNameView).text=t?.dep_name
        findViewById<NormalTextView>(R.id.addTimeView).text=t?.addtime_str
        findViewById<NormalTextView>(R.id.updateTimeView).text=t?.update_time_str
        findViewById<NormalTextView>(R.id.viewsStatusView).text=t?.view_status_str
        if (t?.can_edit == 1){
            findViewById<NormalTextView>(R.id.rightButton).visibility=View.VISIBLE
        }else{
            findViewById<NormalTextView>(R.id.rightButton).visibility=View.GONE
        }
        if (t?.can_reject == 1){
            findViewById<Button>(R.id.rejectButton).visibility=View.VISIBLE
        }else{
            findViewById<Button>(R.id.rejectButton).visibility=View.GONE
        }
        if (t?.can_apply == 1){
            findViewById<Button>(R.id.agreeButton).visibility=View.VISIBLE
        }else{
            findViewById<Button>(R.id.agreeButton).visibility=View.GONE
        }
        if (t?.can_recall == 1){
            findViewById<Button>(R.id.recallButton).visibility=View.VISIBLE
        }else{
            findViewById<Button>(R.id.recallButton).visibility=View.GONE
        }
        if (t?.can_submit == 1){
            findViewById<Button>(R.id.submitButton).visibility=View.VISIBLE
        }else{
            findViewById<Button>(R.id.submitButton).visibility=View.GONE
        }
        // A null log list is passed through as is; the adapter's binding reads it with null-safe
        // calls.
        adapter.dataList=t?.log
        statusView.onSuccess()
    }

    /**
     * Marks the status view failed before showing the message in a dialog.
     */
    override fun loadFail(t: String?) {
        this.statusView.onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility= View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text="详情"
        // Hidden until loadComplete reads can_edit; INVISIBLE keeps its space in the title bar
        // until then.
        rightButton.visibility= View.INVISIBLE

        rightButton.setCompoundDrawables(null,null,null,null)
        rightButton.text = "编辑"
        // Opens WeeklyEditeSummeryActivity with the current summery_id under Constants.ID.
        rightButton.setOnClickListener {
            var bundle = Bundle()
            bundle.putSerializable(Constants.ID,summery_id)
            ActivityUtils.startActivity(bundle,WeeklyEditeSummeryActivity::class.java, 0, 0)
        }
        // Builds a custom approval-comment dialog from the send-back layout, changing its title,
        // hint and button text and hiding gonghaiLayout.
        agreeButton.setOnClickListener{
            val context: Context = this
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.ch_client_detail_send_back_view, null)
            val msgTitle = view?.findViewById<TextView>(R.id.msgTitle)
            val editText = view?.findViewById<EditText>(R.id.returnReason)
            val gonghaiLayout = view?.findViewById<LinearLayout>(R.id.gonghaiLayout)
            val dismissDialog = view?.findViewById<TextView>(R.id.dismissDialog)
            val sendBackButton = view?.findViewById<TextView>(R.id.sendBackButton)
            msgTitle?.text = "请填写审批意见"
            editText?.hint = "审批意见"
            gonghaiLayout?.visibility = View.GONE
            sendBackButton?.text = "确定"
            // Not cancelable, so it closes only through dismissDialog or the confirm button.
            val dialog = MaterialDialog.Builder(context)
                    .customView(view, false)
                    .cancelable(false)
                    .show()
            dismissDialog?.setOnClickListener {
                dialog.dismiss()
            }
            // Copies the typed opinion into viewModel.content before calling apply, since apply
            // receives only the id.
            sendBackButton?.setOnClickListener {
                viewModel.content = editText?.text.toString()
                viewModel.apply(summery_id)
                dialog.dismiss()
            }
        }
        // Recall asks for confirmation first; nothing is sent unless the positive button is
        // pressed.
        recallButton.setOnClickListener {
            val builder = MaterialDialog.Builder(this)
            builder.title("提示信息")
                    .content("确定要撤回吗？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { _, _ ->
                        viewModel.recall(summery_id)
                    }
                    .build().show()
        }
        // Submit sends at once, with no confirmation dialog.
        submitButton.setOnClickListener {
            viewModel.submit(summery_id)
        }
        // The reason comes from an input dialog with an empty prefill; reject runs from the input
        // callback with the entered text, and the neutral button closes without calling it.
        rejectButton.setOnClickListener {
            MaterialDialog.Builder(this)
                    .title("退回原因")
                    .input("请输入退回原因","") { _, charSequence ->
                        viewModel.reject(summery_id,charSequence.toString())
                    }
                    .positiveText("确定")
                    .neutralText("取消")
                    .build().show()
        }
        this.logView?.addItemDecoration(RecycleViewDivider(this, LinearLayout.HORIZONTAL, 1, ContextCompat.getColor(this, R.color.line_color)))
        val linearLayoutManager = WrapContentLinearLayoutManager(this, LinearLayout.VERTICAL, false)
        logView?.layoutManager=linearLayoutManager
        logView.adapter=this.adapter
        // getData must run before startLoad, which reads summery_id and messageId.
        getData()
        startLoad()
    }
    /**
     * Empty until getData runs; stays empty if the intent has no Constants.ID.
     */
    var summery_id=""
    var summeryDetail:SummeryDetailEntity? = null

    fun getData(){
        val bundle = this.intent.extras
        summery_id=bundle?.getString(Constants.ID)?:""
        messageId = bundle?.getString(Constants.MESSAGE_ID)
    }

    /**
     * Created on first use, with this activity passed in.
     */
    private val viewModel:WeekSummeryDetailViewModel by lazy {
        WeekSummeryDetailViewModel(this)
    }
    private val adapter:Adapter by lazy {
        Adapter(this)
    }

    /**
     * message_id is set before loadData, and a null messageId becomes an empty string.
     * editeMessage runs only for a non-empty id. Opened with MESSAGE_ID "m1", both loadData and
     * editeMessage("m1") are called; opened without it, only loadData.
     */
    override fun startLoad() {
        statusView.onLoad()
        viewModel.message_id = messageId ?: ""
        viewModel.loadData(summery_id)
        if (!messageId.isNullOrEmpty()){
            viewModel.editeMessage(messageId)
        }
    }

    /**
     * Runs on the main thread when an OnUpdateReport event is posted, reloading the details.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateReport(event:Event.OnUpdateReport){
        startLoad()
    }

    /**
     * A successful operation reloads, so button visibility follows the new flags.
     */
    override fun refreshOperationSucess() {
        startLoad()
    }

    override fun refreshOperationFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_weekly_summery_detail_activity
    }

    /**
     * Binds SummeryDetailEntity.Log entries into the log list.
     */
    inner class Adapter(context: Context): BaseAdapter<SummeryDetailEntity.Log>(context){
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return SummeryViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val log=dataList?.get(position)
            // The cast holds because getViewHolder creates only SummeryViewHolder instances.
            val summeryViewHolder=holder as SummeryViewHolder
            summeryViewHolder.textTime?.text = log?.addtimeStr
            summeryViewHolder.contentView?.text=log?.text
            summeryViewHolder.reasonTextView?.text = log?.reason
            // The reason row is hidden when the reason is null or empty, and shown otherwise.
            if (TextUtils.isEmpty(log?.reason)){
                summeryViewHolder.reasonView?.visibility = View.GONE
            }else{
                summeryViewHolder.reasonView?.visibility = View.VISIBLE
            }
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_weekly_summery_log_item_layout
        }
    }

    /**
     * Looks up the row views once per holder; onBindViewHolder shows or hides layout_reason as a
     * whole.
     */
    open inner class SummeryViewHolder(itemView: View):BaseViewHolder(itemView){
        var textTime=itemView.findViewById<TextView>(R.id.textTime)
        var contentView = itemView.findViewById<TextView>(R.id.contentView)
        var reasonView = itemView.findViewById<View>(R.id.layout_reason)
        var reasonTextView = itemView.findViewById<TextView>(R.id.reasonTextView)
    }

    /**
     * Required by LoadSucessView; both of its callbacks do nothing here.
     */
    override fun loadPushComplete(t: String?) {

    }

    override fun loadSucessComplete(t: String?) {

    }
}
