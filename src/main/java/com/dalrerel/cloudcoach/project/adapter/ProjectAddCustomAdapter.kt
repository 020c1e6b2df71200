/*
 * Shows a project's custom fields as a list, using two row layouts: a labelled text row for free
 * text, date and state fields, and an option row for "radio" and "multiple" fields.
 * getItemViewType picks the layout, onCreateViewHolder inflates it, and onBindViewHolder sends
 * each row to bindNormalData or bindToolData by the same rule. The binders write user input
 * straight back into the bound ProjectCustomBean: typed text, a bottom-dialog choice, a picked
 * date, or a comma-joined option selection. The date pickers, the shared bottom dialog and the
 * isShowDataPicker flag are shared by every row of one adapter.
 */
package com.dalrerel.cloudcoach.project.adapter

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
 * Each bean in dataList is both read and written during binding, so the list ends up holding the
 * user's edited field_value strings.
 */
class ProjectAddCustomAdapter(context: Context) : BaseAdapter<ProjectCustomBean>(context) {
    /**
     * Set when the wheel date dialog opens and cleared on confirm or cancel. One flag covers all
     * rows, so only one wheel dialog can be open for the whole adapter.
     */
    private var isShowDataPicker = false
    /**
     * Created on first use and shared by every "state" row. It is cleared and refilled each time a
     * row opens it.
     */
    private val bottomDialog by lazy {
        CommBottomDialog(context)
    }
    private var customList: List<ProjectCustomBean>? = null

    /**
     * field_type values that send a row to the option layout. Any other type, or no type, uses the
     * text layout.
     */
    companion object {
        const val RADIO_TYPE = "radio"
        const val MULTIPLE_TYPE = "multiple"
    }

    /**
     * Returns 1 for "radio" and "multiple" fields and 2 otherwise. A null item or null type also
     * gives 2.
     */
    override fun getItemViewType(position: Int): Int {
        val item = dataList?.get(position)
        when (item?.field_type) {
            RADIO_TYPE, MULTIPLE_TYPE -> {
                return 1
            }

            else -> {
                return 2
            }
        }
    }

    /**
     * Type 1 gets the checkbox layout wrapped in a BoxViewHolder; every other type gets the normal
     * layout in a ViewHolder. The binders cast to these classes, so this mapping must match
     * onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, itemViewType: Int): BaseViewHolder {
        val itemView: View
        when (itemViewType) {
            1 -> {
                itemView = inflater.inflate(checkBoxLayoutId, parent, false)
                return getToolViewHolder(itemView)
            }

            2 -> {
                itemView = inflater.inflate(getLayoutId(), parent, false)
                return getViewHolder(itemView)
            }

            else -> {
                itemView = inflater.inflate(getLayoutId(), parent, false)
                return getViewHolder(itemView)
            }
        }
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    private fun getToolViewHolder(itemView: View): BaseViewHolder {
        return BoxViewHolder(itemView)
    }


    /**
     * Uses the same view-type rule as onCreateViewHolder, so the holder casts in bindToolData and
     * bindNormalData match the holder that was created.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                bindToolData(holder, position)
            }

            2 -> {
                bindNormalData(holder, position)
            }

            else -> {
                bindNormalData(holder, position)
            }
        }
    }

    fun getCustomList(): List<ProjectCustomBean>? {
        return customList
    }

    fun setCustomList(list: List<ProjectCustomBean>?) {
        this.customList = list
    }

    /**
     * Sets the title, the editable or clickable value view and the hint. It then wires the click
     * and text listeners that copy the user's input into this row's bean.
     */
    open fun bindNormalData(holder: BaseViewHolder, position: Int) {
        val source = dataList?.get(position)
        val viewHolder = holder as ViewHolder
        // Header rows get a grey background and show only the caption, with every input view
        // hidden.
        if (source?.isHeaderName == true) {
            viewHolder.textTitle?.setPadding(10, 0, 0, 0)
            viewHolder.itemView?.setBackgroundColor(Color.parseColor("#f2f2f2"))
            viewHolder.textTitle?.text = source.field_caption
            viewHolder.textCaption?.visibility = View.GONE
            viewHolder.textCaption?.isEnabled = false
            viewHolder.textRight?.visibility = View.GONE
            viewHolder.contentClickText?.visibility = View.GONE

        } else {
            viewHolder.textTitle?.setPadding(10, 0, 0, 0)
            viewHolder.itemView?.setBackgroundColor(Color.parseColor("#ffffff"))
            viewHolder.textCaption?.visibility = View.VISIBLE
            viewHolder.textCaption?.isEnabled = true

            // A required field is marked when is_required is exactly "1"; any other value is
            // treated as optional.
            if (source?.is_required == "1") {
                if (source.field_type == "percent") {
                    viewHolder.textTitle?.text =
                        "*" + source.field_caption + "(%):"
                } else {
                    viewHolder.textTitle?.text =
                        "*" + source?.field_caption + ":"
                }


                // This HTML text replaces the title set just above, so a required field shows a
                // red asterisk and the dark caption.
                val str =
                    "<font color=#FF0000>*</font>" + "<font color=#323232>" + source?.field_caption + "</font>"
                viewHolder.textTitle?.text = Html.fromHtml(str)
            } else {
                if (source?.field_type == "percent") {
                    viewHolder.textTitle?.text = source?.field_caption + "(%):"
                } else {
                    viewHolder.textTitle?.text = source?.field_caption + ":"
                }
            }

        }
        // A recycled row still carries the previous bean's watcher in its tag. Removing it first
        // stops the setText below from overwriting the previous bean's field_value.
        if (viewHolder.textCaption?.getTag() is TextWatcher) {
            viewHolder.textCaption?.removeTextChangedListener(viewHolder.textCaption?.getTag() as TextWatcher)
        }
        viewHolder.textCaption?.setText(source?.field_value)

        var fieldAttr = source?.field_attr
        var fieldAttrSize = fieldAttr?.size ?: 0
        // The hint is cleared first so a recycled row does not keep an old hint. If several
        // "notice_text" attributes exist, the last one wins.
        viewHolder.textCaption?.hint = null
        if (fieldAttrSize > 0) {
            for (index in 0 until fieldAttrSize) {
                val itemData = fieldAttr?.get(index)
                if (itemData?.name == "notice_text") {
                    viewHolder.textCaption?.hint = itemData?.value
                }
            }
        }


        // Date and state fields are chosen from a picker rather than typed, so the EditText is
        // hidden and the clickable text and the right-hand icon are shown.
        if (source?.field_type == "dateline" || source?.field_type == "state") {
            viewHolder.textCaption?.visibility = View.GONE
            viewHolder.contentClickText?.visibility = View.VISIBLE
            viewHolder.contentClickText?.text = source?.field_value

            fieldAttrSize = fieldAttr?.size ?: 0
            viewHolder.contentClickText?.hint = null
            if (fieldAttrSize > 0) {
                for (index in 0 until fieldAttrSize) {
                    val itemData = fieldAttr?.get(index)
                    if (itemData?.name == "notice_text") {
                        viewHolder.contentClickText?.hint = itemData?.value
                    }
                }
            }

            viewHolder.textRight?.visibility = View.VISIBLE
        } else {
            if (source?.isHeaderName == true) {
                viewHolder.textCaption?.visibility = View.GONE
            } else {
                viewHolder.textCaption?.visibility = View.VISIBLE
            }
            viewHolder.contentClickText?.visibility = View.GONE
            viewHolder.textRight?.visibility = View.GONE
        }
        // The listener captures this bind's source, so a tap always updates the bean bound at that
        // moment.
        viewHolder.contentClickText?.setOnClickListener {
            if (source?.field_type == "state") {
                // The options are read from the value of the first field_attr entry, parsed as a
                // JSON array of ProjectRadioValueBean.
                val radioList = JSONExtension.parseArray(
                    source?.field_attr?.get(0)?.value,
                    ProjectRadioValueBean::class.java
                )
                // The dialog is shared, so items added for another row are removed before this
                // row's options are added.
                bottomDialog.clear()
                radioList?.forEach {
                    val value = it?.value ?: ""
                    // Each item shows the option's value and, when chosen, stores that same value
                    // in the text and the bean.
                    bottomDialog.addItem(it?.value ?: "") {
                        viewHolder.contentClickText?.text = value
                        source?.field_value = value
                        bottomDialog.dismiss()
                    }
                }
                bottomDialog.show()
            } else if (source?.field_type == "dateline") {
                // Each attribute value "date" opens the day picker and "datetime" opens the wheel
                // picker; other values open nothing.
                if (source?.field_attr != null) {
                    source?.field_attr?.forEach {
                        if (it?.value == "date") {
                            selectTimeDialog(viewHolder.contentClickText, source)
                        } else if (it?.value == "datetime") {
                            showDatePicker(viewHolder.contentClickText, source)
                        }
                    }
                }
            }
        }

        // Copies every edit of the EditText into the bean, so field_value always holds the current
        // typed text.
        var watcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (source != null) {
                    source!!.field_value = viewHolder.textCaption?.text.toString()
                }
            }
        }
        viewHolder.textCaption?.addTextChangedListener(watcher)
        // Kept in the tag so the next bind of this holder can detach it before reusing the view.
        viewHolder.textCaption?.tag = watcher
    }

    /**
     * Opens a year/month/day picker, formats the choice as yyyy-MM-dd and stores it in both the
     * text view and item.field_value.
     */
    private fun selectTimeDialog(textView: TextView?, item: ProjectCustomBean) {
        val selectedDate = getSelectDate()
        val startDate = getStartDate()
        val endDate = Calendar.getInstance()
        // Calendar months are zero-based, so 11 with 31 means 31 December. The end year is read
        // from startDate after it has been moved back, so a start year Y gives a range from 31
        // December of Y-5 to 31 December of Y+5.
        startDate[startDate[Calendar.YEAR] - 5, 11] = 31
        endDate[startDate[Calendar.YEAR] + 10, 11] = 31
        // The callback runs only on confirm; cancelling leaves the text and the bean unchanged.
        TimePickerBuilder(context
        ) { date, v ->
            val str = DateUtils.formatDate(date, "yyyy-MM-dd")
            textView?.text = str
            item.field_value = textView?.text.toString()
        }.setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消")
            .setSubmitText("确定")
            .setContentTextSize(18) //滚轮文字大小
            .setTitleSize(18)
            .setTitleText("预计成交时间")
            .setOutSideCancelable(false)
            .isCyclic(true)
            .setTitleColor(Color.parseColor("#323232")) //标题文字颜色
            .setSubmitColor(Color.parseColor("#323232")) //确定按钮文字颜色
            .setCancelColor(Color.parseColor("#323232")) //取消按钮文字颜色
            .setTitleBgColor(Color.parseColor("#F0EFF4"))
            .setBgColor(Color.parseColor("#F0EFF4")) //滚轮背景颜色
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .isDialog(false) //是否显示为对话框样式
            .build()
            .show()
    }

    /**
     * Opens the wheel picker for date and time and stores the formatted choice in the text view
     * and item.field_value. The chosen epoch millis go into the view's tag so the next opening
     * starts from that time.
     */
    private fun showDatePicker(textView: TextView?, item: ProjectCustomBean) {
        // A second tap while a wheel dialog is open is ignored.
        if (isShowDataPicker) {
            return
        }
        isShowDataPicker = true
        // The tag holds the epoch millis of the last pick from this view. With no tag, or 0, the
        // current time is used instead.
        val textTime = textView?.tag
        val time = if (textTime == null) 0L else textTime.toString().toLong()
        var year: Date
        if (time > 0) {
            year = Date(time)
        } else {
            // With no earlier pick, the picker starts at the next full hour: for example 14:37:20
            // becomes 15:00:00.
            year = Date()
            year.minutes = 0
            year.seconds = 0
            year.hours += 1
        }
        WheelDialog.Builder(context)
            .setCurYear(year.year)
            .setCurMonth(year.month)
            .setCurDay(year.date)
            .setCurHour(year.hours)
            .setCurMin(year.minutes)
            .setNegativeButton("取消")
            .setPositiveButton("确定")
            .setWheelDateBackListener { year, month, day, hour, min ->
                // 处理选择结果
                val calendar = Calendar.getInstance()
                // The listener's month is one-based and Calendar's is zero-based, hence month - 1.
                // Seconds are fixed at 0.
                calendar.set(year, month - 1, day, hour, min, 0)
                textView?.text = com.dalrerel.cloudcoach.utils.DateUtils.formatTimeDayAndMm(calendar.timeInMillis)
                textView?.tag = calendar.timeInMillis
                // The flag is cleared here on confirm and also in the cancel callback below, so a
                // new dialog can open after either one.
                isShowDataPicker = false
                item.field_value = textView?.text.toString()
            }
            .create {
                // 取消按钮回调
                isShowDataPicker = false
            }
            .show()
    }

    /**
     * Open hook for subclasses: the date whose year sets the centre of the day-picker range.
     */
    open fun getStartDate(): Calendar {
        return Calendar.getInstance()
    }

    /**
     * Open hook for subclasses: the date the day picker first shows.
     */
    open fun getSelectDate(): Calendar {
        return Calendar.getInstance()
    }

    protected fun getStringToDate(time: String): String {
        // Parses a yyyy-MM-dd string; if it fails to parse, the current time is used. A result
        // longer than 10 digits is read as milliseconds and divided by 1000, so a 13-digit value
        // becomes a 10-digit seconds string.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        //10位为s,13位为ms
        if (date.time.toString().length > 10) {
            return (date.time / 1000).toString()
        } else {
            return date.time.toString()
        }
    }

    /**
     * Draws an option row: the title, then one inflated option view per choice in the row's
     * FlowLayout. Each option is checked or not from the stored comma-separated field_value, and
     * each one gets a click handler that updates it.
     */
    open fun bindToolData(holder: BaseViewHolder, position: Int) {
        val item = dataList?.get(position)
        val viewHolder = holder as BoxViewHolder
        if (item?.isHeaderName == true) {
            viewHolder.textTitle?.setPadding(10, 0, 0, 0)
            viewHolder.textTitle?.text = item.field_caption
        } else {
            viewHolder.textTitle?.setPadding(10, 0, 0, 0)
            if (item?.is_required == "1") {
                if (item.field_type == "percent") {
                    viewHolder.textTitle?.text =
                        "*" + item.field_caption + "(%):"
                } else {
                    viewHolder.textTitle?.text =
                        "*" + item?.field_caption + ":"
                }


                val str =
                    "<font color=#FF0000>*</font>" + "<font color=#323232>" + item?.field_caption + "</font>"
                viewHolder.textTitle?.text = Html.fromHtml(str)
            } else {
                if (item?.field_type == "percent") {
                    viewHolder.textTitle?.text = item?.field_caption + "(%):"
                } else {
                    viewHolder.textTitle?.text = item?.field_caption + ":"
                }
            }
        }

        // This sets the row layout's own checkbox, not any option.
        viewHolder.checked?.isChecked = true
        viewHolder.textContent?.text = item?.field_value
        // Options come from the first field_attr value, parsed as a JSON array of
        // ProjectRadioValueBean with a name to show and a value to store.
        val list = JSONExtension.parseArray(item?.field_attr?.get(0)?.value, ProjectRadioValueBean::class.java)
        val listSize = list.size
        // Old option views are removed before new ones are added, so rebinding a row does not
        // duplicate its options.
        viewHolder.checkInfoView?.removeAllViews()
        list?.forEach {
            // Each option uses its own layout but is wrapped in a BoxViewHolder, since it uses the
            // same view ids.
            val itemView = inflater.inflate(R.layout.ch_project_custom_add_radio_item, null, false)
            val hoder = BoxViewHolder(itemView)
            // An option starts checked when its value matches any comma-separated part of
            // field_value, so "a,c" checks the options whose values are a and c.
            var strings = item?.field_value?.split(",")
            var valueListSize = strings?.size ?: 0
            // Radio fields use the round checkbox and hide the square one; every other type here
            // uses the square checkbox.
            if (item?.field_type == "radio") {
                hoder.checked?.visibility = View.VISIBLE
                hoder.checkedSquare?.visibility = View.GONE
                hoder.checked?.isChecked = false
                if (valueListSize > 0) {
                    for (index in 0 until valueListSize) {
                        if (it?.value == strings?.get(index)) {
                            hoder.checked?.isChecked = true
                        }
                    }
                }
                hoder.textContent?.text = it?.name
                viewHolder.checkInfoView?.addView(itemView)
                // For a radio field, the option whose name matches the tapped text has its value
                // stored, and then the row is rebound.
                hoder.checked?.setOnClickListener {
                    if (item?.field_type == "radio") {
                        for (i in 0 until listSize) {
                            hoder.checked?.isChecked = false
                        }
                        hoder.checked?.isChecked = true

                        for (i in 0 until listSize) {
                            val radioBean = list[i]
                                if (hoder?.textContent?.text == radioBean.name) {
                                    item.field_value = radioBean.value
                                    // Rebinding redraws every option from the new field_value, so
                                    // only the selected option stays checked.
                                    notifyItemChanged(position)
                                }
                        }
                    } else if (item?.field_type == "multiple") {
                        // The selection is rebuilt from the stored comma string, and the tapped
                        // option's shown text is added or removed. For example, "a,b" plus a newly
                        // checked "c" becomes "a,b,c". A null field_value takes the else branch
                        // and stores only the tapped text, as does an empty one.
                        val values: ArrayList<String> = ArrayList<String>()
                        val valueList = item?.field_value?.split(",")?.filter { it.isNotEmpty() }
                        val len = valueList?.size ?: 0
                        if (len != 0) {
                            valueList?.forEach {
                                values.add(it)
                            }
                            if (hoder.checked?.isChecked == true) {
                                values.add(hoder.textContent?.text.toString())
                            } else {
                                val textContent = hoder.textContent?.text.toString()
                                values.remove(textContent)
                            }
                        } else {
                            values.add(hoder.textContent?.text.toString())
                        }
                        if (values.size == 1) {
                            item.field_value = values[0]
                        } else {
                            item.field_value = TextUtils.join(",", values)
                        }
                    }
                }
            } else {
                // Square checkboxes for non-radio fields, checked by the same value match as
                // above.
                hoder.checked?.visibility = View.GONE
                hoder.checkedSquare?.visibility = View.VISIBLE
                hoder.checkedSquare?.isChecked = false
                if (valueListSize > 0) {
                    for (index in 0 until valueListSize) {
                        if (it?.value == strings?.get(index)) {
                            hoder.checkedSquare?.isChecked = true
                        }
                    }
                }
                hoder.textContent?.text = it?.name
                viewHolder.checkInfoView?.addView(itemView)
                // The option's stored value is captured here, so the handler adds or removes
                // values rather than shown names.
                val optionValue = it?.value ?: ""
                // A CheckBox changes its checked state before its click listener runs, so
                // isChecked below is the state just chosen.
                hoder.checkedSquare?.setOnClickListener {
                    if (item?.field_type == "radio") {
                        for (i in 0 until listSize) {
                            hoder.checked?.isChecked = false
                        }
                        hoder.checked?.isChecked = true

                        for (i in 0 until listSize) {
                            val radioBean = list[i]
                            if (hoder?.textContent?.text == radioBean.value) {
                                item.field_value = radioBean.value
                                notifyItemChanged(position)
                            }
                        }
                    } else if (item?.field_type == "multiple") {
                        // The stored list is rebuilt and the tapped option's value is added if it
                        // was just checked, or removed if it was unchecked. For example "a,b" with
                        // b unchecked becomes "a". With nothing stored, the tapped value becomes
                        // the whole list.
                        val values: ArrayList<String> = ArrayList<String>()
                        val valueList = item?.field_value?.split(",")?.filter { it.isNotEmpty() }
                        val len = valueList?.size ?: 0
                        if (len != 0) {
                            valueList?.forEach {
                                values.add(it)
                            }
                            if (hoder.checkedSquare?.isChecked == true) {
                                values.add(optionValue)
                            } else {
                                values.remove(optionValue)
                            }
                        } else {
                            values.add(optionValue)
                        }
                        // One value is stored alone and several are comma-joined. If the last
                        // value is unchecked the list is empty, and the join stores an empty
                        // string.
                        if (values.size == 1) {
                            item.field_value = values[0]
                        } else {
                            item.field_value = TextUtils.join(",", values)
                        }
                    }
                }
            }
        }
    }

    /**
     * Formats a timestamp as yyyy-MM-dd HH:mm. A 10-digit value is read as seconds and multiplied
     * by 1000; any other length is used as milliseconds.
     */
    fun getTimeDate(time: Long): String {
        var times = time
        if (times.toString().length == 10) {
            times = time * 1000
        }
        val date = Date(times)
        val y: SimpleDateFormat
        val s = SimpleDateFormat("yyyy-MM-dd HH:mm")
        y = s
        val str = y.format(date)
        return str
    }

    /**
     * Layout for rows of view type 1.
     */
    private val checkBoxLayoutId: Int
        get() = R.layout.ch_project_custom_add_checkbox_item
    /**
     * Layout for rows of view type 2 and any other type.
     */
    override fun getLayoutId(): Int = R.layout.ch_project_custom_add_item


    /**
     * ViewHolder
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        /**
         * Each view is looked up once per holder and may be null if the inflated layout lacks that
         * id; every use goes through a null-safe call.
         */
        var textTitle: TextView? = itemView?.findViewById(R.id.textTitle)
        var textCaption: EditText? = itemView?.findViewById(R.id.textCaption)
        var contentClickText: TextView? = itemView?.findViewById(R.id.contentClickText)
        var textRight: ImageView? = itemView?.findViewById(R.id.textRight)


    }

    /**
     * Used both for a whole option row and for each inflated option inside it. Each layout fills
     * only the views it contains, and the rest stay null.
     */
    class BoxViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textTitle: TextView? = itemView?.findViewById(R.id.textTitle)
        var checked: CheckBox? = itemView?.findViewById(R.id.checked)
        var checkedSquare: CheckBox? = itemView?.findViewById(R.id.checkedSquare)
        var textContent: TextView? = itemView?.findViewById(R.id.textContent)
        var checkInfoView: FlowLayout? = itemView?.findViewById(R.id.checkInfoView)
    }
}
