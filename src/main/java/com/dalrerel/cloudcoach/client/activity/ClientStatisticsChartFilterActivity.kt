/*
 * Filter screen for the client statistics chart, which collects a member selection, a date range
 * or a period type (month, quarter or year) into one map and returns it as the activity result. It
 * works in two directions: getData rebuilds the screen from a map passed in the start intent, and
 * the OK button sends the edited map back under FILTER_DATA_KEY. Tapping a member opens
 * SelectMemberActivity, and onActivityResult writes that selection into the map. Choosing dates
 * clears the period type, and choosing a period clears the dates, so only one time criterion is
 * set at a time.
 */
package com.dalrerel.cloudcoach.client.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.ClientChartSelectMemberAdapter
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils

import kotlinx.android.synthetic.main.ch_client_statistics_chart_filter_activity.*

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The adapter always holds at least one entry: either the chosen members or a single placeholder
 * Member named "请选择" that stands for no selection.
 */
class ClientStatisticsChartFilterActivity : BaseActivity() {
    /**
     * Holds the filter values sent back to the caller: start/end (seconds as strings),
     * startTime/endTime (display text), time_type/time_type_name, user_ids (comma-joined) and
     * user_names (the List<Member> itself, which getData reads back).
     */
    private val checkedData= HashMap<String,Any >()

    /**
     * Cleared by the reset button; nothing in this class adds to it.
     */
    var selectPeopleArray = ArrayList<Any>()

    //已选成员列表的适配器
    private val itemAdapter by lazy { ClientChartSelectMemberAdapter(this) }
    // 时间类型
    var relationPosition: Int = 0
    var typePosition: Int = 0

    /**
     * REQUEST_SHARE_MEMBER is the request code that onActivityResult handles for the member
     * picker.
     */
    companion object {
        const val REQUEST_SHARE_MEMBER = 1
        private const val REQUEST_SELECT = 3
    }
    /**
     * Wires every control and then calls getData last, so values passed in the intent replace the
     * placeholder texts and placeholder member set above.
     */
    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "筛选"
        backButton.setOnClickListener {
            finish()
        }

        // Three-column grid with auto-measure on, so the member list's height follows the number
        // of chosen members.
        val layoutManager = object : GridLayoutManager(this, 3) {
            override fun canScrollVertically(): Boolean {
                return true
            }

            override fun isAutoMeasureEnabled(): Boolean {
                return true
            }
        }

        // 员工列表
        itemListView.adapter = itemAdapter
        itemListView.layoutManager = layoutManager
        // A tap on any cell, including the placeholder, opens the member picker preloaded with the
        // current real selection.
        itemAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val it = Intent()
                val b = Bundle()
                val selectData = itemAdapter.getSelected()
                val tmmp = arrayListOf<Member>()
                // The placeholder is filtered out so the picker never receives a member named
                // "请选择" as already selected.
                for (i in 0 until selectData.size){
                    if(selectData[i].name!="请选择")
                    tmmp.add(selectData[i])
                }
                b.putSerializable(Constants.SELECT_DATA_KEY, tmmp)
                it.putExtras(b)
                it.setClass(this@ClientStatisticsChartFilterActivity, SelectMemberActivity::class.java)
                startActivityForResult(it, REQUEST_SHARE_MEMBER)
                overridePendingTransition(0, 0)

            }
        })
        // Seeds the placeholder so the grid shows one tappable cell before any member is chosen.
        val tempList=ArrayList<Member>()
        var temp= Member()
        temp.name="请选择"
        tempList.add(temp)
        itemAdapter.setDataList(tempList)
        // 重置
        resetButton.setOnClickListener {
            // Clearing the map also drops user_ids and any time type, so OK after reset returns an
            // empty filter. relationPosition is not changed here.
            checkedData.clear()
            selectPeopleArray.clear()
            startTextView.text = "请选择开始时间"
            endTextView.text = "请选择结束时间"
            yearAndMonthTextView.text = "请选择"
            val list= arrayListOf<Member>()
            var temp= Member()
            temp.name="请选择"
            list.add(temp)
            itemAdapter.setDataList(list)
            itemAdapter.notifyDataSetChanged()
        }

        // 确定
        okButton.setOnClickListener {
            // A missing key becomes the string "null" and a blanked key becomes "", so the check
            // below compares only when both dates were really chosen.
            var start=checkedData["start"].toString()
            var end=checkedData["end"].toString()
            if(start!=null&&start.length>0&&start != "null" && end != null&&end.length>0&&end != "null"){
                // Both values are seconds from getStringToDate, so a start later than the end
                // shows the message and keeps the screen open. Equal dates pass.
                if(start.toLong() - end.toLong() > 0){
                    AppManager.showCommDialogMessage(this@ClientStatisticsChartFilterActivity,"开始时间必须小于结束时间！")
                    return@setOnClickListener
                }
            }
            val bundle = Bundle()
            // The map instance itself is returned, including the Member list under user_names.
            bundle.putSerializable(Constants.FILTER_DATA_KEY, checkedData as java.io.Serializable)
            val returnIntent = Intent()
            returnIntent.putExtras(bundle)
            setResult(RESULT_OK, returnIntent)
            finish()
        }

        startTextView.setOnClickListener {
            selectTimeDialog(true)
        }

        endTextView.setOnClickListener {
            selectTimeDialog(false)
        }

        yearAndMonthTextView.setOnClickListener {
            var relationList = ArrayList<String>()
            relationList.add("月")
            relationList.add("季")
            relationList.add("年")
            MaterialDialog.Builder(this@ClientStatisticsChartFilterActivity)
                    .cancelable(false)
                    .title("请选择关联项")
                    .items(relationList)
                    .negativeText("取消")
                    .itemsCallbackSingleChoice(relationPosition
                    ) { dialog, view, which, text ->
                        checkedData["start"]=""
                        checkedData["end"]=""
                        checkedData["startTime"]=""
                        checkedData["endTime"]=""
                        // Choosing a period blanks all four date entries (set above) and both date
                        // labels, which keeps the date range and the period type from both being
                        // set.
                        startTextView.setText("请选择")
                        endTextView.setText("请选择")
                        when (which) {
                            0 -> {
                                checkedData["time_type"]="month"
                                checkedData["time_type_name"]="月"
                            }
                            1 -> {
                                checkedData["time_type"]="quarter"
                                checkedData["time_type_name"]="季"
                            }
                            2 -> {
                                checkedData["time_type"]="year"
                                checkedData["time_type_name"]="年"
                            }
                        }
                        yearAndMonthTextView.text = text
                        relationPosition = which
                        // relationPosition is saved just above, so the next opening of the dialog
                        // preselects the last choice.
                        false
                    }.build()
                    .show()
        }
        getData()
    }

    /**
     * isBegain picks which end of the range the chosen date updates. The picker shows only year,
     * month and day, per the setType flags.
     */
    private fun selectTimeDialog(isBegain: Boolean) {
        val pvTime = TimePickerBuilder(this) { date, v ->
            //选中事件回调
            val selectedTime: String = DateUtils.dataConverTime(date)
            // Picking a date clears the period type, which mirrors how the period dialog clears
            // the dates.
            checkedData["time_type"]=""
            checkedData["time_type_name"]=""
            yearAndMonthTextView.text = "请选择"
            if (isBegain) {
                startTextView.text = selectedTime
                checkedData["start"]=getStringToDate(selectedTime).toString()
                checkedData["startTime"]=selectedTime
            } else {
                endTextView.text = selectedTime
                checkedData["end"]=getStringToDate(selectedTime).toString()
                checkedData["endTime"]=selectedTime
            }
        }.setType(booleanArrayOf(true, true, true, false, false, false)).setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentTextSize(18)//滚轮文字大小
                .setTitleSize(18)//标题文字大小
                .setTitleText("请选择日期")
                .setOutSideCancelable(false)
                .isCyclic(true)
                .setTitleColor(resources.getColor(R.color.first_title_color))//标题文字颜色
                .setSubmitColor(resources.getColor(R.color.first_title_color))//确定按钮文字颜色
                .setCancelColor(resources.getColor(R.color.first_title_color))//取消按钮文字颜色
                .setTitleBgColor(resources.getColor(R.color.main_back_color))
                .setBgColor(resources.getColor(R.color.main_back_color))
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false) //是否显示为对话框样式
                .build()
        pvTime.show()
    }

    /**
     * Turns a "yyyy-MM-dd" string into epoch seconds as a string. A value of 1600000000000 ms has
     * 13 digits, so it is divided to 1600000000. If parsing fails, the current time is kept and
     * converted the same way.
     */
    protected fun getStringToDate(time: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Only values longer than 10 digits are treated as milliseconds. A shorter millisecond
        // value would be returned without division.
        if(date.time.toString().length > 10){
            return (date.time/1000).toString()

        }
        return date.time.toString()
    }

    /**
     * Restores the screen only when the intent carries a non-empty filter map. The map is first
     * copied whole into checkedData, so untouched keys such as user_ids carry through to OK
     * unchanged.
     */
    private fun getData(){
        val bundle = intent.extras
        if(bundle != null) {
            if(bundle.getSerializable(Constants.FILTER_DATA_KEY) != null) {
                val tempHashMap = bundle.getSerializable(Constants.FILTER_DATA_KEY) as HashMap<String, Any>

                if(tempHashMap.size > 0) {
                    checkedData.putAll(tempHashMap)
                    // Absent keys default to "", which the checks below treat as not chosen.
                    val user_names = tempHashMap["user_names"] ?: ""
                    val startTime = tempHashMap["startTime"] ?: ""
                    val endTime = tempHashMap["endTime"] ?: ""
                    val time_type_name = tempHashMap["time_type_name"] ?: ""
                    // user_names is the ArrayList<Member> stored by onActivityResult, so it can be
                    // cast back and shown as the member grid.
                    if(user_names !="" && (user_names as List<*>).isNotEmpty())
                        itemAdapter.setDataList(user_names as List<Member>?)
                    if(startTime == "") {
                        startTextView.text = "请选择开始时间"
                    }else {
                        startTextView.text = startTime.toString()
                    }
                    if(endTime == "") {
                        endTextView.text = "请选择结束时间"
                    }else {
                        endTextView.text = endTime.toString()
                    }
                    yearAndMonthTextView.text = if(time_type_name == "") "请选择" else time_type_name.toString()
                }
            }
        }
    }

    /**
     * Any result other than RESULT_OK, such as backing out of the picker, leaves the selection
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data1: Intent?) {
        super.onActivityResult(requestCode, resultCode, data1)
        if(resultCode != RESULT_OK) return
        when (requestCode) {

            REQUEST_SHARE_MEMBER -> {
                val shareArray = data1?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>?
                val data=ArrayList<Member>()
                // Drops the placeholder in case the picker returns it among the selected members.
                for (i in shareArray!!) {
                    if(i.name!="请选择")
                    data.add(i)
                }
                // An empty selection puts the single placeholder back, so the grid still has a
                // cell to tap.
                itemAdapter.setDataList(if (data.isEmpty()) arrayListOf(Member().apply { name = "请选择" }) else data)
                val userIds= arrayListOf<String>()
                val userNames= arrayListOf<String>()
                for (i in data){
                    userIds.add(i.id.toString())
                    userNames.add(i.name.toString())
                }
                // For example, members with ids 5 and 9 give "5,9". An empty selection gives "".
                checkedData["user_ids"]=userIds.joinToString(",")
                // Stored as the Member list rather than the name strings in userNames, because
                // getData needs Member objects to rebuild the grid.
                checkedData["user_names"]=data
            }
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.ch_client_statistics_chart_filter_activity
    }
}
