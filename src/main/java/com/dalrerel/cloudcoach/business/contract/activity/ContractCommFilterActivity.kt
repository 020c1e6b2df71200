/*
 * Lets the user pick contract filter criteria (department text, a contract status, a start and end
 * date, and a minimum and maximum amount) and hands them back to the calling screen as a
 * serializable map. Every input writes straight into one shared HashMap, checkedData, under fixed
 * keys. The confirm button puts that map into the result Intent under Constants.FILTER_DATA_KEY
 * and finishes. When the screen is opened with a map under the same key, getData copies it in and
 * refills the views, so the caller can reopen the screen with its earlier choices. Status names
 * come from the view model and arrive in refreshComplete, which fills the status list and resolves
 * a stored status id to its name and index.
 */
package com.dalrerel.cloudcoach.business.contract.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.model.ContractStatusTypeEntity
import com.dalrerel.cloudcoach.business.contract.viewmodel.ContractDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import kotlinx.android.synthetic.main.ch_contract_filter_activity.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

/**
 * Acts as the RefreshItemView that receives the contract status type list.
 */
class ContractCommFilterActivity: BaseActivity(), RefreshItemView<ContractStatusTypeEntity> {

    /**
     * Built lazily with this activity, so the view model is first created by the
     * getContractStatusType call in initView.
     */
    private val viewModel:ContractDetailViewModel by lazy {
        ContractDetailViewModel(this)
    }

    /**
     * Status entries in the order received; a position in this list is the index the status dialog
     * uses and statusPosition stores, so the two must stay in step.
     */
    private var contractTypeList = mutableListOf<ContractStatusTypeEntity.ListEntity?>()
    /**
     * Keys used are department, status, startamount, endamount, starttime and endtime; when the
     * screen refills itself, a missing key and one holding an empty string both mean no filter for
     * that field.
     */
    private val checkedData = HashMap<String, Any>()
    /**
     * Index of the chosen status in contractTypeList, preselected when the dialog opens; it is 0
     * when nothing is chosen, so the first entry then appears selected.
     */
    var statusPosition = 0

    companion object {
        private val CONTRACT_FILTER = 1
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_contract_filter_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "筛选"
        backButton.setOnClickListener { finish() }
        resetButton.setOnClickListener { //重置内容
            // Clearing the map first matters: the setText("") calls below fire the text watchers,
            // which put department, startamount and endamount back as empty strings, so after a
            // reset the map holds only those three keys, each with "".
            checkedData.clear()
            statusPosition = 0
            departEditeView?.setText("")
            departEditeView.hint = "请输入"
            statusTextView.text = "请选择"
            startTextView.text = "请选择开始时间"
            endTextView.text = "请选择结束时间"
            moneyStartView?.setText("")
            moneyEndView?.setText("")
        }
        okButton.setOnClickListener { //确定返回数据

            val bundle = Bundle()
            // The whole map is returned, including keys with empty values; a caller reading it
            // should treat "" as unset, as getData does.
            bundle.putSerializable(Constants.FILTER_DATA_KEY, checkedData)
            val intent = Intent()
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // Requests the status types before getData runs; if they have not arrived yet,
        // contractTypeList is still empty when getData tries to match the stored status.
        viewModel.getContractStatusType()
        departEditeView.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Each edit overwrites the key, so the map holds the field's current text, even
                // when it is empty.
                checkedData["department"] = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        moneyStartView.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                checkedData["startamount"] = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        moneyEndView.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                checkedData["endamount"] = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        statusTextView.setOnClickListener {
            // Names are built from the list at click time, so before the status types load the
            // dialog has no items.
            val items = contractTypeList.map {
                it?.name
            }
            MaterialDialog.Builder(this)
                    .cancelable(false)
                    .title("请选择合同状态")
                    .items(items)
                    .negativeText("取消")
                    .itemsCallbackSingleChoice(statusPosition) { dialog, view, index, text ->
                        checkedData["status"] = "${contractTypeList[index]?.id}"
                        // The entity id, not the shown name or index, is stored under status;
                        // picking the third entry, for example, stores its id as a string and sets
                        // statusPosition to 2 for the next opening.
                        statusTextView.text = text
                        statusPosition = index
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
        getData()
    }

    /**
     * Opens a date picker showing only year, month and day; isBegain chooses whether the picked
     * date goes to the start field or the end field.
     */
    private fun selectTimeDialog(isBegain:Boolean){
        val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            val formatDate = DateUtils.dataConverTime(date)
            if(isBegain){
                startTextView.text = formatDate
                // Stores the TextView's CharSequence, so the map value is the formatted text, not
                // a Date.
                checkedData["starttime"] = startTextView.text
            }else{
                endTextView.text = formatDate
                checkedData["endtime"] = endTextView.text
            }
        })
                .setType(booleanArrayOf(true, true, true, false, false, false)).setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentTextSize(18)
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
        pvTime.show()

    }

    /**
     * Turns a yyyy-MM-dd string into an epoch timestamp string; if parsing fails the date stays at
     * the current time, so bad input yields now rather than an error.
     */
    protected fun getStringToDate(time: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // A millisecond value longer than ten digits is cut to seconds, so 1600000000000 becomes
        // "1600000000"; shorter values are returned unchanged.
        if((date?.time.toString()).length > 10){
            return "${date.time/1000}"
        }else{
            return "${date.time}"
        }

    }

    /**
     * 获取传递进来的数据
     */
    private fun getData(){
        val extras = intent.extras
        if(extras != null){
            val data = extras.getSerializable(Constants.FILTER_DATA_KEY)
            if(data != null){
                // Unchecked cast: the extra must be a HashMap with String keys, as written by the
                // confirm button, and a value of any other class under that key throws
                // ClassCastException.
                val map = data as HashMap<String, Any>
                checkedData.putAll(map)
                val department = map["department"] ?: ""
                val status = map["status"] ?: ""
                val startAmount = map["startamount"] ?: ""
                val endAmount = map["endamount"] ?: ""
                val startTime = map["starttime"] ?: ""
                val endTime = map["endtime"] ?: ""
                // Only non-empty values are pushed back into the views; setText on the edit fields
                // also fires their watchers, which write the same value into checkedData again.
                if(department != ""){
                    departEditeView?.setText(department.toString())
                }
                // The stored status is the entity id as a string, so it is compared with each
                // entity's id. Types still loading are matched again in refreshComplete.
                if(status != ""){
                    contractTypeList.forEachIndexed { index, listEntity ->
                        if(listEntity?.id == status){
                            statusTextView.text = "${listEntity?.name}"
                            statusPosition = index
                        }
                    }
                }
                if(startTime != ""){
                    startTextView.text = startTime.toString()
                }
                if(endTime != ""){
                    endTextView.text = endTime.toString()
                }
                if(startAmount != ""){
                    moneyStartView?.setText(startAmount.toString())
                }
                if(endAmount != ""){
                    moneyEndView?.setText(endAmount.toString())
                }

            }
        }
    }

    /**
     * Appends each status entry, null entries included, then repeats the lookup of the stored
     * status id, because getData may have run before this list was filled.
     */
    override fun refreshComplete(t: ContractStatusTypeEntity?) {
        t?.data?.forEach { listEntity: ContractStatusTypeEntity.ListEntity? ->
            contractTypeList.add(listEntity)
        }
        val status = checkedData["status"] ?: ""
        if(status != ""){
            contractTypeList.forEachIndexed { index, listEntity ->
                if(listEntity?.id == status){
                    statusTextView.text = "${listEntity?.name}"
                    statusPosition = index
                }
            }
        }
    }

    /**
     * A failed status load leaves the list empty, so the status dialog offers no choices.
     */
    override fun refreshFail(t: String?) {
    }
}
