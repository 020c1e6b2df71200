/*
 * Binds a list of ProjectCustomBean form fields to rows, using a checkbox-group row for radio and
 * multiple fields and a text row for every other type. Each bind writes the bean's field_value
 * into the views and attaches listeners that write changes back into that same bean, so the beans
 * in dataList hold the form's state. Text rows keep their TextWatcher in the EditText's tag, so a
 * recycled row drops the previous item's watcher before it shows new data. Date, datetime and
 * state fields open pickers whose callbacks update both the visible text and field_value.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.nex3z.flowlayout.FlowLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.DateUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.project.model.ProjectRadioValueBean
import com.dalrerel.cloudcoach.visit.widget.wheel.WheelDialog
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Relies on BaseAdapter for dataList and inflater, which every bind method here reads.
 */
class ClientAddCustomAdapter(context: Context) : BaseAdapter<ProjectCustomBean>(context) {
    companion object {
        /**
         * These field_type values route a row to the checkbox layout. Any other type, including
         * null, gets the text layout.
         */
        const val RADIO_TYPE = "radio"
        const val MULTIPLE_TYPE = "multiple"
    }

    var customList: List<ProjectCustomBean>? = null

    private val bottomDialog: CommBottomDialog by lazy { CommBottomDialog(context) }

    /**
     * Returns 1 for radio and multiple fields and 2 otherwise. onBindViewHolder calls it again to
     * choose the bind method, so it must agree with the layouts chosen in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val item = dataList?.get(position)
        if (RADIO_TYPE == item?.field_type || MULTIPLE_TYPE == item?.field_type) {
            return 1
        }
        return 2
    }

    /**
     * Type 1 inflates the checkbox-group layout into a BoxViewHolder. Type 2 and any unknown type
     * inflate the text layout into a ViewHolder. The casts in bindNormalData and bindToolData
     * depend on this pairing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        when (viewType) {
            1 -> {//单选/多选类型
                return getToolViewHolder(
                    inflater.inflate(checkBoxLayoutId, parent, false))
            }
            2 -> {
                return getViewHolder(
                    inflater.inflate(getLayoutId(), parent, false))
            }
            else -> {
                return getViewHolder(
                    inflater.inflate(getLayoutId(), parent, false))
            }
        }
    }

    override fun getLayoutId(): Int =
        R.layout.ch_project_custom_add_item

    private val checkBoxLayoutId: Int
        get() = R.layout.ch_project_custom_add_checkbox_item

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    private fun getToolViewHolder(itemView: View): BaseViewHolder {
        return BoxViewHolder(itemView)
    }

    /**
     * Works out the type again from the position and hands the row to the matching bind method.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {//单选/多选类型
                bindToolData(holder, position)
            }
            else -> bindNormalData(holder, position)
        }
    }

    /**
     * 文本输入框数据
     */
    fun bindNormalData(holder: BaseViewHolder, position: Int) {
        val item = dataList?.get(position)
        val viewHolder = holder as ViewHolder
        // Header rows become grey section titles with every input hidden. Other rows reset the
        // background to white and re-enable the input, because a recycled holder may have shown a
        // header before.
        if (item?.isHeaderName() == true) {
            viewHolder.textTitle?.setPadding(10,0,0,0)
            viewHolder.itemView?.setBackgroundColor(Color.parseColor("#f0eff4"))
            viewHolder.textTitle?.text = item?.field_caption
            viewHolder.textCaption?.visibility = View.GONE
            viewHolder.textCaption?.isEnabled = false
            viewHolder.textRight?.visibility = View.GONE
            viewHolder.contentClickText?.visibility = View.GONE
        } else {
            viewHolder.textTitle?.setPadding(10,0,0,0)
            viewHolder.itemView?.setBackgroundColor(Color.parseColor("#ffffff"))
            viewHolder.textCaption?.visibility = View.VISIBLE
            viewHolder.textCaption?.isEnabled = true
            // An is_required value of "1" marks a required field. Its title ends up as Html-styled
            // text with a red asterisk before the caption.
            if (item?.is_required.equals("1")) {
                if (item?.field_type.equals("percent")){
                    viewHolder.textTitle?.text = "*" + item?.field_caption + "(%)"
                }else{
                    viewHolder.textTitle?.text = "*" + item?.field_caption
                }
                val fontHtml = StringBuffer()
                fontHtml.append("<font color=#FF0000>*</font>").append("<font color=#323232>").append(item?.field_caption).append("</font>")
                viewHolder.textTitle?.text = Html.fromHtml(fontHtml.toString())
            } else {
                if (item?.field_type.equals("percent")){
                    viewHolder.textTitle?.text =item?.field_caption  +"(%)"
                }else{
                    viewHolder.textTitle?.text = item?.field_caption
                }

            }
        }
        // Any field_attr entry named notice_text supplies the hint. If the hint is still empty
        // after an entry, a default prompt built from the caption is used instead.
        var attrLength = item?.field_attr?.size ?: 0
        if (attrLength > 0) {
            for (i in 0 until attrLength) {
                val data = item!!.field_attr?.get(i)
                if (data?.name == "notice_text") {
                    viewHolder.textCaption?.hint = data.value
                }
                if (viewHolder.textCaption?.hint.toString() == ""){
                    viewHolder.textCaption?.hint = "请输入" + item.field_caption
                }
            }
        }
        // Dateline and state fields are not typed in. The EditText is hidden, and a clickable
        // TextView shows field_value next to the textRight image. A notice_text attr becomes the
        // TextView's hint.
        if (item?.field_type == "dateline" || item?.field_type == "state") {
            viewHolder.textCaption?.visibility = View.GONE
            viewHolder.contentClickText?.visibility = View.VISIBLE
            viewHolder.contentClickText?.text = item?.field_value//内容
            if (attrLength > 0) {
                for (i in 0 until attrLength) {
                    val data = item!!.field_attr?.get(i)
                    if (data?.name == "notice_text") {
                        viewHolder.contentClickText?.hint = data.value
                    }
                }
            }
            viewHolder.textRight?.visibility = View.VISIBLE
        } else {
            if (item?.isHeaderName() == true) {
                viewHolder.textCaption?.visibility = View.GONE
            } else {
                viewHolder.textCaption?.visibility = View.VISIBLE
            }
            viewHolder.contentClickText?.visibility = View.GONE
            viewHolder.textRight?.visibility = View.GONE
        }
        // The listener is set on every bind but acts only for state and dateline fields. For other
        // types the TextView is hidden, so it cannot be clicked.
        viewHolder.contentClickText?.setOnClickListener {
            if (item?.field_type == "state") {
                // The first field_attr entry's value is parsed as a JSON array of
                // ProjectRadioValueBean. Each option's value is both the picker label and the text
                // that gets stored.
                val attrValue = item!!.field_attr?.get(0)?.value
                val itemlist = JSONExtension.parseArray(attrValue, ProjectRadioValueBean::class.java)
                val options1Items: MutableList<String> = java.util.ArrayList()
                // Only options1, the index into the single-level list, is used. It lines up with
                // itemlist because options1Items is filled from itemlist in the same order.
                val option = OptionsPickerBuilder(context) { options1, option2, options3, v ->
                    val it1 = itemlist?.get(options1)
                    viewHolder.contentClickText?.text = it1?.value
                    item.field_value = it1?.value

                    //返回的分别是三个级别的选中位置
                }
                // A null value becomes an empty label, so the label list keeps the same indexes as
                // itemlist.
                itemlist?.forEach {
                    val tx = it.value ?: ""
                    options1Items.add(tx)
                }
                option.setContentTextSize(18).setLineSpacingMultiplier(2f)
                val optionPick = option.build<Any>()
                optionPick.setPicker(options1Items)
                optionPick.show()
            }
            if (item?.field_type == "dateline") {
                // An attr whose value is date opens the day-only picker, and one whose value is
                // datetime opens the wheel dialog with hour and minute.
                item?.field_attr?.forEach {
                    if (it.value == "date"){
                        selectTimeDialog(viewHolder.contentClickText, item)
                    }else if (it.value == "datetime"){
                        showDatePicker(viewHolder.contentClickText, item)
                    }
                }
            }
        }
        // A recycled holder still carries the previous item's watcher in its tag. Removing it
        // before setText stops that watcher from copying this item's text into the old bean.
        val watcher = viewHolder.textCaption?.tag
        if (watcher is TextWatcher && viewHolder.textCaption != null) {
            viewHolder.textCaption?.removeTextChangedListener(watcher)
        }
        // setText runs before the new watcher is added, so binding does not itself write back to
        // field_value.
        viewHolder.textCaption?.setText(item?.field_value)//内容
        val contentEditWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Each edit copies the whole text into field_value, so the bean always holds what the
            // EditText shows.
            override fun afterTextChanged(s: Editable) {
                if (item != null) {
                    item.field_value = viewHolder.textCaption?.text.toString()
                }
            }
        }
        viewHolder.textCaption?.addTextChangedListener(contentEditWatcher)
        // Stored so that the next bind of this holder can remove the watcher.
        viewHolder.textCaption?.tag = contentEditWatcher
    }

    /**
     * 选择时间
     */
    private fun selectTimeDialog(textView: TextView?, item: ProjectCustomBean) {
        //时间选择器
        val selectDate: Calendar = getSelectDate()
        // Both helpers return the current time, so the picker opens on today.
        val startDate: Calendar = getStartDate()
        val endDate = Calendar.getInstance()
        // Calendar months are zero-based, so 11 means December. With current year N, the start
        // becomes 31 December of N-5. The end reads the start year after that change, which gives
        // 31 December of N+5.
        startDate[startDate[Calendar.YEAR] - 5, 11] = 31
        endDate[startDate[Calendar.YEAR] + 10, 11] = 31
        // The picked day is stored as yyyy-MM-dd in both the TextView and field_value. The setType
        // flags show only the year, month and day wheels.
        val pvTime = TimePickerBuilder(context) { date, v ->
            val string = DateUtils.formatDate(date, "yyyy-MM-dd")
            textView?.text = string
            item.field_value = textView?.text.toString()
        }.setType(
                booleanArrayOf(true, true, true, false, false, false))
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentTextSize(18)
                .setTitleSize(18)
                .setTitleText("预计成交时间")
                .setOutSideCancelable(false)
                .isCyclic(true)
                .setTitleColor(Color.parseColor("#323232"))
                .setSubmitColor(Color.parseColor("#323232"))
                .setCancelColor(Color.parseColor("#323232"))
                .setTitleBgColor(Color.parseColor("#F0EFF4"))
                .setBgColor(Color.parseColor("#F0EFF4"))
                .setDate(selectDate)
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)
                .build()
        pvTime.show()
    }

    /**
     * Set while the wheel dialog is open, so repeated clicks do not stack dialogs. It is cleared
     * by the date callback and by the create callback.
     */
    private var isShowDataPicker = false

    /**
     * Opens a wheel dialog that picks year, month, day, hour and minute. The result is shown
     * through formatTimeDayAndMm and saved to field_value.
     */
    private fun showDatePicker(textView: TextView?, item: ProjectCustomBean) {
        if (isShowDataPicker) return
        isShowDataPicker = true
        var curDay: Long = 0
        // The TextView's tag holds the last picked time in milliseconds, so reopening the dialog
        // starts from that time.
        if (textView?.getTag() != null) {
            curDay = textView?.getTag().toString().toLong()
        }
        val curDate: Date
        if (curDay > 0) {
            curDate = Date(curDay)
        } else {
            // With no earlier pick, the dialog starts at the next whole hour. For example, 14:37
            // becomes 15:00.
            curDate = Date()
            curDate.minutes = 0
            curDate.seconds = 0
            curDate.hours = curDate.hours + 1

        }
        WheelDialog.Builder(context)
                .setCurYear(curDate.year)
                .setCurMonth(curDate.getMonth())
                .setCurDay(curDate.date)
                .setCurHour(curDate.hours)
                .setCurMin(curDate.minutes)
                .setNegativeButton("取消")
                .setPositiveButton("确定")
                .setWheelDateBackListener { year, month, day, hour, min ->
                    val calendar = Calendar.getInstance()
                    // Calendar months start at zero, so the callback's month is lowered by one.
                    // Seconds are fixed at 0.
                    calendar.set(year, month - 1, day, hour, min, 0)

                    textView?.setText(com.dalrerel.cloudcoach.utils.DateUtils.formatTimeDayAndMm(calendar.timeInMillis))
                    // The millisecond value is kept for the next opening, while field_value gets
                    // the formatted text.
                    textView?.setTag(calendar.timeInMillis)
                    isShowDataPicker = false
                    item.field_value = textView?.text.toString()
                }
                .create {
                    isShowDataPicker = false
                }
                .show()
    }


    /**
     * 开始时间
     */
    fun getStartDate(): Calendar {
        val calendar = Calendar.getInstance()
        return calendar
    }

    /**
     * 当前时间
     */
    fun getSelectDate(): Calendar {
        val calendar = Calendar.getInstance()
        return calendar
    }

    /**
     * String型时间转化为时间戳字符串
     */
    protected fun getStringToDate(time: String?): String? {
        // Parses a yyyy-MM-dd string and returns its epoch time as a string. If parsing fails, the
        // stack trace is printed and the current time is used instead.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val timestampStr: String
        // A millisecond value longer than 10 digits is cut to seconds. For example, 1700000000123
        // becomes 1700000000.
        if (date.time.toString().length > 10) {
            val timestamp = date.time / 1000
            timestampStr = timestamp.toString()
        } else {
            timestampStr = date.time.toString()
        }
        return timestampStr
    }

    /**
     * 单选/多选类型数据
     */
    fun bindToolData(holder: BaseViewHolder, position: Int) {
        val item = dataList?.get(position)
        // The holder is a BoxViewHolder because onCreateViewHolder pairs type 1 with that class.
        val cHolder = holder as BoxViewHolder
        if (item?.isHeaderName() == true) {
            cHolder!!.textTitle?.setPadding(10,0,0,0)
            cHolder!!.textTitle?.text = item?.field_caption
        } else {
            cHolder!!.textTitle?.setPadding(10,0,0,0)
            if (item?.is_required.equals("1")) {
                if (item?.field_type.equals("percent")){
                    cHolder!!.textTitle?.text = "*" + item?.field_caption + "(%):"
                }else{
                    cHolder!!.textTitle?.text = "*" + item?.field_caption + ":"
                }
                val fontHtml = StringBuffer()
                fontHtml.append("<font color=#FF0000>*</font>").append("<font color=#323232>").append(item?.field_caption).append("</font>")
                cHolder?.textTitle?.text = Html.fromHtml(fontHtml.toString())
            } else {
                if (item?.field_type.equals("percent")){
                    cHolder!!.textTitle?.text = item?.field_caption + "(%):"
                }else{
                    cHolder!!.textTitle?.text = item?.field_caption + ":"
                }

            }
        }
        // The row-level checkbox is always shown as checked. The selectable options are drawn as
        // separate child views below it.
        cHolder!!.checked?.isChecked = true
        cHolder!!.textContent?.text = item?.field_value//内容
        // Options come from the first field_attr entry, a JSON array of ProjectRadioValueBean.
        // Each option's name is shown and its value is stored.
        val data = item?.field_attr?.get(0)
        val senList = JSONExtension.parseArray(data?.value, ProjectRadioValueBean::class.java)
        val attrLength = senList.size
        // Clearing the FlowLayout first keeps a rebound or recycled row from stacking up option
        // views from an earlier bind.
        cHolder!!.checkInfoView?.removeAllViews()
        senList?.forEach { it1 ->
            val view = inflater.inflate(R.layout.ch_project_custom_add_radio_item, null, false)
            val hoder = BoxViewHolder(view)
            // An option is checked when its value appears in the comma-separated field_value. For
            // example, "A,C" checks options A and C and leaves B unchecked.
            val valueList = item?.field_value?.split(",")
            var valueListLength = valueList?.size ?: 0
            hoder.checked?.isChecked = false
            if (valueListLength > 0) {
                for (i in 0 until valueListLength) {
                    if (it1?.value == valueList!![i]) {
                        hoder.checked?.isChecked = true
                    }
                }
            }
            hoder.textContent?.text = it1?.name//内容
            cHolder.checkInfoView?.addView(view)
            hoder.checked?.setOnClickListener {

                // For a radio field, field_value is set only when an option's name equals the
                // shown name. notifyItemChanged then rebinds the row so the other options are
                // unchecked from the new value.
                val isRadio = item?.field_type == RADIO_TYPE
                if (isRadio) {
                    for (i in 0 until attrLength) {
                        hoder.checked?.isChecked = false
                    }
                    hoder.checked?.isChecked = true
                    for (i in 0 until attrLength) {
                        if (senList.get(i).name == hoder.textContent?.text.toString()) {
                            item?.field_value = senList.get(i).value
                            notifyItemChanged(position)
                        }
                    }
                } else if (item?.field_type == MULTIPLE_TYPE) {
                    // Rebuilds the list of selected values from the current field_value before the
                    // clicked option's value is added or removed.
                    val strList = java.util.ArrayList<String>()
                    val valueList = item.field_value?.split(",")
                    var len = valueList?.size ?: 0
                    // When field_value is null, the split yields no list, so the clicked value is
                    // stored on its own.
                    if (len == 0) {
                        strList.add(it1?.value ?: "")
                    } else {
                        valueList?.forEach {
                            strList.add(it)
                        }
                        // The checkbox has already toggled when the click arrives, so its state
                        // tells whether the option's value was just added or removed. For example, "A,B"
                        // plus C gives "A,B,C", and unchecking B leaves "A".
                        if (hoder.checked?.isChecked == true) {//已选
                            strList.add(it1?.value ?: "")
                        } else {//已删除
                            strList.remove(it1?.value ?: "")
                        }
                    }
                    // A single value is stored as it is. Several values are joined with commas,
                    // which is the same format the binding above splits.
                    if (strList.size == 1) {
                        item.field_value = strList[0]
                    } else {
                        val valueStr = TextUtils.join(",", strList)
                        item.field_value = valueStr
                    }

                }

            }

        }

    }

    /**
     * 时间戳格式化为 yyyy-MM-dd HH:mm
     */
    fun getTimeDate(time: Long): String? {
        // A 10-digit value is taken as seconds and multiplied by 1000. Any other length is used as
        // milliseconds unchanged.
        val timestamp = if (time.toString().length == 10) {
            1000 * time
        } else {
            time
        }
        val date = Date(timestamp)
        // 24 小时制 h 换 H 改为12小时
        return SimpleDateFormat("yyyy-MM-dd HH:mm").format(date)
    }

    /**
     * Views of the text row. Each is looked up by id and is null if the inflated layout lacks that
     * id.
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textTitle = itemView?.findViewById<TextView?>(R.id.textTitle)
        var textCaption = itemView?.findViewById<EditText?>(R.id.textCaption)
        var textRight = itemView?.findViewById<ImageView?>(R.id.textRight)
        var contentClickText = itemView?.findViewById<TextView?>(R.id.contentClickText)
    }

    /**
     * Used both for the whole checkbox row and for each inflated option view. For the option
     * views, only checked and textContent are read.
     */
    class BoxViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textTitle = itemView?.findViewById<TextView?>(R.id.textTitle)
        var checked = itemView?.findViewById<CheckBox?>(R.id.checked)
        var textContent = itemView?.findViewById<TextView?>(R.id.textContent)
        var checkInfoView = itemView?.findViewById<FlowLayout?>(R.id.checkInfoView)
    }
}
