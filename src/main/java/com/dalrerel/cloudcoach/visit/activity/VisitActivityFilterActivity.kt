/*
 * Builds a filter screen whose rows come from a view model, pre-filled with selections passed in
 * through the intent, with begin and end time rows appended. Tapping a row opens a picker based on
 * its type: an option wheel, a date wheel, an industry picker, or a member or department selection
 * screen. Every pick is written back through adapter.setValue for the shown text and
 * adapter.setFilter for the filter entry, both keyed by the row key. OK posts adapter.filter as
 * Event.OnFilter on EventBus, and reset posts an empty list; both then close the screen.
 * memberKey, deptKey and tradeKey remember which row started a selection that finishes later, so
 * the result returns to that row.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.FilterAdapter
import com.dalrerel.cloudcoach.client.model.CommFilterDataEntity
import com.dalrerel.cloudcoach.client.model.FilterDataEntity
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.activity.MemberShareActivity
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.model.CommShareModel
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.comm.view.IndustryView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.IndustryViewModel
import com.dalrerel.cloudcoach.im.utils.DateUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.viewmodel.VisitActivityFilterViewModel
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.ch_visit_activity_filter_activity.*
import org.greenrobot.eventbus.EventBus

open class VisitActivityFilterActivity: BaseActivity(), RefreshListView<CommFilterDataEntity>,
    IndustryView {

    private var viewModel: VisitActivityFilterViewModel? =null
    /**
     * Created on first use; this activity is passed in as the IndustryView that receives the
     * industry lists in onSuccess or onFail.
     */
    protected val industryViewModel: IndustryViewModel by lazy {
        IndustryViewModel(this)
    }

    protected val adapter: FilterAdapter by lazy {
        FilterAdapter(this)
    }
    /**
     * Selections passed in by the caller, read in getData and merged into the rows in
     * refreshComplete; null when the intent carries none.
     */
    private var filterList : ArrayList<FilterEntity>? = null

    /**
     * Key of the row that launched the member or department screen, or the industry picker, kept
     * until the result returns; empty when the row had no key.
     */
    private var memberKey : String = ""
    private var deptKey : String = ""
    private var tradeKey : String = ""

    /**
     * Open so a subclass can supply a different view model for the filter definitions.
     */
    open fun getFilterViewModel(): VisitActivityFilterViewModel {
        return VisitActivityFilterViewModel(this)
    }
    override fun getLayoutId(): Int {
        return R.layout.ch_visit_activity_filter_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text = "筛选"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        viewModel = getFilterViewModel()
        val layoutManager = LinearLayoutManager(this)
        bodyView?.layoutManager = layoutManager
        bodyView?.adapter = adapter
        val dec =  RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, 1, ContextCompat.getColor(this, R.color.split_line_color))
        bodyView?.addItemDecoration(dec)
        okButton.setOnClickListener {
            val list : ArrayList<FilterEntity> = adapter.filter
            EventBus.getDefault().post(Event.OnFilter(list))
            finish()
        }
        resetButton.setOnClickListener {
            // Posting an empty list, rather than skipping the event, is how the receiver learns
            // that every filter was cleared.
            val list = arrayListOf<FilterEntity>()
            EventBus.getDefault().post(Event.OnFilter(list))
            finish()
        }
        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val data = adapter.dataList?.get(position)

                // The type string picks the editor; unknown types fall through and the tap does
                // nothing.
                if (data != null && data.type != null) {
                    when(data.type!!) {
                        "manage_user" -> {
                            memberKey = data.key ?: ""
                            selectMember()
                        }
                        "manage_dep" -> {
                            deptKey = data.key ?: ""
                            selectDep()
                        }
                        "trade" -> {
                            tradeKey = data.key ?: ""
                            // No picker is shown here; the industry picker is built in onSuccess
                            // when the industry lists arrive.
                            industryViewModel.refresh()
                        }
                        "multi_drop", "drop" ->{
                            showDrop(data)
                        }
                        "begin_time" ,
                        "end_time" -> {
                            selectTimeDialog(data)
                        }
                        "trade_radio_all" -> {
                            tradeKey = data.key ?: ""
                            industryViewModel.refresh()
                        }

                        else -> {}
                    }
                }
            }

        })

        // getData must run before the rows arrive, because refreshComplete reads filterList to
        // restore earlier selections.
        getData()
        loadData()
    }

    private fun selectDep() {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putBoolean(Constants.CAN_SELECT_DEPART, true)
        intent.putExtras(bundle)
        intent.setClass(this,
            MemberShareActivity::class.java)
        // Request code 2 sends the result to the department branch of onActivityResult.
        startActivityForResult(intent, 2)
        overridePendingTransition(0, 0)
    }

    private fun showDrop(item: CommFilterDataEntity?) {
        // The row's data field holds a JSON array of options; wheelList is filled in the same
        // order, so the wheel index chosen maps straight back into filterList.
        val filterList = JSONExtension.parseArray(item?.data, FilterDataEntity::class.java)

        val wheelList = java.util.ArrayList<String>()

        filterList?.forEach {
            // Options without a caption still take a slot as an empty string, which keeps the
            // indexes aligned.
            wheelList.add(it.caption ?: "")
        }
        val pickerView = OptionsPickerBuilder(
            this
        ) { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            val entity = if (filterList == null) {
                null
            }else {
                filterList[options1]
            }
            // The filter keeps the option's key, while the row shows the option's caption.
            val option = FilterEntity(
                item?.key ?: "",
                entity?.key ?: ""
            )
                option.showValue = entity?.caption ?: ""
            adapter.setValue(
                item?.key ?: "",
                entity?.caption ?: ""
            )
            adapter.setFilter(
                item?.key ?: "", option
            )
        }
            .setTitleText(item?.hint)
            .setContentTextSize(18)
            .setLineSpacingMultiplier(2.0F)
            .build<String>()
        pickerView.setPicker(wheelList)
        pickerView.show()
    }

    protected fun selectMember() {
        val intent = Intent()
        val bundle = Bundle()
        intent.putExtras(bundle)
        intent.setClass(getActivity(), SelectMemberActivity::class.java)
        // Request code 1 sends the result to the member branch of onActivityResult.
        startActivityForResult(intent, 1)
    }

    private fun getData() {
        val bundle : Bundle? = this.intent.extras
        if (bundle != null) {
            val list = bundle.getSerializable(Constants.SELECT_DATA_KEY)
            if (list != null) {
                // The cast is unchecked, so elements that are not FilterEntity only fail later,
                // when they are read.
                this.filterList = list as java.util.ArrayList<FilterEntity>
            }
        }

    }


    /**
     * 选择时间
     */
    open val startDate: Calendar
        get() {
            return Calendar.getInstance()
        }
    open val selectDate: Calendar
        get() {
            return Calendar.getInstance()
        }

    /**
     * Parses a yyyy-MM-dd string and returns epoch seconds as text. If parsing fails, the current
     * time is used. A 13-digit millisecond value is longer than 10 characters, so it is divided by
     * 1000 into a 10-digit second value.
     */
    protected fun getStringToDate(time : String) : String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        //注意格式需要与上面一致，不然会出现异常
        var date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val timeStamp = if (date.time.toString().length > 10) {
            (date.time/1000).toString()
        }else {
            date.time.toString()
        }
        return timeStamp
    }

    /**
     * hide keyboard
     */
    protected fun hideInput() {
        // Without a focused view there is no window token to close the keyboard with.
        if (currentFocus != null) {
            val input =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            input.hideSoftInputFromWindow(
                currentFocus?.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }


    private fun selectTimeDialog(filterItem : CommFilterDataEntity?) {
        hideInput()
        //时间选择器
        val pickerView = TimePickerBuilder(
            this
        ) { date, v ->
            //选中事件回调
            val formatTime: String = DateUtils.formatDate(date, "yyyy-MM-dd")
            // The filter stores date.time, which is milliseconds since the epoch, while the row
            // shows the yyyy-MM-dd text.
            val option = FilterEntity(
                filterItem?.key ?: "",
                date.time
            )
            option.showValue = formatTime
            adapter.setValue(
                filterItem?.key ?: "",
                formatTime
            )
            adapter.setFilter(
                filterItem?.key ?: "", option
            )
        }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消")//取消按钮文字
            .setSubmitText("确定")//确认按钮文字
            .setContentTextSize(18)
            .setTitleSize(18)//标题文字大小
            .setTitleText("请选择")//标题文字
            .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(true)//是否循环滚动
            .setTitleColor(getResources().getColor(R.color.first_title_color))//标题文字颜色
            .setSubmitColor(getResources().getColor(R.color.first_title_color))//确定按钮文字颜色
            .setCancelColor(getResources().getColor(R.color.first_title_color))//取消按钮文字颜色
            .setTitleBgColor(getResources().getColor(R.color.main_back_color))//标题背景颜色
            .setBgColor(getResources().getColor(R.color.main_back_color))//滚轮背景颜色
            .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false) //是否显示为对话框样式
            .build()
        pickerView.show()
    }

    private fun loadData() {
        statusView.onLoad()
        // The rows are delivered later through refreshComplete or refreshFail; the status view
        // stays in its loading state until then.
        getFilterViewModel().loadFilter()
    }

    override fun refreshComplete(list: MutableList<CommFilterDataEntity>?) {
        statusView.onSuccess()

        // When several passed-in filters share a filter_key, the last one wins.
        val map  = hashMapOf<String, FilterEntity>()
        filterList?.forEach {
            map[it.filter_key] = it
        }

        list?.forEach {
            val option = map[it.key]
            // A row with no earlier selection gets null for both its filter and its shown value.
            it.filter = option
            it.showValue = option?.showValue
        }
        val newList = arrayListOf<CommFilterDataEntity>()
        if (list != null) newList.addAll(list)

        //客户拜访时间过滤
        val old_date_list: java.util.ArrayList<String> = java.util.ArrayList()
        val len = filterList?.size ?: 0
        if (len > 0) {
            for (i in 0 until len) {
                val filterEntity = filterList!![i]
                // Date ranges arrive as one time_filter entry whose value is a list of
                // epoch-second strings: the begin time first, then the end time.
                if (filterEntity.filter_key == "time_filter") {
                    val date_list =
                        filterEntity.filter_value_data as java.util.ArrayList<String>
                    old_date_list.addAll(date_list)
                }
            }
        }
        // The time rows are added unless the list is empty; a null list still gets them.
        if (list?.size != 0) {
            //开始时间
            val entity1 = CommFilterDataEntity()
            entity1.caption = "开始时间"
            entity1.hint = "请选择开始时间"
            entity1.type = "begin_time"
            entity1.key = "begin_time"
            if (old_date_list.size != 0) {
                val dateStr = old_date_list[0]
                // The first stored timestamp restores the begin row's text.
                entity1.showValue = timestampToDateLegacy(dateStr)
            }
            newList.add(entity1)
            //结束时间
            val entity2 = CommFilterDataEntity()
            entity2.caption = "结束时间"
            entity2.hint = "请选择结束时间"
            entity2.type = "end_time"
            entity2.key = "end_time"
            // The end row is restored only when exactly two timestamps are stored, so a list with
            // one entry fills just the begin row.
            if (old_date_list.size == 2) {
                val dateStr = old_date_list[1]
                entity2.showValue = timestampToDateLegacy(dateStr)
            }
            newList.add(entity2)
        }

        adapter.setDataList(newList)
    }

    /**
     * Takes epoch seconds as text; for example "86400" becomes 86400000 milliseconds and is
     * formatted in the device's default time zone. Text that is not a number throws
     * NumberFormatException.
     */
    fun timestampToDateLegacy(timestamp: String, pattern: String = "yyyy-MM-dd"): String {
        val millis = timestamp.toLong() * 1000 // 秒to毫秒
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }

    override fun refreshFail(msg: String?) {
    }

    override fun onSuccess(
        firstList: ArrayList<String>?,
        secondList: ArrayList<MutableList<String>>?
    ) {
        // An empty list stops the picker from opening, but a null list does not.
        if (firstList != null && firstList.isEmpty())
            return
        if (secondList != null && secondList.isEmpty()) {
            return
        }
        val options1 = OptionsPickerBuilder(this
        ) { options1Index: Int, options2Index: Int, op3, v ->
            //返回的分别是三个级别的选中位置
            var tx = industryViewModel.getSelectText(options1Index, options2Index)
            adapter.setValue(tradeKey, tx)

            val option = FilterEntity(
                tradeKey,
                industryViewModel.selectList
            )
            adapter.setFilter(tradeKey, option)
        }
            .setContentTextSize(18)
            .setTitleSize(18).setTitleText("选择行业").build<String>()
        // The second list holds one list of sub-items for each first-level entry, which gives the
        // two-level wheel.
        options1.setPicker(firstList , secondList)
        options1.show()
    }

    override fun onFail(msg: String?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled selection screen leaves the row and its filter as they were.
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            1 -> {

                //保存后更新数据
                val select_data =
                    data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<CommMember>

                // The names are joined with commas for display, and the IDs are sent as a JSON
                // array. For example, members A and B show as "A,B", and the filter holds both
                // commIds.
                val showStr = StringBuilder()
                val ids = ArrayList<String>()
                select_data.forEach {
                    ids.add(it.commId)
                    if (showStr.isNotEmpty()) {
                        showStr.append(",")
                    }
                    showStr.append(it.commName)
                }

                val option = FilterEntity(            memberKey,
                    JSONExtension.toString(ids))
                adapter.setValue(memberKey, showStr.toString())
                adapter.setFilter(memberKey, option)
            }
            2 -> {

                //保存后更新数据
                val select_data =
                    data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<CommShareModel>
                val showStr = StringBuilder()
                val ids = ArrayList<String>()
                select_data.forEach {
                    // A department with a null id adds an empty string, so the IDs still line up
                    // with the joined names.
                    ids.add(it.id ?: "")
                    if (showStr.isNotEmpty()) {
                        showStr.append(",")
                    }
                    showStr.append(it.name)
                }

                val option = FilterEntity(deptKey,
                    JSONExtension.toString(ids))
                adapter.setValue(deptKey, showStr.toString())
                adapter.setFilter(deptKey, option)
            }
        }
    }
}
