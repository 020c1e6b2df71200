/*
 * Lets the user build a filter for an invoice project list and returns it to the caller as a
 * serializable map. Each choice (client, project stage, start date, end date, creator) is written
 * both to a TextView for display and to checkedData. Client, stage and creator are stored as an id
 * key plus a display-name key, and the dates as their text. Choices come from a stage dialog fed
 * by loadComplete, a date picker, an EventBus subscriber for the client and onActivityResult for
 * the creator. getData seeds the map and the views from a filter passed in the launch intent, so
 * OK returns the earlier filter plus any edits.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.activity.ContractSelectClientListActivity
import com.dalrerel.cloudcoach.business.contract.model.ContractProjectStageModel
import com.dalrerel.cloudcoach.business.contract.viewmodel.ContractSelectProjectViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.IndustryItem
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.ch_invoice_select_project_filter_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InvoiceSelectProjectFilterActivity : BaseActivity(), LoadItemView<ContractProjectStageModel> {

    private var selectList: ArrayList<IndustryItem> = ArrayList()
    private val viewModel: ContractSelectProjectViewModel by lazy {
        ContractSelectProjectViewModel(this)
    }
    /**
     * Stage entries in load order; the stage dialog lists their shortnames in the same order, so a
     * dialog index maps straight back to an entry here.
     */
    private var contractTypeList: ArrayList<ContractProjectStageModel.ListEntity> = ArrayList()
    /**
     * Index preselected when the stage dialog opens, starting at the first item and updated to the
     * last pick.
     */
    var statusPosition: Int = 0
    /**
     * Filter being built and later returned under Constants.FILTER_DATA_KEY; the keys are stage,
     * shortname, start_time, end_time, clientid, clientid_name, createuserid and
     * createuserid_name.
     */
    private val checkedData: HashMap<String, Any> = HashMap()

    /**
     * Appends rather than replaces, so each delivered model adds its entries after the ones
     * already held; a null model or list adds nothing.
     */
    override fun loadComplete(t: ContractProjectStageModel?) {
        t?.let {
            t.list?.forEach {
                contractTypeList.add(it)
            }
        }
    }

    override fun loadFail(t: String?) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "筛选"
        backButton.setOnClickListener {
            finish()
        }

        // Empties the whole filter and blanks every field back to its hint, so OK after a reset
        // returns an empty map.
        resetButton.setOnClickListener {
            checkedData.clear()
            departTextView.hint = "请选择客户"
            departTextView.text = ""
            stageTextView.hint = "请选择项目阶段"
            stageTextView.text = ""
            startTextView.hint = "请选择开始时间"
            startTextView.text = ""
            endTextView.hint = "请选择结束时间"
            endTextView.text = ""
            creatTextView.hint = "请选择创建人"
            creatTextView.text = ""
        }

        // Returns the current map as the result with RESULT_OK; leaving through the back button
        // sets no result.
        okButton.setOnClickListener {
            val resultIntent = Intent()
            val mResultDatas = Bundle()
            mResultDatas.putSerializable(Constants.FILTER_DATA_KEY, checkedData)
            resultIntent.putExtras(mResultDatas)
            this@InvoiceSelectProjectFilterActivity.setResult(RESULT_OK, resultIntent)
            finish()
        }

        // Starts loading the stage list; until entries arrive the stage dialog opens with no
        // items.
        viewModel.getProjectStage()

        // Opened without a request code, so the chosen client is not returned here; it arrives
        // later through OnClientSelectItem.
        departTextView.setOnClickListener {
            ActivityUtils.startActivity(ContractSelectClientListActivity::class.java, 0, 0)
        }

        stageTextView.setOnClickListener {
            val itemList = ArrayList<String>()
            contractTypeList.forEach {
                itemList.add("${it.shortname}")
            }
            MaterialDialog.Builder(this)
                    .cancelable(false)
                    .title("请选择项目阶段")
                    .items(itemList)
                    .negativeText("取消")
                    .itemsCallbackSingleChoice(statusPosition) { _, _, which, text ->
                        checkedData["stage"] = "${contractTypeList.get(which).id}"
                        // The id comes from contractTypeList at the chosen index, while the name
                        // is the text shown in the dialog. Returning false from the callback lets
                        // the dialog apply the choice as usual.
                        checkedData["shortname"] = "$text"
                        stageTextView.text = text
                        statusPosition = which
                        false
                    }
                    .build().show()
        }


        startTextView.setOnClickListener {
            selectTimeDialog(true)
        }
        endTextView.setOnClickListener {
            selectTimeDialog(false)
        }
        creatTextView.setOnClickListener {
            // Opens the member picker with an empty bundle; its answer is handled in
            // onActivityResult under CREAT_CLIENT_CODE.
            val creat_intent = Intent()
            val creat_bundle = Bundle()
            creat_intent.putExtras(creat_bundle)
            creat_intent.setClass(this, SingleSelectMemberActivity::class.java)
            startActivityForResult(creat_intent, CREAT_CLIENT_CODE)
        }

        // Runs after all listeners are set, so any restored filter overwrites the blank fields and
        // fills checkedData.
        getData()
    }

    /**
     * isBegain picks whether the chosen day goes to the start or end field. The picker's type
     * flags show only year, month and day, and the text from DateUtils.dataConverTime is stored as
     * the filter value.
     */
    private fun selectTimeDialog(isBegain: Boolean) {
        val timePickerDialog = TimePickerBuilder(this, OnTimeSelectListener { date, v ->//选中事件回调

            val timeStr = DateUtils.dataConverTime(date)
            if (isBegain) {
                startTextView.text = timeStr
                checkedData["start_time"] = startTextView.text
            } else {
                endTextView.text = timeStr
                checkedData["end_time"] = endTextView.text
            }
        })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentTextSize(18)
                .setTitleSize(18)
                .setTitleText("请选择日期")
                .setOutSideCancelable(false)
                .isCyclic(true)
                .setTitleColor(this.resources.getColor(R.color.first_title_color))
                .setSubmitColor(this.resources.getColor(R.color.first_title_color))
                .setCancelColor(this.resources.getColor(R.color.first_title_color))
                .setTitleBgColor(this.resources.getColor(R.color.main_back_color))
                .setBgColor(this.resources.getColor(R.color.main_back_color))
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)
                .build()
        timePickerDialog.show()
    }

    /**
     * Turns a yyyy-MM-dd string into a timestamp string. If parsing fails, the date stays at the
     * current time.
     */
    protected fun getStringToDate(time: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val timestramp: Long = date.time
        var resultString: String = "$timestramp"
        // Date.time is in milliseconds, which gives a 13-digit value for current dates; anything
        // longer than 10 digits is divided by 1000 into seconds, and shorter values pass through
        // unchanged.
        if (timestramp.toString().length > 10) {
            resultString = "${timestramp / 1000}"
        }
        return resultString
    }

    /**
     * Reads the filter handed in by the caller, copies all of its entries into checkedData and
     * shows each non-empty display value in its field; missing keys are treated as empty and leave
     * the hint visible.
     */
    private fun getData() {
        intent.extras?.let {
            it.getSerializable(Constants.FILTER_DATA_KEY)?.let {
                val data = it as HashMap<String, Any>
                checkedData.putAll(data)
                var clientid_name = data["clientid_name"] ?: ""
                var stage_name = data["shortname"] ?: ""
                var start_time = data["start_time"] ?: ""
                var end_time = data["end_time"] ?: ""
                var createuserid_name = data["createuserid_name"] ?: ""

                if (clientid_name != "") {
                    departTextView.text = clientid_name.toString()
                }
                if (stage_name != "") {
                    stageTextView.text = stage_name.toString()
                }
                if (start_time != "") {
                    startTextView.text = start_time.toString()
                }
                if (end_time != "") {
                    endTextView.text = end_time.toString()
                }
                if (createuserid_name != "") {
                    creatTextView.text = createuserid_name.toString()
                }
            }
        }

    }

    /**
     * Receives the client chosen in ContractSelectClientListActivity on the main thread, storing
     * its id and showing its trade_name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientSelectItem(event: Event.OnClientSelectItem) {
        departTextView.text = "${event.trade_name}"
        checkedData["clientid"] = "${event.clientid}"
        checkedData["clientid_name"] = departTextView.text
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed child screen leaves the filter unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == CREAT_CLIENT_CODE) {
            // Only the first member of the returned list is used, as the creator's id and display
            // name.
            val results: ArrayList<Member>? = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>?
            val member = results!!.get(0)
            creatTextView.text = member.name
            checkedData["createuserid"] = "${member.id}"
            checkedData["createuserid_name"] = creatTextView.text
        }
    }

    companion object {
        /**
         * Request code that marks the member-picker result in onActivityResult.
         */
        private const val CREAT_CLIENT_CODE = 1
    }

    override fun getLayoutId(): Int = R.layout.ch_invoice_select_project_filter_activity
}
