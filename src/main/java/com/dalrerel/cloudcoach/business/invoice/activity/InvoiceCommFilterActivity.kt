/*
 * Lets the user build a set of invoice filter conditions and returns them to the calling screen as
 * an activity result. Every choice lands in the single map checkedData under fixed string keys.
 * Text watchers record the typed department and contract fields, and list dialogs record the
 * invoice type and status picked from lists the view model delivers. Date pickers record start and
 * end days for three time ranges. initView wires every listener and then calls getData, which
 * seeds both the map and the views from a map passed in the starting intent. The OK button sends
 * the map back under Constants.FILTER_DATA_KEY.
 */
package com.dalrerel.cloudcoach.business.invoice.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceStatusEntity
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceTypeEntity
import com.dalrerel.cloudcoach.business.invoice.viewmodel.InvoiceDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import kotlinx.android.synthetic.main.ch_invoice_filter_activity.*

import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class InvoiceCommFilterActivity : BaseActivity(), RefreshItemView<InvoiceStatusEntity>, LoadItemView<InvoiceTypeEntity>{

    companion object {
        private const val CONTRACT_FILTER = 1
    }

    /**
     * Created lazily on first use in initView and given this activity, which receives its results
     * through the RefreshItemView and LoadItemView callbacks below.
     */
    private val viewModel: InvoiceDetailViewModel by lazy { InvoiceDetailViewModel(this) }
    /**
     * Filled by loadComplete and read each time the type dialog opens, so a dialog opened before
     * loading finishes shows no items.
     */
    private val invoiceTypeList = ArrayList<InvoiceTypeEntity.ListEntity>()
    private val invoiceStatusList = ArrayList<InvoiceStatusEntity.ListEntity>()
    private val checkedData = HashMap<String, Any>()

    /**
     * Appends each delivered type entry without clearing first, so every delivery adds to what is
     * already there.
     */
    override fun loadComplete(t: InvoiceTypeEntity?) {
        t?.let {
            it.data?.let {
                for (invoiceType in it){
                    invoiceTypeList.add(invoiceType)
                }
            }
        }
    }

    override fun loadFail(t: String?) {
    }

    /**
     * Same pattern as loadComplete, for the status list requested by getInvoiceStatus.
     */
    override fun refreshComplete(t: InvoiceStatusEntity?) {
        t?.let {
            it.data?.let {
                for (status in it){
                    invoiceStatusList.add(status)
                }
            }
        }
    }

    override fun refreshFail(t: String?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "筛选"
        backButton.setOnClickListener { finish() }

        resetButton.setOnClickListener {

            // Clearing runs before the setText calls, and the text watchers fire on those calls,
            // so the map ends up holding empty strings again for department, contractnum and
            // contracttitle.
            checkedData.clear()
            departEditeView?.setText("")
            departEditeView.setHint("请输入部门")
            // These placeholders match the fallbacks getData uses for missing keys, so a reset
            // screen and a screen opened with an empty map look the same.
            invoiceTypeView.setText("请选择")
            invoiceStatusView.setText("请选择")
            contractCodeView?.setText("")
            contractCodeView.setHint("请输入合同编号")
            contractNameView.setText("")
            contractNameView.setHint("请输入合同名称")
            startTextView.setText("请选择开始时间")
            endTextView.setText("请选择结束时间")
            updataStartTextView.setText("请选择开始时间")
            updataEndTextView.setText("请选择结束时间")
            makeInvoicestartView.setText("请选择开始时间")
            makeInvoiceendView.setText("请选择结束时间")
        }

        okButton.setOnClickListener {
            val bundle = Bundle()
            // HashMap is Serializable, so the whole map goes into the result bundle as one extra
            // that the caller reads back under the same key.
            bundle.putSerializable(Constants.FILTER_DATA_KEY, checkedData)
            val intent = Intent()
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // Both requests report asynchronously through loadComplete and refreshComplete, which fill
        // the lists the two dialogs read.
        viewModel.getInvoiceType()
        viewModel.getInvoiceStatus()



        departEditeView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs on every change, including programmatic setText from reset and getData, so
                // the key always mirrors the field's current text.
                checkedData.put("department",s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        invoiceTypeView.setOnClickListener {
            //列表弹出框
            var names = invoiceTypeList.map { it.name }
            var materialDialog = MaterialDialog.Builder(this)
                    .cancelable(false)
                    .title("请选择合同状态")
                    .items(names)
                    .negativeText("取消")
                    .itemsCallbackSingleChoice(typePosition) { dialog, itemView, which, text ->
                        invoiceTypeView.text = text
                        // Stores the displayed name, not an id, so the caller filters by the
                        // visible type text.
                        checkedData.put("types",text.toString())
                        // Saved so the next opening of the dialog preselects this item.
                        typePosition = which
                        false
                    }
            materialDialog.build()
                    .show()
        }

        invoiceStatusView.setOnClickListener {
            //列表弹出框
            var names = invoiceStatusList.map { it.name }
            var materialDialog = MaterialDialog.Builder(this)
                    .cancelable(false)
                    .title("请选择合同状态")
                    .items(names)
                    .negativeText("取消")
                    .itemsCallbackSingleChoice(statusPosition) { dialog, itemView, which, text ->
                        invoiceStatusView.text = text
                        // Like the type dialog, this stores the status name and remembers its
                        // index in statusPosition.
                        checkedData.put("isinvoicestatus",text.toString())
                        statusPosition = which
                        false
                    }
            materialDialog.build()
                    .show()
        }

        contractCodeView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkedData.put("contractnum",s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        contractNameView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkedData.put("contracttitle",s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        //创建时间
        startTextView.setOnClickListener { selectTimeDialog(true,"creat") }
        // The boolean picks the start or end field, and the string picks which pair of keys and
        // views the chosen date goes to.
        endTextView.setOnClickListener { selectTimeDialog(false,"creat") }

        //更新时间
        updataStartTextView.setOnClickListener { selectTimeDialog(true,"update") }
        updataEndTextView.setOnClickListener { selectTimeDialog(false,"update") }

        //发票时间
        makeInvoicestartView.setOnClickListener { selectTimeDialog(true,"makeInvoice") }
        makeInvoiceendView.setOnClickListener { selectTimeDialog(false,"makeInvoice") }


        getData()
    }


    /**
     * Maps type to keys as creat to createtime_*, update to updatetime_* and makeInvoice to
     * invoicetime_*, with isBegain choosing _s or _e. The stored value is the view's own text
     * after DateUtils.dataConverTime, so the map holds exactly the string the user sees. The
     * setType flags show only year, month and day columns.
     */
    private fun selectTimeDialog(isBegain: Boolean,type:String) {
        var pvTime = TimePickerBuilder(this) { date, v ->
            when(type){
                "creat" ->{
                    if (isBegain){
                        startTextView.text =  DateUtils.dataConverTime(date)
                        checkedData.put("createtime_s",startTextView.text)
                    }else{
                        endTextView.setText( DateUtils.dataConverTime(date))
                        checkedData.put("createtime_e",endTextView.text)
                    }
                }

                "update" ->{
                    if (isBegain){
                        updataStartTextView.text =  DateUtils.dataConverTime(date)
                        checkedData.put("updatetime_s",updataStartTextView.text)
                    }else{
                        updataEndTextView.setText( DateUtils.dataConverTime(date))
                        checkedData.put("updatetime_e",updataEndTextView.text)
                    }
                }

                "makeInvoice" ->{
                    if (isBegain){
                        makeInvoicestartView.text =  DateUtils.dataConverTime(date)
                        checkedData.put("invoicetime_s",makeInvoicestartView.text)
                    }else{
                        makeInvoiceendView.setText( DateUtils.dataConverTime(date))
                        checkedData.put("invoicetime_e",makeInvoiceendView.text)
                    }
                }
            }
        }
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentTextSize(18)
                .setTitleSize(18)
                .setTitleText("请选择日期")
                .setOutSideCancelable(false)
                .isCyclic(true)
                .setTitleColor(resources.getColor(R.color.first_title_color))
                .setSubmitColor(resources.getColor(R.color.first_title_color))
                .setCancelColor(resources.getColor(R.color.first_title_color))
                .setTitleBgColor(resources.getColor(R.color.main_back_color))
                .setBgColor(resources.getColor(R.color.main_back_color))
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)
                .build()
        // Each call builds a fresh picker, so no previous selection carries over between openings.
        pvTime.show()
    }

    /**
     * Parses a yyyy-MM-dd string and returns its epoch value as a string. On a parse failure it
     * falls back to the current time instead of throwing.
     */
    protected fun getStringToDate(time: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = sdf.parse(time)

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // A millisecond value longer than ten digits is turned into seconds: 1600000000000 has 13
        // digits and becomes 1600000000, while a value of ten digits or fewer is returned
        // unchanged.
        return if (date.time.toString().length > 10) {
            (date.time / 1000).toString()
        } else {
            date.time.toString()
        }

    }


    /**
     * Both start at 0, so on first opening the dialogs preselect the first item.
     */
    var typePosition = 0
    var statusPosition = 0
    /**
     * Called last in initView, after the watchers exist, so the setText calls below also fire them
     * and write the same values back into checkedData.
     */
    private fun getData() {
        intent.extras?.let {
            val data: Serializable? = it.getSerializable(Constants.FILTER_DATA_KEY)
            data?.let {
                // The extra is treated as the same HashMap shape the OK button returns.
                var limitData = it as java.util.HashMap<String, Any>
                // Copied before the size check, so the map is seeded even though only a non-empty
                // map updates the views.
                checkedData.putAll(limitData)
                // An empty map leaves the layout's default texts untouched.
                if (limitData.size == 0){return}
                var department = limitData.get("department") ?: ""
                // Missing keys fall back to the same placeholder texts that the reset button
                // writes.
                var types = limitData.get("types") ?: "请选择"
                var isinvoicestatus = limitData.get("isinvoicestatus") ?: "请选择"
                var contractnum = limitData.get("contractnum") ?: ""
                var contracttitle = limitData.get("contracttitle") ?: ""

                var createtime_s = limitData.get("createtime_s") ?: "请选择开始时间"
                var createtime_e = limitData.get("createtime_e") ?: "请选择结束时间"

                var updatetime_s = limitData.get("updatetime_s") ?: "请选择开始时间"
                var updatetime_e = limitData.get("updatetime_e") ?: "请选择结束时间"

                var invoicetime_s = limitData.get("invoicetime_s") ?: "请选择开始时间"
                var invoicetime_e = limitData.get("invoicetime_e") ?: "请选择结束时间"

                departEditeView?.setText(department.toString())
                invoiceTypeView?.setText(types.toString())
                invoiceStatusView?.setText(isinvoicestatus.toString())
                contractCodeView?.setText(contractnum.toString())
                contractNameView?.setText(contracttitle.toString())



                startTextView?.setText(createtime_s.toString())
                endTextView?.setText(createtime_e.toString())

                updataStartTextView?.setText(updatetime_s.toString())
                updataEndTextView?.setText(updatetime_e.toString())

                makeInvoicestartView?.setText(invoicetime_s.toString())
                makeInvoiceendView?.setText(invoicetime_e.toString())
            }
        }
    }

    /**
     * Supplies the layout whose views the synthetic properties above refer to.
     */
    override fun getLayoutId(): Int {
        return R.layout.ch_invoice_filter_activity
    }

}
