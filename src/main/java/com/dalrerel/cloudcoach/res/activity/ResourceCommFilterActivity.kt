/*
 * Runs a filter screen where the user picks a relevance item, an applicant, a status and a start
 * and end date, then returns the picks to the calling screen. initView starts two loads through
 * the view model: one fills the relevance and status option lists, the other fills the person
 * list. Each success or failure callback calls getData, which merges the caller's earlier
 * selections into checkedData once and shows them in the labels. Every pick is written into
 * checkedData under the keys "relevance", "from_userid", "status", "start_time" or "end_time". OK
 * sends checkedData back with RESULT_OK, and reset clears it.
 */
package com.dalrerel.cloudcoach.res.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.res.entity.ResourceSearchEntity
import com.dalrerel.cloudcoach.res.entity.ResourceSearchPersonEntity
import com.dalrerel.cloudcoach.res.viewmodel.ResourceListViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import kotlinx.android.synthetic.main.ch_resource_filter_activity.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The load callbacks carry the search categories and the refresh callbacks carry the person list,
 * so the two list interfaces serve two separate requests.
 */
class ResourceCommFilterActivity : BaseActivity(), LoadListView<Any>, RefreshListView<Any> {
    /**
     * These are the preselected indexes for the three single-choice dialogs. They change when the
     * user picks an item and when getData finds a saved id in a loaded list.
     */
    var personPosition = 0
    var relationPosition = 0
    var statusPosition = 0

    protected var viewModel: ResourceListViewModel? = null
    private var relevanceList = ArrayList<ResourceSearchEntity.DataEntity>()
    private var statusList = ArrayList<ResourceSearchEntity.DataEntity>()
    private var personList = ArrayList<ResourceSearchPersonEntity>()
    /**
     * Holds the result map passed back to the caller. Every value this screen writes is a string:
     * either an option id or a timestamp in seconds.
     */
    private val checkedData = HashMap<String, Any>()
    /**
     * getData runs after each of the two loads, including failed ones. This flag stops a later run
     * from copying the caller's values over picks the user made in between.
     */
    private var savedDataCopied = false

    /**
     * Rebuilds both option lists from entries whose key is "relevance" or "status" and ignores any
     * other key. A null list leaves both lists empty.
     */
    override fun loadComplete(list: MutableList<*>?) {
        relevanceList.clear()
        statusList.clear()
        list?.forEach {
            // Each item is assumed to be a ResourceSearchEntity. Any other type throws
            // ClassCastException.
            if ((it as ResourceSearchEntity).key == "relevance") {
                relevanceList.addAll(it.list as ArrayList<ResourceSearchEntity.DataEntity>)
            } else if (it.key == "status") {
                statusList.addAll(it.list as ArrayList<ResourceSearchEntity.DataEntity>)
            }
        }
        getData()
    }

    override fun refreshComplete(list: MutableList<*>?) {
        // Appends to personList without clearing it first, so a repeated refresh adds the same
        // people again.
        personList.addAll(list as ArrayList<ResourceSearchPersonEntity>)
        getData()
    }

    /**
     * A failed load still restores the saved labels. Ids with no match in the lists that did load
     * keep their default text, but the dates are still shown.
     */
    override fun loadFail(t: String?) {
        getData()
    }

    override fun refreshFail(t: String?) {
        getData()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_resource_filter_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "筛选"
        backButton.setOnClickListener { finish() }
        // Only the map and the labels are cleared. The position fields keep their values, so the
        // dialogs still preselect the earlier index.
        resetButton.setOnClickListener {
            checkedData.clear()
            relevanceTextView.text = "请选择"
            applyPerson.text = "请选择"
            statusTextView.text = "请选择"
            startTextView.text = "请选择开始时间"
            endTextView.text = "请选择结束时间"
        }
        okButton.setOnClickListener {
            val bundle = Bundle()
            // The HashMap is put as a Serializable extra under the same key that getData reads
            // from the incoming intent.
            bundle.putSerializable(Constants.FILTER_DATA_KEY, checkedData)
            val intent = Intent()
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // The two requests run independently and may finish in either order. getData handles
        // either order.
        getViewModelMethod().loadSearchList()
        getViewModelMethod().loadSearchPersonList()
        //选择关联项
        relevanceTextView.setOnClickListener {
            // Dialog rows follow list order, so the index passed back as which maps directly into
            // relevanceList. An empty list gives an empty dialog.
            val selOneItem = relevanceList.map { it.name }
            MaterialDialog.Builder(this)
                    .cancelable(false)
                    .title("请选择关联项")
                    .items(selOneItem)
                    .negativeText("取消")
                    .itemsCallbackSingleChoice(relationPosition) { _, _, which, text ->
                        relevanceList[which].id.let {
                            // The selected option's id is stored as a string so that getData can
                            // later compare it with ids from the list.
                            checkedData["relevance"] = it.toString()
                            relevanceTextView.text = text
                            relationPosition = which
                            false
                        }
                    }.build()
                    .show()
        }

        //申请人
        applyPerson.setOnClickListener {
            val selOneItem = personList.map { it.caption }
            MaterialDialog.Builder(this)
                    .cancelable(false)
                    .title("请选择人员")
                    .items(selOneItem)
                    .negativeText("取消")
                    .itemsCallbackSingleChoice(personPosition) { _, _, which, text ->
                        personList[which].id.let {
                            // The applicant is stored under "from_userid" as the person's id in
                            // string form.
                            checkedData["from_userid"] = it.toString()
                            applyPerson.text = text
                            personPosition = which
                            false
                        }
                    }.build()
                    .show()
        }

        //申请状态
        statusTextView.setOnClickListener {
            val selOneItem = statusList.map { it.name }
            MaterialDialog.Builder(this)
                    .cancelable(false)
                    .title("请选择申请状态")
                    .items(selOneItem)
                    .negativeText("取消")
                    .itemsCallbackSingleChoice(statusPosition) { _, _, which, text ->
                        statusList[which].id.let {
                            checkedData["status"] = it.toString()
                            statusTextView.text = text
                            statusPosition = which
                            false
                        }
                    }.build()
                    .show()
        }

        //开始时间
        startTextView.setOnClickListener {
            selectTimeDialog(true)
        }

        //结束时间
        endTextView.setOnClickListener {
            selectTimeDialog(false)
        }

    }

    /**
     * Creates the view model on the first call and returns the same instance afterwards.
     */
    fun getViewModelMethod(): ResourceListViewModel {
        if (viewModel == null) {
            viewModel = ResourceListViewModel(this)
        }
        return viewModel ?: ResourceListViewModel(this)
    }

    /**
     * isBegain picks which label and key receive the date. The picker shows only year, month and
     * day, so the stored time is the start of that day.
     */
    private fun selectTimeDialog(isBegain: Boolean) {
        val pvTime = TimePickerBuilder(this
        ) { date, _ ->
            val dateStr = DateUtils.dataConverTime(date)
            if (isBegain) {
                startTextView.text = dateStr
                // The timestamp comes from reparsing the displayed text. If that text does not
                // match yyyy-MM-dd, getStringToDate falls back to the current time.
                checkedData["start_time"] = getStringToDate(dateStr).toString()
            } else {
                endTextView.text = dateStr
                checkedData["end_time"] = getStringToDate(dateStr).toString()
            }
        }.setType(booleanArrayOf(true, true, true, false, false, false))
                .setCancelText("取消").setSubmitText("确定").setContentTextSize(18)
                .setTitleSize(18).setTitleText("请选择日期").setOutSideCancelable(false).isCyclic(true)
                .setTitleColor(resources.getColor(R.color.first_title_color))//标题文字颜色
                .setSubmitColor(resources.getColor(R.color.first_title_color)).setCancelColor(resources.getColor(R.color.first_title_color))
                .setTitleBgColor(resources.getColor(R.color.main_back_color))//标题背景颜色
                .setBgColor(resources.getColor(R.color.main_back_color))//滚轮背景颜色
                .setLabel("年", "月", "日", "时", "分", "秒").isCenterLabel(false)
                .isDialog(false)
                .build()
        pvTime.show()
    }

    /**
     * 时间转化：yyyy-MM-dd 日期串转为时间戳（秒）
     * @param time 日期字符串，解析失败时使用当前时间
     * @return 时间戳字符串
     */
    protected fun getStringToDate(time: String): String {
        // Parsing uses the device's default time zone, so the same date string can give different
        // timestamps on devices set to different zones.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date: Date
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
            date = Date()
        }
        // Values longer than ten digits are treated as milliseconds and divided by 1000. For
        // example, 1600000000000 becomes 1600000000, while a value of ten digits or fewer is
        // returned unchanged.
        return if (date.time.toString().length > 10) (date.time / 1000).toString() else date.time.toString()
    }

    /**
     * Runs only when the intent carries FILTER_DATA_KEY. Without it, the labels keep their
     * defaults and checkedData holds only the user's own picks.
     */
    private fun getData() {
        val bundle = intent.extras
        bundle?.let {
            val data = bundle.getSerializable(Constants.FILTER_DATA_KEY)
            data?.let {
                // Earlier selections from the caller are copied in once, so pressing OK returns them
                // together with any changes made here.
                if (!savedDataCopied) {
                    // The extra is assumed to be a HashMap<String, Any>. putAll overwrites any key
                    // already set on this screen, which is why it runs only once.
                    checkedData.putAll(data as HashMap<String, Any>)
                    savedDataCopied = true
                }
                // A missing key becomes "", and each block below skips that value.
                var relevanceId = checkedData["relevance"] ?: ""
                var statusId = checkedData["status"] ?: ""
                var personId = checkedData["from_userid"] ?: ""
                var startTime = checkedData["start_time"] ?: ""
                var endTime = checkedData["end_time"] ?: ""

                if (relevanceId != "") {
                    var temp = relevanceList.size
                    if (temp > 0) {
                        for (i in 0..(temp - 1)) {
                            // Matching uses equality between the list id and the stored value. The
                            // loop does not stop at the first match, so if ids repeat, the last
                            // match sets the label and position.
                            if (relevanceList[i].id == relevanceId) {
                                relevanceTextView.setText(relevanceList[i].name.toString())
                                relationPosition = i
                            }
                        }
                    }

                }
                if (personId != "") {
                    var temp = personList.size
                    if (temp > 0) {
                        for (i in 0..(temp - 1)) {
                            // Same lookup as for relevance: the label shows the caption of the
                            // person whose id equals the saved value.
                            if (personList[i].id == personId) {
                                applyPerson.setText(personList[i].caption.toString())
                                personPosition = i
                            }
                        }
                    }
                }

                if (statusId != "") {
                    var temp = statusList.size
                    if (temp > 0) {
                        for (i in 0..(temp - 1)) {
                            if (statusList[i].id == statusId) {
                                statusTextView.setText(statusList[i].name.toString())
                                statusPosition = i
                            }
                        }
                    }
                }
                if (startTime != "") {
                    // toLong throws NumberFormatException on non-numeric text. Values written by
                    // this screen are digit strings produced by getStringToDate.
                    val longTime = startTime.toString().toLong()
                    startTextView.setText(DateUtils.timeToString(longTime))
                }
                if (endTime != "") {
                    val longTime = endTime.toString().toLong()
                    endTextView.setText(DateUtils.timeToString(longTime))
                }

            }
        }
    }

    companion object {
        private val REQUEST_SELECT = 1
    }
}
