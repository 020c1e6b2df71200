/*
 * Collects the filter for a visit statistics chart and returns it to the calling screen.
 * checkedData is the one store of filter state: getData seeds it from the incoming intent, then
 * the date pickers, the month/quarter/year dialog and the member and department pickers write into
 * it. The OK button hands the map back under FILTER_DATA_KEY. Two grids show the chosen
 * departments and members, and each starts with a single placeholder entry labelled 请选择 that means
 * "nothing chosen"; it is removed before any list is sent out or stored. Picking a period type
 * clears explicit dates and picking a date clears the period type, so only one kind of time filter
 * is set at a time.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.ClientChartSelectMemberAdapter
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.activity.MemberShareActivity
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.CommShareModel
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.model.ShareDepartmentModel
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.visit.adapter.VisitChartSelectDepartAdapter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.ch_visit_statistics_chart_filter_activity.*
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class VisitStatisticsChartFilterActivity : BaseActivity() {
    /**
     * Index of the last chosen period type (0 month, 1 quarter, 2 year), passed to the dialog as
     * its preselected item so it reopens on the previous choice.
     */
    var relationPosition: Int = 0
    var typePosition: Int = 0
    /**
     * Keys written here: start/end (epoch seconds as strings), startTime/endTime (display text),
     * time_type and time_type_name, user_ids/user_names and dep_ids/dep_names, where the *_ids
     * values are comma-joined and the *_names values hold the selected objects.
     */
    private val checkedData = HashMap<String, Any>()
    private val depItemAdapter by lazy {
        VisitChartSelectDepartAdapter(this)
    }
    private val itemAdapter by lazy {
        ClientChartSelectMemberAdapter(this)
    }
    companion object {
        /**
         * Request codes that onActivityResult matches to decide which grid and which keys a picker
         * result updates.
         */
        const val REQUEST_SHARE_MEMBER = 1
        const val REQUEST_SHARE_DEPART = 2

        private const val REQUEST_SELECT = 3

    }
    var selectPeopleArray = arrayListOf<Any>()

    override fun getLayoutId(): Int {
        return R.layout.ch_visit_statistics_chart_filter_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "筛选"
        backButton.setOnClickListener {
            finish()
        }

        // Three items per row; both overrides return true, so vertical scrolling and auto-measure
        // are on for this grid.
        val manager = object : GridLayoutManager(this, 3) {
            override fun canScrollVertically(): Boolean {
                return true
            }

            override fun isAutoMeasureEnabled(): Boolean {
                return true
            }
        }
        itemListView.adapter = depItemAdapter
        itemListView.layoutManager = manager

        depItemAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // getSelectData runs on a new thread because of subscribeOn, and the picker is
                // launched from the main thread because of observeOn.
                Observable.just(1)
                    .flatMap {
                        Observable.just(depItemAdapter.getSelectData())
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe { list ->
                        val intent = Intent()
                        val bundle = Bundle()
                        bundle.putSerializable(
                            Constants.SELECT_DATA_KEY,
                            list as Serializable
                        )
                        // Lets the shared picker offer departments; its result comes back under
                        // REQUEST_SHARE_DEPART.
                        bundle.putBoolean(Constants.CAN_SELECT_DEPART, true)
                        intent.putExtras(bundle)
                        intent.setClass(this@VisitStatisticsChartFilterActivity,
                            MemberShareActivity::class.java)
                        startActivityForResult(intent,REQUEST_SHARE_DEPART)
                        overridePendingTransition(0, 0)
                    }

            }

        })

        val manager2 = object : GridLayoutManager(this, 3) {
            override fun canScrollVertically(): Boolean {
                return true
            }

            override fun isAutoMeasureEnabled(): Boolean {
                return true
            }
        }
        itemPeopleListView.adapter = itemAdapter
        itemPeopleListView.layoutManager = manager2

        itemAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val intent = Intent()
                val bundle = Bundle()
                // The current grid contents, which may be only the placeholder; that entry is
                // filtered out by name so the picker receives an empty list.
                val listSelect: ArrayList<Member> = itemAdapter.getSelected()

                val list = ArrayList<Any>()
                listSelect.forEach { member ->
                    if (member.name != "请选择") {
                        list.add(member)
                    }
                }

                bundle.putSerializable(Constants.SELECT_DATA_KEY, list as Serializable)
                intent.putExtras(bundle)
                intent.setClass(this@VisitStatisticsChartFilterActivity,
                    SelectMemberActivity::class.java)
                startActivityForResult(intent, REQUEST_SHARE_MEMBER)
                overridePendingTransition(0, 0)
            }

        })

        // Each grid needs at least one cell to tap, so it starts with a placeholder that opens the
        // matching picker.
        val bean = CommShareModel()
        bean.name = "请选择"
        depItemAdapter.setDataList(arrayListOf(bean))

        val bean2 = Member()
        bean2.realname = "请选择"
        bean2.name = "请选择"
        itemAdapter.setDataList(arrayListOf(bean2))

        resetButton.setOnClickListener {
            // Clearing the whole map also drops any keys restored by getData, so OK after reset
            // returns an empty map; relationPosition keeps its value.
            checkedData.clear()
            selectPeopleArray.clear()
            startTextView.text = "请选择开始时间"
            endTextView.text = "请选择结束时间"
            yearAndMonthTextView.text = "请选择"
            val bean = CommShareModel()
            bean.name = "请选择"
            depItemAdapter.setDataList(arrayListOf(bean))
            depItemAdapter.notifyDataSetChanged()
            val bean2 = Member()
            bean2.realname = "请选择"
            bean2.name = "请选择"
            itemAdapter.setDataList(arrayListOf(bean2))
            itemAdapter.notifyDataSetChanged()
        }

        okButton.setOnClickListener {

            // A missing start or end becomes "0". Values that don't parse count as 0 too, so a
            // start with no end is refused as well as two set times in the wrong order.
            val start = (checkedData["start"]?:"0").toString()
            val end = (checkedData["end"]?:"0").toString()
            // Cleared times are stored as empty strings; treat them like unset ones
            if ((start.toLongOrNull() ?: 0L) - (end.toLongOrNull() ?: 0L) > 0) {
                // Example: start 1700086400 and end 1700000000 differ by 86400, which is above 0,
                // so this message shows; equal times pass.
                AppManager.showCommDialogMessage(this, "开始时间必须小于结束时间！")
                return@setOnClickListener
            }
            val bundle = Bundle()
            // The whole map goes back, including display-only keys such as startTime and
            // user_names that getData uses to rebuild this screen when the map is passed in again.
            bundle.putSerializable(Constants.FILTER_DATA_KEY, checkedData as java.io.Serializable)
            val intent = Intent()
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        startTextView.setOnClickListener {
            selectTimeDialog(true)
        }

        endTextView.setOnClickListener {
            selectTimeDialog(false)
        }

        yearAndMonthTextView.setOnClickListener {

            val relationList = ArrayList<String>()
            relationList.add("月")
            relationList.add("季")
            relationList.add("年")

            val dialog = MaterialDialog.Builder(this)
                .cancelable(false)
                .title("请选择关联项")
                .items(relationList)
                .negativeText("取消")
                .itemsCallbackSingleChoice(relationPosition) { dialog1, itemView, which, text ->
                    checkedData.put("start", "")
                    // Together with the line above, a period choice empties both the epoch values
                    // and the display texts of explicit dates.
                    checkedData.put("end", "")
                    checkedData.put("startTime", "")
                    checkedData.put("endTime", "")
                    startTextView.text = "请选择"
                    endTextView.text = "请选择"
                    // which follows relationList order, so index 0 is month, 1 quarter and 2 year;
                    // both the code and its display name are stored.
                    when(which) {
                        0 -> {
                            checkedData.put("time_type", "month")
                            checkedData.put("time_type_name", "月")
                        }
                        1 -> {
                            checkedData.put("time_type", "quarter")
                            checkedData.put("time_type_name", "季")
                        }
                        2 -> {
                            checkedData.put("time_type", "year")
                            checkedData.put("time_type_name", "年")
                        }
                    }
                    yearAndMonthTextView.text = text
                    relationPosition = which
                    false
                }
            dialog.build().show()
        }

        getData()
    }


    @SuppressLint("SetTextI18n")
    private fun selectTimeDialog(isBegain: Boolean) {
        //时间选择器
        val pvTime = TimePickerBuilder(this) { date, v ->
            val time = DateUtils.dataConverTime(date)
            // Picking a date cancels any period type, the reverse of the period dialog clearing
            // the dates.
            checkedData.put("time_type", "")
            checkedData.put("time_type_name", "")
            yearAndMonthTextView.text = "请选择"
            if (isBegain) {
                startTextView.text = time
                // The picker's text is parsed back to a timestamp, so start/end hold epoch seconds
                // while startTime/endTime keep the text for display.
                checkedData.put("start", getStringToDate(time).toString())
                checkedData.put("startTime", time)
            } else {
                endTextView.text = time
                checkedData.put("end", getStringToDate(time).toString())
                checkedData.put("endTime", time)
            }
        }
            .setType(booleanArrayOf(true, true, true, false, false, false)) //只显示年月日
            .setCancelText("取消") //取消按钮文字
            .setSubmitText("确定") //确认按钮文字
            .setContentTextSize(18) //滚轮文字大小
            .setTitleSize(18) //标题文字大小
            .setTitleText("请选择日期") //标题文字
            .setOutSideCancelable(false) //点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(true) //是否循环滚动
            .setTitleColor(resources.getColor(R.color.first_title_color)) //标题文字颜色
            .setSubmitColor(resources.getColor(R.color.first_title_color)) //确定按钮文字颜色
            .setCancelColor(resources.getColor(R.color.first_title_color)) //取消按钮文字颜色
            .setTitleBgColor(resources.getColor(R.color.main_back_color)) //标题背景颜色
            .setBgColor(resources.getColor(R.color.main_back_color)) //滚轮背景颜色
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .isDialog(false) //是否显示为对话框样式
            .build()
        pvTime.show()
    }

    /**
     * 将字符串转为时间戳
     */
    @SuppressLint("SimpleDateFormat")
    protected fun getStringToDate(time: String): String {
        // Only year, month and day are read, so the result is midnight of that day in the device
        // time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Millisecond values longer than 10 digits are cut to seconds; for example 1700000000000
        // (13 digits) becomes 1700000000, while a value of 10 digits or fewer is returned
        // unchanged.
        return if (date.time.toString().length > 10) ((date.time / 1000).toString() +"") else date.time.toString() + ""
    }

    private fun getData() {
        // With no extras or no saved filter the screen keeps the placeholders set in initView.
        val bundle = intent.extras ?: return
        val data = bundle.getSerializable(Constants.FILTER_DATA_KEY) ?: return
        // The caller is expected to send back the same HashMap this screen returned from the OK
        // button, so the keys match those written here.
        val data2 = data as HashMap<String, Any>
        if (data2.isNotEmpty()) {
            checkedData.putAll(data2)
            val dep = data2["dep_names"]?: ""
            val user = data2["user_names"]?: ""
            val start = data2["startTime"]?: ""
            val end = data2["endTime"]?: ""
            val timeTypeName = data2["time_type_name"]?: ""
            // Absent keys default to "", which marks "nothing stored" for the lists and the time
            // labels. An empty stored list keeps the grid's placeholder too.
            if (user != "" && (user as ArrayList<*>).isNotEmpty()) {
                itemAdapter.setDataList(user as ArrayList<Member>)
            }
            if (dep != "" && (dep as ArrayList<*>).isNotEmpty()) {
                depItemAdapter.setDataList(dep as ArrayList<CommShareModel>)
            }
            if (start == "") {
                startTextView.text = "请选择开始时间"
            } else {
                startTextView.text = start.toString()
            }
            if (end == "") {
                endTextView.text = "请选择结束时间"
            } else {
                endTextView.text = end.toString()
            }
            // An absent period name is "", which leaves this label empty rather than showing the
            // placeholder text.
            yearAndMonthTextView.text = timeTypeName.toString()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers change nothing, so the grids and the map keep their previous state.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_SHARE_MEMBER -> {
                // The member picker returns a Member list; the placeholder is recognised here by
                // realname.
                val listTemp = ((data?.extras?.get(Constants.SELECT_DATA_KEY)) as java.util.ArrayList<Member>)
                val list = ArrayList<Member>()
                listTemp.forEach { member ->
                    if (member.realname != "请选择") {
                        list.add(member)
                    }
                }
                // When everything is deselected the placeholder goes back in, so the grid still
                // has a cell to tap.
                if (list.size == 0) {
                    val bean = Member()
                    bean.realname = "请选择"
                    bean.name = "请选择"
                    itemAdapter.setDataList(arrayListOf(bean))
                } else {
                    itemAdapter.setDataList(list)
                }
                val ids = ArrayList<String>()
                val names = ArrayList<String>()
                for (d in list) {
                    ids.add("${d.userid}")
                    names.add("${d.realname}")
                }
                // For example members with userid 12 and 34 give "12,34"; an empty selection
                // stores "" and an empty list.
                checkedData.put("user_ids", ids.joinToString(","))
                checkedData.put("user_names", list)
            }
            REQUEST_SHARE_DEPART -> {
                val listTemp = ((data?.extras?.get(Constants.SELECT_DATA_KEY)) as ArrayList<CommShareModel>)
                val list = ArrayList<CommShareModel>()
                listTemp.forEach {member ->
                    if (member.name != "请选择" && member is ShareDepartmentModel) {
                        list.add(member)
                    }
                }

                if (list.size == 0) {
                    val bean = CommShareModel()
                    bean.name = "请选择"
                    depItemAdapter.setDataList(arrayListOf(bean))
                } else {
                    depItemAdapter.setDataList(list)
                }

                val ids = ArrayList<String>()
                val names = ArrayList<String>()
                for (d in list) {
                    ids.add("${d.id}")
                    names.add("${d.name}")
                }
                // Department ids are comma-joined like user_ids, and dep_names keeps the model
                // list that getData puts back into the grid.
                checkedData.put("dep_ids", ids.joinToString(","))
                checkedData.put("dep_names", list)
            }
        }
    }

}
