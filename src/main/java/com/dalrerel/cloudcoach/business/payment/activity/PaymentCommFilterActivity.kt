/*
 * Shows a payment filter form whose text fields, three single-choice dialogs and two date pickers
 * all write into one shared map, checkedData, which the OK button hands back to the caller. On
 * start, initView wires the listeners, asks the view model for invoice types, payment statuses and
 * write-off statuses, and then calls getData. The three completion callbacks fill the lists that
 * the dialogs read. getData reads a map stored under the same key from the starting intent, copies
 * it into checkedData and shows its values again, so passing the last result back in restores the
 * form.
 */
package com.dalrerel.cloudcoach.business.payment.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceTypeEntity
import com.dalrerel.cloudcoach.business.payment.model.PaymentTypeEntity
import com.dalrerel.cloudcoach.business.payment.model.WriteoffTypeEntity
import com.dalrerel.cloudcoach.business.payment.viewmodel.PaymentListViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadTypeView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import kotlinx.android.synthetic.main.ch_payment_filter_activity.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

class PaymentCommFilterActivity :BaseActivity(), RefreshItemView<PaymentTypeEntity>,
    LoadItemView<InvoiceTypeEntity>, LoadTypeView<WriteoffTypeEntity> {
    companion object {
        private const val  CONTRACT_FILTER = 1
    }

    /**
     * The activity passes itself here and implements the three view interfaces whose completion
     * callbacks fill the lists below.
     */
    private val viewModel : PaymentListViewModel by lazy { PaymentListViewModel(this) }
    /**
     * These lists are appended to, never replaced, and are read only when a selector is tapped, so
     * a tap before loading finishes opens a dialog with no items.
     */
    private val invoiceTypeList = ArrayList<InvoiceTypeEntity.ListEntity>()
    private val paymentStatusList = ArrayList< PaymentTypeEntity.ListEntity>()
    private val writeoffStatusList = ArrayList<WriteoffTypeEntity.ListEntity>()
    /**
     * Holds id keys such as "types", "audit_status" and "writeoff" next to display keys such as
     * "typesName", "audit_statusName" and "writeoffName". The display keys let getData put the
     * chosen label back on screen.
     */
    private val checkedData = HashMap<String, Any>()
    /**
     * These are the indexes preselected in each choice dialog. They start at 0, so the first item
     * is preselected until the user picks another. Reset does not change them.
     */
    var invoicePosition = 0
    var writeiffPosition = 0
    var paymentPosition = 0

    /**
     * A null entity or null data adds nothing, which leaves the invoice dialog empty.
     */
    override fun loadComplete(t: InvoiceTypeEntity?) {
        t?.data?.forEach {
            invoiceTypeList.add(it)
        }
    }

    override fun refreshComplete(t: PaymentTypeEntity?) {
        t?.data?.forEach {
            paymentStatusList.add(it)
        }
    }

    override fun loadTypeComplete(t: WriteoffTypeEntity?) {
        t?.data?.forEach {
            writeoffStatusList.add(it)
        }
    }

    /**
     * Failures are ignored, so the matching list just stays empty.
     */
    override fun refreshFail(t: String?) {
    }

    override fun loadFail(t: String?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "筛选"
        backButton.setOnClickListener {
            finish()
        }
        // clear() runs before the setText("") calls, and each setText fires its TextWatcher. After
        // a reset, the map therefore holds empty strings under clientname, proname, depname,
        // contractnum and kpnum, and nothing else.
        resetButton.setOnClickListener {
            checkedData.clear()
            clientEditeView?.setText("")
            clientEditeView.hint = "请输入客户名称"
            proEditeView?.setText("")
            proEditeView.hint = "请输入项目名称"
            departEdite?.setText("")
            departEdite.hint = "请输入部门名称"
            contractCode?.setText("")
            contractCode.hint = "请输入合同编号"
            invoiceType.text = "请选择"
            invoiceNum?.setText("")
            invoiceNum.hint = "请输入发票号"
            paymentSelect.text = "请选择"
            writeoffSelect.text = "请选择"
            startText.text = "请选择开始时间"
            endText.text = "请选择结束时间"
        }

        // The map goes back under Constants.FILTER_DATA_KEY, the same key getData reads. A caller
        // that passes this result into the next launch gets the form refilled. Leaving through
        // backButton sets no result.
        okButton.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.FILTER_DATA_KEY, checkedData)
            val intent = Intent()
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // All three requests start before any dialog can open, but nothing here waits for them.
        viewModel.getInvoiceType()
        viewModel.getPaymentStatus()
        viewModel.getWriteoffStatus()

        // afterTextChanged runs on every edit, so the map always holds the field's full current
        // text. Clearing the field stores "" rather than removing the key.
        clientEditeView.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                checkedData["clientname"] = p0.toString()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })


        proEditeView.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                checkedData["proname"] = p0.toString()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        departEdite.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                checkedData["depname"] = p0.toString()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        contractCode.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                checkedData["contractnum"] = p0.toString()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        // textList and idList are mapped from the same list in the same order, so the dialog's
        // index `which` picks the matching id. For example, with two types, tapping the second
        // stores the second entry's id under "types".
        invoiceType.setOnClickListener {
            val textList = invoiceTypeList.map {
                it.name
            }
            val idList = invoiceTypeList.map {
                it.id
            }


            MaterialDialog.Builder(this)
                .cancelable(false)
                .title("请选择开票类型")
                .items(textList)
                .negativeText("取消")
                .itemsCallbackSingleChoice(invoicePosition) { dialog, itemView, which, text ->
                    invoiceType.text = text
                    // The label is stored so that getData can show it again. The id goes under
                    // "types" as a string.
                    checkedData["typesName"] = text.toString()
                    checkedData["types"] = idList[which].toString()
                    invoicePosition = which
                    false
                }.build().show()
        }

        invoiceNum.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                checkedData["kpnum"] = p0.toString()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        // Both date rows share one picker. The flag chooses whether the result goes to createtime
        // or endtime.
        startText.setOnClickListener {
            // 开始时间
            selectTimeDialog( true)
        }
        endText.setOnClickListener {
            // 截止时间
            selectTimeDialog( false)
        }

        // This follows the same pattern as the invoice selector, using the payment status list,
        // paymentPosition and the audit_status keys.
        paymentSelect.setOnClickListener {

            val textList = paymentStatusList.map {
                it.name
            }
            val idList = paymentStatusList.map {
                it.id
            }


            MaterialDialog.Builder(this)
                .cancelable(false)
                .title("请选择回款状态")
                .items(textList)
                .negativeText("取消")
                .itemsCallbackSingleChoice(paymentPosition) { dialog, itemView, which, text ->
                    paymentSelect.text = text
                    checkedData["audit_statusName"] = text.toString()
                    checkedData["audit_status"] = idList[which].toString()
                    paymentPosition = which
                    false
                }.build().show()
        }
        // This follows the same pattern again, using the write-off status list, writeiffPosition
        // and the writeoff keys.
        writeoffSelect.setOnClickListener {
            val textList = writeoffStatusList.map {
                it.name
            }
            val idList = writeoffStatusList.map {
                it.id
            }


            MaterialDialog.Builder(this)
                .cancelable(false)
                .title("请选择核销状态")
                .items(textList)
                .negativeText("取消")
                .itemsCallbackSingleChoice(writeiffPosition) { dialog, itemView, which, text ->
                    writeoffSelect.text = text
                    checkedData["writeoffName"] = text.toString()
                    checkedData["writeoff"] = idList[which].toString()
                    writeiffPosition = which
                    false
                }.build().show()
        }

        // This runs after every TextWatcher is attached, so the setText calls in getData also
        // write their values, or "", back into checkedData.
        getData()
    }

    /**
     * Builds a new picker on each tap. The text from DateUtils.dataConverTime is both shown and
     * stored, so getData can redisplay the stored value without converting it again. The type
     * array turns on only the year, month and day wheels, in the same order as the labels, so
     * hours, minutes and seconds are never picked. Tapping outside the picker does not close it.
     */
    private fun selectTimeDialog( isBegain: Boolean) {
        val timePicker = TimePickerBuilder(this,
            OnTimeSelectListener { date, _ ->

                var beginTimeText = DateUtils.dataConverTime(date)

                if (isBegain) {
                    startText.text = beginTimeText
                    checkedData["createtime"] = beginTimeText
                } else {
                    endText.text = beginTimeText
                    checkedData["endtime"] = beginTimeText
                }

            })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消") //取消按钮文字
            .setSubmitText("确定") //确认按钮文字
            .setContentTextSize(18) //滚轮文字大小
            .setTitleSize(18)   //标题文字大小
            .setTitleText("请选择日期")
            .setOutSideCancelable(false) //点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(true)     //是否循环滚动
            .setTitleColor(resources.getColor(R.color.first_title_color))
            .setSubmitColor(resources.getColor(R.color.first_title_color))
            .setCancelColor(resources.getColor(R.color.first_title_color))
            .setTitleBgColor(resources.getColor(R.color.main_back_color))
            .setBgColor(resources.getColor(R.color.main_back_color))

            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)

            .isDialog(false)
            .build()

        timePicker.show()
    }


    protected fun getStringToDate(time: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = sdf.parse(time)

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val timestamp: Long
        if (date.time.toString().length > 10) {
            timestamp = (date.time / 1000)
            return timestamp.toString()

        } else {
            timestamp = date.time
            return timestamp.toString()

        }

    }

    /**
     * This layout supplies every view id used by the synthetic properties and the findViewById
     * calls.
     */
    override fun getLayoutId(): Int {
        return R.layout.ch_payment_filter_activity
    }


    /**
     * Returns without changes when there are no extras or no map under the key. In that case
     * checkedData stays empty and the views keep their layout defaults.
     */
    private fun getData() {
        val bundle = this.intent.extras
        if (null != bundle) {
            val checkedDataMap = bundle.getSerializable(Constants.FILTER_DATA_KEY)
            if (null != checkedDataMap) {
                // Any map passed under this key is copied whole into checkedData, so ids the user
                // does not touch are still returned by OK.
                val searchData = checkedDataMap as HashMap<String, Any>
                checkedData.putAll(searchData)
                // An empty map copies nothing and leaves every view as the layout defines it.
                if (searchData.size == 0) return
                // A missing key becomes "". For text fields this clears the field. For selectors
                // and date rows it brings back the prompt text instead.
                val client = searchData["clientname"] ?: ""
                val prj = searchData["proname"] ?: ""
                val depart = searchData["depname"] ?: ""
                val conCode = searchData["contractnum"] ?: ""
                val invoiceNum = searchData["kpnum"] ?: ""
                val invoiceCode = searchData["typesName"] ?: ""
                val paymentStatus = searchData["audit_statusName"] ?: ""
                val writeoffStatus = searchData["writeoffName"] ?: ""
                val startTime = searchData["createtime"] ?: ""
                val endTime = searchData["endtime"] ?: ""

                // Each setText fires the field's TextWatcher, which rewrites the same key. A key
                // missing from the incoming map ends up stored as "".
                findViewById<EditText>(R.id.clientEditeView)?.let {
                    it.setText(client.toString())
                }
                findViewById<EditText>(R.id.proEditeView)?.let {
                    it.setText(prj.toString())
                }
                findViewById<EditText>(R.id.departEdite)?.let {
                    it.setText(depart.toString())
                }
                findViewById<EditText>(R.id.contractCode)?.let {
                    it.setText(conCode.toString())
                }

                // Only the display label is restored. invoicePosition stays at 0, so the dialog
                // still preselects the first item even when another type was chosen earlier.
                if (invoiceCode == "") findViewById<TextView>(R.id.invoiceType)?.let {
                    it.text = "请选择"
                } else findViewById<TextView>(R.id.invoiceType)?.let {
                    it.text = invoiceCode.toString()
                }
                findViewById<EditText>(R.id.invoiceNum)?.let {
                    it.setText(invoiceNum.toString())
                }


                if (paymentStatus == "") findViewById<TextView>(R.id.paymentSelect)?.let {
                    it.text = "请选择"
                } else findViewById<TextView>(R.id.paymentSelect)?.let {
                    it.text = paymentStatus.toString()
                }

                if (writeoffStatus == "") findViewById<TextView>(R.id.writeoffSelect)?.let {
                    it.text = "请选择"
                } else findViewById<TextView>(R.id.writeoffSelect)?.let {
                    it.text = writeoffStatus.toString()
                }


                // The stored date text is shown as is. The prompt returns only when no date was
                // saved.
                if (startTime == "") findViewById<TextView>(R.id.startText)?.let {
                    it.text = "请选择开始时间"
                } else findViewById<TextView>(R.id.startText)?.let {
                    it.text = startTime.toString()
                }

                if (endTime == "") findViewById<TextView>(R.id.endText)?.let {
                    it.text = "请选择结束时间"
                } else findViewById<TextView>(R.id.endText)?.let {
                    it.text = endTime.toString()
                }
            }
        }
    }


}
