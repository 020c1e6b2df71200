/*
 * Lets the user build a performance filter (one department or one member, plus a start and end
 * month) and returns it to the calling screen. Picking people goes through OrgStructViewModel: it
 * loads an org level and reports back via onLoadSuccess or onLoadFail, which fill and show
 * DeptFilterDialog. The dialog's listener and the month pickers all write into one shared
 * filterMap. The OK button sends filterMap back as a Serializable extra, and getData seeds the map
 * and labels from the incoming intent.
 */
package com.dalrerel.cloudcoach.performance.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.model.OrgEntity
import com.dalrerel.cloudcoach.comm.view.OrgView
import com.dalrerel.cloudcoach.comm.viewmodel.OrgStructViewModel
import com.dalrerel.cloudcoach.comm.widget.DeptFilterDialog
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.weekly.entity.WeeklyFilterEntity
import kotlinx.android.synthetic.main.ch_performance_filter_activity.*

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

class PerformanceFilterActivity : BaseActivity(), OrgView {

    /**
     * Used as both the data source and the navigator for the dialog's drill-down (loadData,
     * loadSub, back).
     */
    private val deptViewModel: OrgStructViewModel by lazy {
        OrgStructViewModel(this)
    }

    private val filterDialog: DeptFilterDialog by lazy {
        DeptFilterDialog(this)
    }

    /**
     * Keys are post_dep_id/dep_user_name for a department, post_user_id/post_user_name for a
     * member, and begin_month/beginData and end_month/endData for the months; getData may replace
     * the map with the one passed in.
     */
    private var filterMap: HashMap<String, Any> = hashMapOf()

    /**
     * Holds the list last returned for REQUEST_SELECT_MEMBER; only its first entry is used.
     */
    var userList: ArrayList<Member> = arrayListOf()
    override fun getLayoutId(): Int {
        return R.layout.ch_performance_filter_activity
    }


    /**
     * Each successful org load refills the dialog's groups and members and shows it again under
     * the title bar, with the root-level flag telling the dialog whether it can go back.
     */
    override fun onLoadSuccess(org: OrgEntity?) {
        LoadingDialog.getInstance(this).dismiss()
        filterDialog.setLevel(deptViewModel.isRootLevel())
        filterDialog.setGroupList(org?.dep_list?.toMutableList())
        filterDialog.setItemList(org?.member_list?.toMutableList())
        filterDialog.show(titleBar, 0, 0)
    }

    override fun onLoadFail(t: String) {
        LoadingDialog.getInstance(this).dismiss()
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * Copies the dialog's current key, id and name when OK is pressed in the dialog.
     */
    val filterEntity: WeeklyFilterEntity = WeeklyFilterEntity()

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "筛选"

        backButton.setOnClickListener {
            this.finish()
        }
        // The loading dialog opened here is dismissed in onLoadSuccess or onLoadFail.
        peopleTextView.setOnClickListener {
            LoadingDialog.getInstance(this).show()
            deptViewModel.isLoadAllData = false
            deptViewModel.loadData()
        }

        filterDialog.addFilterListener(object : DeptFilterDialog.FilterListener {

            override fun onResetClick() {
                peopleTextView.text = "请选择"
            }

            // Blanking all four person keys first keeps department and member choices exclusive:
            // choosing a department leaves post_user_id and post_user_name as "".
            override fun onOkClick() {
                filterEntity.let {
                    it.type = filterDialog.currKey
                    it.id = filterDialog.currId
                    it.name = filterDialog.currName
                }

                peopleTextView.text = filterEntity.name

                filterMap["post_dep_id"] = ""
                filterMap["post_user_id"] = ""
                filterMap["post_user_name"] = ""
                filterMap["dep_user_name"] = ""
                // Any type other than "dep" is treated as a member.
                if (filterEntity.type == "dep") {
                    filterMap["post_dep_id"] = filterEntity.id.toString()
                    filterMap["dep_user_name"] = filterEntity.name.toString()
                } else {
                    filterMap["post_user_id"] = filterEntity.id.toString()
                    filterMap["post_user_name"] = filterEntity.name.toString()
                }
            }

            override fun onParentClick(item: OrgEntity.DepListEntity?) {
                deptViewModel.loadSub(item?.id)
            }

            override fun onBackClick() {
                deptViewModel.back()
            }
        })

        // Both labels share one picker builder; the flag picks which pair of keys is written.
        startTextView.setOnClickListener {
            selectTimeDialog(true)
        }

        endTextView.setOnClickListener {
            selectTimeDialog(false)
        }

        // Clears the map but not filterEntity, so the dialog's last choice stays in memory.
        resetButton.setOnClickListener {
            filterMap.clear()
            peopleTextView.text = "请选择"
            startTextView.text = "请选择开始时间"
            endTextView.text = "请选择结束时间"
        }

        // The whole map is returned as is, including keys blanked to "".
        okButton.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.FILTER_DATA_KEY, filterMap)
            val intent = Intent()
            intent.putExtras(bundle)
            setResult(RESULT_OK, intent)
            this.finish()
        }

        getData()
    }

    /**
     * The type array enables only the second of the six columns (labelled 月). The value from
     * dataConverMonth goes under *_month, and the display text goes under beginData/endData so
     * getData can restore the label.
     */
    private fun selectTimeDialog(isBegain: Boolean) {
        val pvTime: TimePickerView = TimePickerBuilder(this,
            OnTimeSelectListener { date, _ ->
                val dateStr = DateUtils.dataConverMonth(date)
                if (isBegain) {
                    startTextView.text = DateUtils.dataConverYearAndMonth(date)
                    filterMap["begin_month"] = dateStr
                    filterMap["beginData"] = DateUtils.dataConverYearAndMonth(date)
                } else {
                    endTextView.text = DateUtils.dataConverYearAndMonth(date)
                    filterMap["end_month"] = dateStr
                    filterMap["endData"] = DateUtils.dataConverYearAndMonth(date)
                }
            })
            .setType(booleanArrayOf(false, true, false, false, false, false))
            .setCancelText("取消")
            .setSubmitText("确定")
            .setContentTextSize(18)
            .setTitleSize(18)
            .setTitleText("请选择日期")
            .setOutSideCancelable(false)
            .isCyclic(false)
            .setTitleColor(resources.getColor(R.color.first_title_color))
            .setSubmitColor(resources.getColor(R.color.first_title_color))
            .setCancelColor(resources.getColor(R.color.first_title_color))
            .setTitleBgColor(resources.getColor(R.color.main_back_color))
            .setBgColor(resources.getColor(R.color.main_back_color))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .isDialog(false)
            .build()
        pvTime.show()
    }


    /**
     * Parses text such as "2020年05月". If parsing fails, date keeps the current time. A millisecond
     * timestamp has 13 digits, so it is cut to seconds; for example, 1600000000000 becomes
     * 1600000000.
     */
    protected fun getStringToDate(time: String): String {
        val sdf = SimpleDateFormat("yyyy年MM月")
        var date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return if (date.time.toString().length > 10) {
            (date.time / 1000).toString() + ""
        } else {
            date.time.toString() + ""
        }
    }

    /**
     * 加载上个页面传递过来的数据
     */
    private fun getData() {
        // Only maps with at least one entry replace the default empty filterMap.
        val bundle = intent.extras
        if (bundle != null) {
            val map = bundle.getSerializable(Constants.FILTER_DATA_KEY) as HashMap<String, Any>
            if (map.size != 0) {
                filterMap = map
                // A missing key gives null, and null.toString() is "null", hence the string
                // comparison.
                if (filterMap["post_user_name"].toString() != "null") {
                    peopleTextView.text = filterMap["post_user_name"].toString()
                }
                // Checked after the member name, so a non-empty department name wins. The empty
                // check skips the "" written by onOkClick when a member was chosen.
                if (filterMap["dep_user_name"].toString() != "null" && filterMap["dep_user_name"].toString().isNotEmpty()) {
                    peopleTextView.text = filterMap["dep_user_name"].toString()
                }
                if (filterMap["beginData"].toString() != "null") {
                    startTextView.text = filterMap["beginData"].toString()
                }
                if (filterMap["endData"].toString() != "null") {
                    endTextView.text = filterMap["endData"].toString()
                }
            }
        }
    }


    /**
     * Results other than RESULT_OK are ignored. For a member pick, only the first selected member
     * is stored, replacing any previous member id and name, but any department keys are left as
     * they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            REQUEST_SELECT_MEMBER -> {
                userList =
                    data?.extras?.get(Constants.SELECT_DATA_KEY) as java.util.ArrayList<Member>
                if (userList.isNotEmpty()) {
                    val member = userList[0]
                    filterMap["post_user_id"] = member.id.toString()
                    filterMap["post_user_name"] = member.name.toString()
                    peopleTextView.text = member.name.toString()
                }
            }
        }
    }

    companion object {
        const val REQUEST_SELECT_MEMBER: Int = 2
    }
}
