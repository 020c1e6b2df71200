/*
 * Filter screen for contract projects that gathers the user's criteria into one map and hands it
 * back to the launching screen as an activity result. Any filter passed in through the intent is
 * copied in first and shown again. The client, industry, stage, dates and creator each come from
 * their own source: an event, a two-level picker, a stage list loaded on start, date pickers, and
 * a member screen started for a result. Each choice writes an id key and a matching "_name" key
 * into the shared map. Reset clears the map, and OK sends it back.
 */
package com.dalrerel.cloudcoach.business.contract.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.model.ContractProjectStageModel
import com.dalrerel.cloudcoach.business.contract.viewmodel.ContractSelectProjectViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.IndustryItem
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.IndustryView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewmodel.IndustryViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.widget.ToastUtil
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.ch_contract_select_project_filter_activity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContractSelectProjectFilterActivity : BaseActivity(),LoadItemView<ContractProjectStageModel>, IndustryView {
    private val viewModel by lazy { ContractSelectProjectViewModel(this) }
    /**
     * Stage entries in load order; a dialog item's index points into this list, so that index is
     * used to find the stage id.
     */
    private var contractTypeList = arrayListOf<ContractProjectStageModel.ListEntity>()
    /**
     * Filter map returned on OK; ids are stored beside "_name" display texts so that getData can
     * show them again when the screen is reopened.
     */
    private val checkedData = HashMap<String, Any>()
    private var selectList = ArrayList<IndustryItem>()

    protected val industryViewModel: IndustryViewModel by lazy {
        IndustryViewModel(this)
    }

    /**
     * Entries are appended, not replaced, so each further call adds more entries; a null model or
     * list adds nothing.
     */
    override fun loadComplete(it: ContractProjectStageModel?) {
        it?.list?.let {
            for (entity in it){
                contractTypeList.add(entity)
            }
        }
    }

    /**
     * A failed stage load is ignored, and the stage dialog then shows no items.
     */
    override fun loadFail(t: String?) {

    }
    override fun getLayoutId(): Int {
        return R.layout.ch_contract_select_project_filter_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "筛选"


        backButton.setOnClickListener {
            finish()
        }

        // Only clears local state; nothing reaches the caller until OK is pressed.
        resetButton.setOnClickListener {
            checkedData.clear()
            departTextView.hint = "请选择客户"
            departTextView.text = ""
            industryTextView.hint = "请选择行业"
            industryTextView.text = ""
            stageTextView.hint = "请选择项目阶段"
            stageTextView.text = ""
            startTextView.hint = "请选择开始时间"
            startTextView.text = ""
            endTextView.hint = "请选择结束时间"
            endTextView.text = ""
            creatTextView.hint = "请选择创建人"
            creatTextView.text = ""
        }

        // The whole map is returned under FILTER_DATA_KEY, even when a reset has left it empty.
        okButton.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.FILTER_DATA_KEY, checkedData)
            val data = Intent()
            data.putExtras(bundle)
            setResult(Activity.RESULT_OK, data)
            finish()
        }

        // Requested at start so the stage list is usually filled by the time the stage field is
        // tapped.
        viewModel.getProjectStage()

        departTextView.setOnClickListener {
            // The chosen client is not returned as an activity result; it arrives through the
            // OnClientSelectItem subscriber below.
            ActivityUtils.startActivity(ContractSelectClientListActivity::class.java, 0, 0)

        }

        industryTextView.setOnClickListener {
            // Only starts loading; the picker itself opens in onSuccess once the industry lists
            // arrive.
            industryViewModel.refresh()
        }

        stageTextView.setOnClickListener {
            // Labels are rebuilt from contractTypeList on every tap, so label positions match that
            // list's indices.
            val stageList = arrayListOf<String>()
            for (tmp in contractTypeList) {
                stageList.add(tmp.shortname.toString())
            }
            MaterialDialog.Builder(this)
                    .cancelable(false)
                    .title("请选择项目阶段")
                    .items(stageList)
                    .negativeText("取消")
                    .itemsCallbackSingleChoice(statusPosition) { _, _, which, text ->
                        checkedData.put("stage", contractTypeList[which].id.toString())
                        // Example: which = 2 stores the third entry's id under "stage" and its
                        // label under "stage_name".
                        checkedData.put("stage_name", text.toString())
                        stageTextView.text = text
                        // Remembered so that the next time the dialog opens, this item is
                        // preselected.
                        statusPosition = which
                        false
                    }
                    .build().show()
        }

        // One picker serves both fields; true writes the start time, false writes the end time.
        startTextView.setOnClickListener { v: View? -> selectTimeDialog(true) }

        endTextView.setOnClickListener { v: View? -> selectTimeDialog(false) }

        creatTextView.setOnClickListener { v: View? ->

            val data = Intent()
            data.putExtras(Bundle())
            data.setClass(this, SingleSelectMemberActivity::class.java)
            // The picked member is handled in onActivityResult under CREAT_CLIENT_CODE.
            startActivityForResult(data, CREAT_CLIENT_CODE)

        }

        // Runs after the listeners are set up and fills the fields from any filter passed in by
        // the caller.
        getData()


    }

    /**
     * Starts at 0, so the first stage is preselected before any choice is made.
     */
    var statusPosition = 0
    /**
     * Returns early only when a list is non-null and empty; null lists still go on to the picker.
     */
    override fun onSuccess(firstList: ArrayList<String>?, secondList: ArrayList<List<String>>?)
    {
        if (firstList != null && firstList.isEmpty()) {
            return
        }
        if (secondList != null && secondList.isEmpty()) {
            return
        }
        // option1 and option2 are positions in the first and second levels; the text comes from
        // getSelectText, and the id is then read from selectedId.
        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { option1, option2, option3, v ->
            //返回的分别是三个级别的选中位置
            industryTextView.text =  industryViewModel.getSelectText(option1, option2)
            checkedData.put("trade_id", industryViewModel.selectedId.toString())
            checkedData.put("trade_name", industryTextView.text)

        })
                .setContentTextSize(18)
                .setTitleSize(18).setTitleText("选择行业").build<String>()
        pvOptions.setPicker(firstList, secondList)

        pvOptions.show()



    }

    /**
     * Failure messages from the industry load are shown as a short toast.
     */
    override fun onFail(msg: String?) {
        ToastUtil.showShortToast(msg)
    }




    /**
     * The text stored in the map is the formatted text that is shown, not a Date object.
     */
    private fun selectTimeDialog(timetype: Boolean) {
        val pvTimes = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            //动态设置时间
            val men_data = DateUtils.dataConverTime(date)

            if (timetype) {
                startTextView.text = men_data
                checkedData.put("start_time", startTextView.text)
            } else {
                endTextView.text = men_data
                checkedData.put("end_time", endTextView.text)

            }
        })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentTextSize(18)//滚轮文字大小
                .setTitleSize(18)//标题文字大小
                .setTitleText("请选择日期")//标题文字
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(resources.getColor(R.color.first_title_color))//标题文字颜色
                .setSubmitColor(resources.getColor(R.color.first_title_color))//确定按钮文字颜色
                .setCancelColor(resources.getColor(R.color.first_title_color))//取消按钮文字颜色
                .setTitleBgColor(resources.getColor(R.color.main_back_color))//标题背景颜色
                .setBgColor(resources.getColor(R.color.main_back_color))//滚轮背景颜色
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build()
        pvTimes.show()
    }

    /**
     * Parses a "yyyy-MM-dd" text; on a ParseException the current time is used instead.
     */
    protected fun getStringToDate(time: String?): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = simpleDateFormat.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // A 13-digit millisecond value is divided by 1000, giving a 10-digit seconds string; a
        // value of 10 digits or fewer is returned as is.
        return if (date.time.toString().length > 10) {
            (date.time / 1000).toString()
        } else date.time.toString()
    }


    /**
     * All incoming keys are copied first, so fields the user leaves untouched are still returned
     * on OK.
     */
    private fun getData() {
        val bundle = intent.extras
        bundle?.let {
            val clientDataTmp = it.getSerializable(Constants.FILTER_DATA_KEY)
            clientDataTmp?.let {
                val clientData = it as HashMap<String, Any>
                checkedData.putAll(clientData)
                // A missing key becomes "", and the matching field then keeps its hint.
                val clientid_name: Any = clientData.get("clientid_name") ?: ""
                val trade_name: Any = clientData.get("trade_name") ?: ""
                val stage_name: Any = clientData.get("stage_name") ?: ""
                val start_time: Any = clientData.get("start_time") ?: ""
                val end_time: Any = clientData.get("end_time") ?: ""
                val createuserid_name: Any = clientData.get("createuserid_name") ?: ""
                if (clientid_name != "") {
                    departTextView.text = clientid_name.toString()
                }
                if (trade_name != "") {
                    industryTextView.text = trade_name.toString()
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
     * Runs on the main thread because it writes to a view; the event's trade_name is shown as the
     * client's name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientSelectItem(event: Event.OnClientSelectItem) {

        departTextView.text = event.trade_name.toString()
        checkedData.put("clientid", event.clientid.toString())
        checkedData.put("clientid_name", departTextView.text)


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled member pick leaves the filter unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            CREAT_CLIENT_CODE -> {
                // Only the first member in the returned list is used.
                val selectData = (data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>)[0]

                creatTextView.text = selectData.name
                checkedData.put("createuserid", selectData.id.toString())
                checkedData.put("createuserid_name", creatTextView.text)

            }
            else -> {
            }
        }
    }



    companion object {
        /**
         * Request code that ties the member screen's result back to the creator field.
         */
        private const val CREAT_CLIENT_CODE = 1

    }

}
