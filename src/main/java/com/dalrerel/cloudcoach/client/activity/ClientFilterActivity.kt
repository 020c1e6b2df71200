/*
 * Shows a list of client filter rows and lets the user set a value on each one. Tapping a row
 * opens a member or department picker screen, an industry picker, an options wheel or a date
 * wheel, chosen by the row's type string. Each picker writes a display text and a FilterEntity
 * into the adapter under the row's key. Rows arrive through refreshComplete after loadData and are
 * pre-filled from the filters passed in the launching intent, so getData has to run before the
 * rows load. OK posts the adapter's collected filters over EventBus and closes the screen, while
 * reset posts an empty list.
 */
package com.dalrerel.cloudcoach.client.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.FilterAdapter
import com.dalrerel.cloudcoach.client.model.CommFilterDataEntity
import com.dalrerel.cloudcoach.client.model.FilterDataEntity
import com.dalrerel.cloudcoach.client.viewmodel.ClientFilterViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.activity.PartMemberShareActivity
import com.dalrerel.cloudcoach.comm.activity.PartSelectMemberActivity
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
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import kotlinx.android.synthetic.main.ch_client_filter_new_activity.*
import org.greenrobot.eventbus.EventBus
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

open class ClientFilterActivity : BaseActivity(), RefreshListView<CommFilterDataEntity>, IndustryView {
    /**
     * Filters already applied, read from the launching intent by getData. If none were passed this
     * stays null and no row is pre-filled.
     */
    private var filterList: ArrayList<FilterEntity>? = null
    private var viewModel: ClientFilterViewModel? = null

    protected val industryViewModel by lazy { IndustryViewModel(this) }
    protected val adapter by lazy { FilterAdapter(this) }
    /**
     * memberKey, deptKey and tradeKey remember which row opened the member, department or industry
     * picker. Those results arrive later, in onActivityResult or onSuccess, and must be written
     * back under that row's key.
     */
    private var memberKey = ""
    private var deptKey = ""

    private var tradeKey = ""

    /**
     * Subclasses can override this to supply another view model. loadData calls it again instead
     * of reusing viewModel, so each call builds a new instance.
     */
    open fun getFilterViewModel(): ClientFilterViewModel {
        return ClientFilterViewModel(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_filter_new_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text = "筛选"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        viewModel = getFilterViewModel()
        val manager = LinearLayoutManager(this)
        bodyView?.layoutManager = manager
        bodyView?.adapter = adapter
        bodyView?.addItemDecoration(
            RecycleViewDivider(
                this,
                LinearLayoutManager.HORIZONTAL,
                1,
                ContextCompat.getColor(this, R.color.split_line_color)
            )
        )
        okButton.setOnClickListener {
            val filter = adapter.filter

            EventBus.getDefault().post(Event.OnFilter(filter))
            finish()
        }
        resetButton.setOnClickListener {
            val list = ArrayList<FilterEntity>()
            // Posting an empty list in place of the adapter's filters leaves no condition
            // selected.
            EventBus.getDefault().post(Event.OnFilter(list))
            finish()
        }
        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val entity = adapter.dataList?.get(position)

                // The row's type picks the picker. "trade" and "trade_radio_all" both reload
                // industries, whose lists come back through onSuccess. "drop" and "multi_drop"
                // share one single-level wheel, and "date" and "single_date" share one date wheel.
                // An unknown type, or a null row, does nothing.
                if (entity?.type.equals("manage_user")) {//自定义类型，选择人
                    memberKey = entity?.key ?: ""
                    selectMember()
                } else if (entity?.type.equals("manage_dep")) {//自定义类型，选择部门
                    deptKey = entity?.key ?: ""
                    selectDep()
                } else if (entity?.type.equals("trade")) {
                    tradeKey = entity?.key ?: ""
                    industryViewModel.refresh()
                } else if (entity?.type.equals("trade_radio_all")) {
                    tradeKey = entity?.key ?: ""
                    industryViewModel.refresh()
                } else if (entity?.type.equals("drop")) {
                    showDrop(entity)
                } else if (entity?.type.equals("multi_drop")) {
                    showDrop(entity)
                } else if (entity?.type.equals("date")) {
                    selectTimeDialog(entity)
                } else if (entity?.type.equals("single_date")) {
                    selectTimeDialog(entity)
                }

            }

        })
        getData()
        loadData()
    }

    /**
     * Opens the member share screen with department selection enabled. Request code 2 sends the
     * result to the department branch of onActivityResult, and the transition has no animation.
     */
    private fun selectDep() {
        val intent = Intent().apply {
            val bundle = Bundle().apply {
                putBoolean(Constants.CAN_SELECT_DEPART, true)
            }
            putExtras(bundle)
        }
        intent.setClass(this, PartMemberShareActivity::class.java)
        startActivityForResult(intent, 2)
        overridePendingTransition(0, 0)
    }

    /**
     * The row's data field holds a JSON array of options, and their captions fill a one-level
     * wheel. On confirm, options1 indexes back into the same parsed list, so captions and options
     * match by position. The filter stores the option's key, while the row shows its caption. For
     * example, data [{"key":"1","caption":"A"}] with index 0 chosen stores FilterEntity(rowKey,
     * "1") and shows "A". A null caption shows as an empty string.
     */
    private fun showDrop(data: CommFilterDataEntity?) {
        val list = JSONExtension.parseArray(data?.data, FilterDataEntity::class.java)

        val list1 = arrayListOf<String>()
        list?.forEach {
            list1.add(it.caption ?: "")
        }

        val builder = OptionsPickerBuilder(
            this
        ) { options1, option2, option3, v ->//返回的分别是三个级别的选中位置

            val entity = list?.get(options1)

            val dataEntity =
                FilterEntity(
                    data?.key ?: "",
                    entity?.key ?: ""
                )
            dataEntity.showValue = entity?.caption ?: ""
            adapter.setValue(data?.key ?: "", entity?.caption ?: "")
            adapter.setFilter(data?.key ?: "", dataEntity)

        }

        builder.setTitleText(data?.hint)
        builder.setContentTextSize(18)
        builder.setLineSpacingMultiplier(2f)

        val pvOptions = builder.build<String>()
        pvOptions.setPicker(list1)
        pvOptions.show()
    }


    /**
     * Request code 1 sends the chosen members to the member branch of onActivityResult.
     */
    protected fun selectMember() {
        val intent = Intent().apply {
            putExtras(Bundle())
        }
        intent.setClass(activity, PartSelectMemberActivity::class.java)
        startActivityForResult(intent, 1)
    }

    /**
     * This has to run before refreshComplete so that the earlier filters can be matched to rows.
     */
    private fun getData() {
        intent.extras?.run {
            getSerializable(Constants.SELECT_DATA_KEY)?.run {
                filterList = this as ArrayList<FilterEntity>
            }
        }

    }

    /**
     * Both date hooks return the current moment by default. Subclasses may override them.
     */
    open fun getStartDate(): Calendar {
        //确定日期对象的起始时间
        val startDate = Calendar.getInstance()
        return startDate
    }

    open fun getSelectDate(): Calendar {
        //确定日期对象的终止时间
        val selectDate = Calendar.getInstance()
        return selectDate
    }

    /**
     * Parses a yyyy-MM-dd string at local midnight and returns the epoch time as text. If parsing
     * fails, date keeps the current time. A value with more than 10 digits is treated as
     * milliseconds and divided down, so 1600000000000 becomes "1600000000".
     */
    protected fun getStringToDate(time: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return if (date.time.toString().length > 10) {
            (date.time / 1000).toString()
        } else {
            (date.time).toString()
        }

    }

    //隐藏键盘
    protected fun hideInput() {
        if (currentFocus != null) {
            val systemService = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            systemService?.hideSoftInputFromWindow(currentFocus?.windowToken, 2)
        }
    }

    /**
     * The keyboard is hidden first, and only the year, month and day wheels are shown. On confirm,
     * the filter is first built with the raw milliseconds. filter_value is then replaced with the
     * epoch seconds of that day's midnight by formatting and re-parsing the date, which drops the
     * time of day. filter_type copies the row's type.
     */
    private fun selectTimeDialog(data: CommFilterDataEntity?) {

        hideInput()
        val pvCustomTime = TimePickerBuilder(
            this
        ) { date, v ->
            val time = DateUtils.formatDate(date, "yyyy-MM-dd")

            val dataEntity =
                FilterEntity(data?.key ?: "", date.time)
            dataEntity.filter_type = data?.type.toString()
            dataEntity.showValue = time
            dataEntity.filter_value = getStringToDate(time)
            adapter.setValue(data?.key ?: "", time)
            adapter.setFilter(data?.key ?: "", dataEntity)
        }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消")
            .setSubmitText("确定")
            .setContentTextSize(18)
            .setTitleSize(18)
            .setTitleText("请选择")
            .setOutSideCancelable(false)
            .isCyclic(true)
            .setTitleColor(resources.getColor(R.color.first_title_color))
            .setSubmitColor(resources.getColor(R.color.first_title_color))
            .setCancelColor(resources.getColor(R.color.first_title_color))
            .setTitleBgColor(resources.getColor(R.color.main_back_color))
            .setBgColor(resources.getColor(R.color.main_back_color))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false)//是否显示为对话框样式
            .build()

        pvCustomTime.show()
    }

    /**
     * Puts the status view into its loading state, then asks a fresh view model for the rows. The
     * rows come back through refreshComplete.
     */
    private fun loadData() {
        statusView.onLoad()
        getFilterViewModel().loadFilter()
    }

    override fun onFail(msg: String?) {
    }

    /**
     * Indexes the earlier filters by filter_key, then attaches each one to the row with the
     * matching key, so the rows show the earlier choices again. Rows with no match get a null
     * filter and a null showValue. If two earlier filters share a key, the later one wins.
     */
    override fun refreshComplete(list: MutableList<CommFilterDataEntity>?) {
        statusView.onSuccess()
        val map = hashMapOf<String, FilterEntity>()
        filterList?.forEach {
            map[it.filter_key] = it
        }
        list?.forEach {
            var entity = map[it.key]
            it?.filter = entity
            it.showValue = entity?.showValue
        }
        adapter.dataList = list
    }

    override fun refreshFail(t: String?) {

    }

    /**
     * Shows no picker if either list is non-null but empty. Null lists still go on to setPicker.
     */
    override fun onSuccess(firstList: ArrayList<String>?, secondList: ArrayList<MutableList<String>>?) {
        if (firstList != null && firstList!!.size == 0) {

            return
        }
        if (secondList != null && secondList!!.size == 0) {

            return
        }
        //条件选择器
        val pvOptions = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1: Int, option2: Int, options3: Int, v: View? ->
                //返回的分别是三个级别的选中位置
                val text = industryViewModel.getSelectText(options1, option2)
                // The row shows the view model's text for the chosen pair, but the filter stores
                // industryViewModel.selectList. tradeKey is the trade row tapped last.
                adapter.setValue(tradeKey, text)
                val entity = FilterEntity(tradeKey, industryViewModel.selectList)
                adapter.setFilter(tradeKey, entity)
            }).setContentTextSize(18)
            .setTitleSize(18)
            .setTitleText("选择行业")

            .build<Any>()
        pvOptions.setPicker(firstList, secondList)
        pvOptions.show()

    }

    /**
     * Only RESULT_OK results are handled. Both branches join the names with commas for display and
     * serialize the ids as a JSON array for the filter value. For example, members ("7", "A") and
     * ("9", "B") show "A,B" and store ["7","9"].
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            1 -> {//选择人
                val result =
                    ((data?.extras?.get(Constants.SELECT_DATA_KEY)) as ArrayList<CommMember>)
                var showList = StringBuilder()

                var valueList = arrayListOf<String?>()
                result.forEach {
                    valueList.add(it.commId)
                    if (showList != null && showList.isNotEmpty()) {
                        showList.append(',')
                    }
                    showList.append(it.commName)
                }
                val value = JSONExtension.toString(valueList)
                val entity =
                    FilterEntity(memberKey, value)

                adapter.setValue(memberKey, showList.toString())
                adapter.setFilter(memberKey, entity)
            }
            2 -> {//选择部门
                val result =
                    ((data?.extras?.get(Constants.SELECT_DATA_KEY)) as ArrayList<CommShareModel>)
                var showList = StringBuilder()

                var valueList = arrayListOf<String>()
                result.forEach {
                    // Unlike the member branch, a null department id becomes an empty string here.
                    valueList.add(it?.id ?: "")
                    if (showList != null && showList.isNotEmpty()) {
                        showList.append(',')
                    }
                    showList.append(it.name)
                }
                val value = JSONExtension.toString(valueList)
                val entity =
                    FilterEntity(deptKey, value)

                adapter.setValue(deptKey, showList.toString())
                adapter.setFilter(deptKey, entity)
            }
        }
    }
}
