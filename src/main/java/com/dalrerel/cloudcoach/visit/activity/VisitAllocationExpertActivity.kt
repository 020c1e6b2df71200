/*
 * Shows a list of experts filtered by a resource type and a start and end time, and returns the
 * expert the user checks to the calling screen. Intent extras can prefill the filters and start a
 * load at once. The resource type comes from a bottom dialog filled by viewModel.loadResType, and
 * the times come from a wheel dialog. The filter button checks the inputs and calls
 * viewModel.loadData, and results come back through loadComplete. The chosen resource id and the
 * millisecond timestamps live in the views' tags, and the view model receives the times in
 * seconds.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseListActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.res.entity.ResTypeEntity
import com.dalrerel.cloudcoach.res.view.ResTypeView
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.visit.adapter.ExpertSelectListAdapter
import com.dalrerel.cloudcoach.visit.model.VisitExpertItemEntity
import com.dalrerel.cloudcoach.visit.viewmodel.VisitAllocationExpertViewModel
import com.dalrerel.cloudcoach.visit.widget.wheel.WheelDialog
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog
import kotlinx.android.synthetic.main.ch_visit_allocation_expert_activity.*
import java.util.Calendar
import java.util.Date

open class VisitAllocationExpertActivity : BaseListActivity(), LoadListView<VisitExpertItemEntity>, ResTypeView
{
    // Read from the intent in getData, where a missing extra becomes "0", meaning no prefill.
    var resId: String? = null
    var expertId: String? = null
    var resName: String? = null
    // Stops a second wheel dialog from opening while one is showing. It is cleared when a value is
    // picked or when the dialog's create callback runs.
    private var isShowDataPicker: Boolean = false
    private  var resLevelId: String = "0"
    // Holds milliseconds as a string, with "0" for unset. The filter button later overwrites it
    // with the start view's tag.
    private var startTime: String = "0"
    private var endTime: String = "0"
    protected val adapter: ExpertSelectListAdapter by lazy { ExpertSelectListAdapter(this) }
    protected val viewModel: VisitAllocationExpertViewModel by lazy { VisitAllocationExpertViewModel(this) }
    var manager: LinearLayoutManager? = null
    private val bottomDialog: CommBottomDialog by lazy { CommBottomDialog(this) }
    // getData must run before the listeners are wired, because it can already fill the views and
    // trigger the first load.
    override fun initView(savedInstanceState: Bundle?) {
        getData()
        manager = LinearLayoutManager(this)
        manager?.apply { orientation = LinearLayoutManager.VERTICAL }
        expertList.layoutManager = manager

        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        titleBar.text = "分配专家"

        resourceTypeEdit?.setOnClickListener {
            viewModel.loadResType()
        }
        startDateEdit?.setOnClickListener {
            showDatePicker(startDateEdit)
        }
        endDateEdit?.setOnClickListener {
            showDatePicker(endDateEdit)
        }
        expertList.adapter = adapter
        // Tapping a row only shows its name. The result sent back in allocationExpertMethod is
        // taken from items whose checked flag is set.
        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val data = adapter.dataList?.get(position)
                expertName.text = data?.name
            }
        })

        checkShowHaveTime?.apply {
            setOnCheckedChangeListener { buttonView, isChecked ->
                viewModel.filterHaveTime(isChecked)
            }
        }
        filterExpectButton?.apply {
            setOnClickListener {
                // Nothing is loaded until a resource type and both times are set.
                if(checkNull()) {
                    return@setOnClickListener
                }
                viewModel.resLevelId = resourceTypeEdit.tag.toString()
                startTime = startDateEdit.tag.toString()
                endTime = endDateEdit.tag.toString()
                // The tags hold milliseconds and the view model takes seconds, so 90000 becomes
                // "90".
                viewModel.startTime = (startTime.toLong() / 1000).toString()
                viewModel.endTime = (endTime.toLong() / 1000).toString()
                viewModel.loadData(checkShowHaveTime.isChecked)
            }
        }

        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString())) {
                    deleteButton?.visibility = View.VISIBLE
                } else {
                    deleteButton?.visibility = View.GONE
                }
                // Runs on every edit, including the clear from deleteButton, so the list is
                // re-filtered on each keystroke.
                viewModel.filter(s.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        deleteButton?.setOnClickListener {
            editSearch.setText("")
            viewModel.filter("")
        }
        //申请
        okButton.setOnClickListener {
            allocationExpertMethod()
        }
    }

    /**
     * 分配专家方法
     */
   open fun allocationExpertMethod(){
       // An item with a null checked flag counts as unchecked.
       val selectData = adapter.dataList?.filter { (it.checked ?: false) }
       if(selectData.isNullOrEmpty()) {
           ToastUtil.showShortToast("请选择要申请的专家")
       } else {
           // If several items are checked, only the first in list order is returned.
           val data = selectData.get(0)
           // The resource name and id are copied from the current filter fields onto the returned
           // item, not from the intent.
           data.resName = resourceTypeEdit.text.toString()
           data.resId = resourceTypeEdit.tag.toString()
           val intent = Intent()
           val bundle = Bundle()
           bundle.putSerializable(Constants.SELECT_DATA_KEY, data)
           // The start and end times go back as tag strings in milliseconds, not the seconds given
           // to the view model.
           bundle.putString(Constants.START_TIME, startDateEdit.tag.toString())
           bundle.putString(Constants.END_TIME, endDateEdit.tag.toString())
           intent.putExtras(bundle)
           setResult(Activity.RESULT_OK, intent)
           finish()
       }
   }
    private fun checkNull(): Boolean {
        when {
            // A tag of "0" counts as no resource type chosen, matching the "0" default used in
            // getData.
            resourceTypeEdit.tag == null || resourceTypeEdit.tag.toString() == "0" -> {
                ToastUtil.showShortToast("请选择资源类型")
                return true
            }
            // Milliseconds below 1000 divide to 0, so such a tag is treated as unset.
            startDateEdit.tag == null || startDateEdit.tag.toString().toLong()  / 1000 <= 0 -> {
                ToastUtil.showShortToast("请选择开始时间")
                return true
            }
            endDateEdit.tag == null || endDateEdit.tag.toString().toLong() / 1000 <= 0 -> {
                ToastUtil.showShortToast("请选择结束时间")
                return true
            }
        }
        return false
    }

    /**
     * 获取列表数据
     */
    override fun loadComplete(data: List<VisitExpertItemEntity>?) {
        // An expert is pre-selected only when the screen was opened with a resource, both times
        // and an expert id. Every item whose id matches is marked checked, and the name label
        // shows the last match.
        if(resId != "0" && startTime != "0" && endTime != "0" && expertId != "0") {
            data?.forEach { intenData ->
                if(intenData.id == expertId) {
                    intenData.checked = true
                    expertName.text = intenData.name
                }
            }
        }
        // The checked flags are set before the list is handed to the adapter, so the pre-selection
        // is displayed.
        adapter.dataList = data
    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(this@VisitAllocationExpertActivity, t)
    }

    /**
     * 获取资源类型
     */
    override fun onLoadResTypeSuccess(data: List<ResTypeEntity>?) {
        // The dialog is cleared first so repeated taps on the resource field do not stack
        // duplicate items.
        bottomDialog.clear()
        data?.forEach {
            // A null name is shown as empty, but its id is still stored in the tag.
            val name = it.name ?: ""
            val id = it.id
            bottomDialog.addItem(name, View.OnClickListener {
                resourceTypeEdit?.text = name
                resourceTypeEdit?.tag = id
                bottomDialog.dismiss()
            })
        }
        bottomDialog.show()
    }

    override fun onLoadResTypeFail(msg: String?) {
        AppManager.showCommDialogMessage(this,msg)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_visit_allocation_expert_activity

    }
    // Copies the launch extras into the fields, writes them into the views' text and tags, and
    // passes them to the view model and adapter.
    private fun getData() {
        val bundle = intent.extras
        bundle?.let {
            resId = it.getString(Constants.ID, "0")
            expertId = it.getString(Constants.EXPERT_ID, "0")
            resName = it.getString(Constants.RES_LEVEL_NAME, "0")
            startTime = it.getString(Constants.START_TIME, "0")
            endTime = it.getString(Constants.END_TIME, "0")
        }
        if(resId != "0") {
            resourceTypeEdit.text = resName
            resourceTypeEdit.tag = this.resId
        }

        if(startTime != "0") {
            startDateEdit.text = DateUtils.formatTime((startTime?.toLong() ?:0))
            startDateEdit.tag = (startTime?.toLong() ?:0)
            viewModel.startTime = (startTime?.toLong()?.div(1000)).toString()
            // The adapter receives the start time in milliseconds, as it does whenever a new start
            // time is picked.
            adapter.currTime = (startTime?.toLong() ?:0)
        }
        if(endTime != "0") {
            endDateEdit?.text = DateUtils.formatTime((endTime?.toLong() ?:0))
            endDateEdit?.tag = (endTime?.toLong() ?:0)
            viewModel.endTime = (endTime?.toLong()?.div(1000)).toString()
        }

        // When the resource and both times arrive prefilled, the list loads at once without
        // pressing the filter button.
        if(resId != "0" && startTime != "0" && endTime != "0") {
            viewModel.resLevelId = resourceTypeEdit.tag.toString()
            startTime = startDateEdit.tag.toString()
            endTime = endDateEdit.tag.toString()
            viewModel.startTime = (startTime.toLong() / 1000).toString()
            viewModel.endTime = (endTime.toLong() / 1000).toString()
            viewModel.loadData(checkShowHaveTime.isChecked)
        }
    }

    // Opens a date-time wheel for the given view and stores the pick as milliseconds in its tag.
    // It then keeps the end time after the start time.
    private fun showDatePicker(timeTextView: TextView) {
        if (isShowDataPicker) return
        isShowDataPicker = true
        // The wheel starts at the view's stored time, or at the current time if no time has been
        // set.
        val cTime = timeTextView.tag?.toString()?.toLong() ?: 0
        //现在时间
        val currentDate = Date()
        var date = currentDate
        if (cTime > 0) {
            date = Date(cTime)
        } else {
            // With no stored time, the wheel starts at the next whole hour, so 14:37 becomes
            // 15:00.
            currentDate.minutes = 0
            currentDate.seconds = 0
            currentDate.hours = currentDate.hours + 1
        }
        /**
         * 日期时间选择
         */
        WheelDialog.Builder(this)
            .setCurYear(date.year)
            .setCurMonth(date.month)
            .setCurDay(date.date)
            .setCurHour(date.hours)
            .setCurMin(date.minutes)
            .setNegativeButton(getString(R.string.answer_cancel))
            .setPositiveButton(getString(R.string.answer_true))
            .setWheelDateBackListener { year, month, day, hour, minute ->
                val calendar = Calendar.getInstance()
                // Calendar months start at zero, and the wheel's month is reduced by one to match.
                // Seconds are set to zero.
                calendar.set(year, month - 1, day, hour, minute, 0)
                timeTextView.text = DateUtils.formatTime(calendar.timeInMillis)
                timeTextView.tag = calendar.timeInMillis
                isShowDataPicker = false
                // Only the start time is passed to the adapter.
                if (timeTextView?.id == R.id.startDateEdit) {
                    adapter.currTime = calendar.timeInMillis ?: 0
                }
                // If no start time exists yet, a picked end time is kept without any check.
                if (null == this@VisitAllocationExpertActivity.startDateEdit?.tag) {
                    return@setWheelDateBackListener
                }
                // The first start time picked fills the end time in as one hour later, which is
                // 3,600,000 ms.
                if (null == this@VisitAllocationExpertActivity.endDateEdit?.tag) {
                    this@VisitAllocationExpertActivity.endDateEdit?.text =
                        DateUtils.formatTime(calendar.timeInMillis + 1000 * 60 * 60)
                    this@VisitAllocationExpertActivity.endDateEdit?.tag =
                        (calendar.timeInMillis + 1000 * 60 * 60)
                    return@setWheelDateBackListener
                }
                val startTime =
                    this@VisitAllocationExpertActivity.startDateEdit?.tag.toString().toLong()
                val endTime =
                    this@VisitAllocationExpertActivity.endDateEdit?.tag.toString().toLong()
                // If the start falls after the end, the field not being edited is moved to one
                // hour from the picked value. For example, with a start of 10:00, picking an end
                // of 09:00 moves the start to 08:00.
                if (startTime > endTime) {
                    if (timeTextView == this@VisitAllocationExpertActivity.startDateEdit) {
                        //自动修改结束时间
                        this@VisitAllocationExpertActivity.endDateEdit?.text =
                            DateUtils.formatTime(calendar.timeInMillis + 1000 * 60 * 60)
                        this@VisitAllocationExpertActivity.endDateEdit?.tag =
                            (calendar.timeInMillis + 1000 * 60 * 60)
                    } else {
                        this@VisitAllocationExpertActivity.startDateEdit?.text =
                            DateUtils.formatTime(calendar.timeInMillis - 1000 * 60 * 60)
                        this@VisitAllocationExpertActivity.startDateEdit?.tag =
                            (calendar.timeInMillis - 1000 * 60 * 60)
                    }
                }

            }.create {
                // Clears the guard when the dialog closes without a pick, so the picker can open
                // again.
                isShowDataPicker = false
            }.show()
    }
}
