/*
 * Shows a week's summary list in a refreshable RecyclerView and routes user actions through
 * WeeklyPlanListViewModel, which answers through the RefreshItemView, CheckTaskView, AddNoteView
 * and AddView callbacks implemented here. The host sets currentWeek, startTime, filterType and
 * filterId, then calls startLoad, which copies the filters into the view model and requests the
 * summary. refreshComplete hands the list to ExpandWeeklyAdapter and shows or hides the host's
 * filter depending on the manager flag. Tapping a task row first runs a check and opens the detail
 * page only from onCheckSuccess, while visit and schedule rows open directly.
 */
package com.dalrerel.cloudcoach.weekly.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.schedule.activity.ScheduleAddActivity
import com.dalrerel.cloudcoach.task.activity.TaskCreatActivity
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.visit.activity.VisitAddActivity
import com.dalrerel.cloudcoach.weekly.activity.WeeklyListActivity
import com.dalrerel.cloudcoach.weekly.adapter.ExpandWeeklyAdapter
import com.dalrerel.cloudcoach.weekly.entity.WeeklyEntity
import com.dalrerel.cloudcoach.weekly.entity.WeeklyItemSubEntity
import com.dalrerel.cloudcoach.weekly.entity.WeeklyTypeEntity
import com.dalrerel.cloudcoach.weekly.view.AddNoteView
import com.dalrerel.cloudcoach.weekly.view.CheckTaskView
import com.dalrerel.cloudcoach.weekly.viewmodel.WeeklyPlanListViewModel
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog
import kotlinx.android.synthetic.main.ch_weekly_summary_list_fragment.*

open class WeeklySummaryListFragment : BaseFragment(), RefreshItemView<WeeklyEntity>, CheckTaskView, AddNoteView,
    AddView {

    // Built on first use and reused for every tap of the add button; initView clears and refills
    // its items each time, so entries never pile up.
    private val bottomDialog: CommBottomDialog by lazy {
        CommBottomDialog(requireActivity())
    }

    // A successful add reloads through startLoad, which also puts the status view back into its
    // loading state.
    override fun onAddSuccess(t: Any?) {
        startLoad()
    }

    override fun onAddFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }

    // Starts the refresh layout's own refresh, which reaches refreshLoad through the listener set
    // in initView.
    override fun onAddNoteSuccess() {
        refreshLayout.autoRefresh()
    }

    override fun onAddNoteFail(msg: String) {
        AppManager.showCommDialogMessage(activity, msg)
    }

    // Set by the host before startLoad. currentWeek is pushed to the adapter on each
    // refreshComplete, startTime feeds loadSummary, and the two filters are copied into the view
    // model by startLoad.
    var currentWeek = false
    var startTime = 0L
    var filterType = ""
    var filterId = ""

    protected val viewModel: WeeklyPlanListViewModel by lazy {
        WeeklyPlanListViewModel(this)
    }

    override fun onSaveNote(item: WeeklyItemSubEntity?, note: String) {
        viewModel.saveNote(item, note)
    }

    // Only the three known type values open a detail page; a null type or any other value does
    // nothing.
    override fun onCheckSuccess(data: WeeklyTypeEntity) {
        data?.type?.let {
            when (data.type) {
                "task" -> {
                    AppManager.gotoTaskDetail(data?.type_id)
                }
                "visit" -> {
                    AppManager.gotoVisitDetail(data.type_id)
                }
                "schedule" -> {
                    AppManager.gotoScheduleDetail(data.type_id)
                }
            }
        }
    }

    override fun onCheckFail(msg: String) {
        AppManager.showCommDialogMessage(activity, msg)
    }

    override fun refreshComplete(t: WeeklyEntity?) {
        statusView.onSuccess()
        refreshLayout.finishRefresh()
        // The flag is assigned before setDataList, so it is already set when the new rows are
        // applied.
        adapter.currentWeek = currentWeek
        adapter.setDataList(t?.list)
        // Only the exact string "1" shows the filter; a null entity or any other value hides it,
        // and nothing happens if the host is not a WeeklyListActivity.
        if (t?.is_manager == "1") {
            (activity as? WeeklyListActivity)?.showFilter()
        } else {
            (activity as? WeeklyListActivity)?.hideFilter()
        }
    }

    override fun refreshFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
        // Passing false ends the pull-to-refresh in its failed state rather than its success
        // state.
        refreshLayout.finishRefresh(false)
        statusView.onFail()
    }


    private val adapter: ExpandWeeklyAdapter by lazy {
        val view = ExpandWeeklyAdapter(requireActivity())
        view
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        statusView.bindView(this)
        adapter.bindView(this)
        addButton.setOnClickListener {
            bottomDialog.setTitle("工作类型")
            bottomDialog.clear()
            // The entry that starts TaskCreatActivity is added only for department managers; the
            // schedule and visit entries are always offered.
            if (Preference.getInstance(context).isDeptManager) {
                bottomDialog.addItem("任务") {
                    bottomDialog.dismiss()
                    ActivityUtils.startActivity(TaskCreatActivity::class.java, 0, 0)
                }
            }
            bottomDialog.addItem("日程") {
                bottomDialog.dismiss()
                ActivityUtils.startActivity(ScheduleAddActivity::class.java, 0, 0)
            }
            bottomDialog.addItem("拜访") {
                bottomDialog.dismiss()
                ActivityUtils.startActivity(VisitAddActivity::class.java, 0, 0)
            }
            bottomDialog.show()
        }
        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // The cast requires every adapter row to be a WeeklyItemSubEntity, and rows with
                // an unknown type are ignored.
                val entity = adapter.dataList?.get(position) as WeeklyItemSubEntity

                // Tasks are checked first; the detail page opens from onCheckSuccess
                when (entity.type) {
                    "task" -> viewModel.checkTask(entity.type_id)
                    "visit" -> AppManager.gotoVisitDetail(entity.type_id)
                    "schedule" -> AppManager.gotoScheduleDetail(entity.type_id)
                }
            }
        })
        refreshLayout.setOnRefreshListener {
            refreshLoad()
        }
        val layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        listView?.layoutManager = layoutManager
        listView?.adapter = adapter

        viewModel.queryUserInfo()
    }

    // Shows a dialog that the user cannot cancel from outside it; the confirm button shows a toast
    // and keeps the dialog open while the field is empty, otherwise it dismisses it.
    fun inputDayPaperText() {
        val inflater = LayoutInflater.from(requireActivity())
        val inputView = inflater.inflate(
            R.layout.ch_week_input_daypaper_view,
            null
        )
        val msgTitle = inputView?.findViewById<TextView>(R.id.msgTitle)
        val returnReason = inputView?.findViewById<EditText>(R.id.returnReason)
        val dismissDialog = inputView?.findViewById<TextView>(R.id.dismissDialog)
        val sendBack = inputView?.findViewById<TextView>(R.id.sendBackButton)
        msgTitle?.text = "请填写日报"
        sendBack?.text = "确定"

        val dialog = MaterialDialog.Builder(requireActivity())
            .customView(inputView, false)
            .cancelable(false)
            .show()

        dismissDialog?.setOnClickListener {
            dialog.dismiss()
        }

        sendBack?.setOnClickListener {
            if (returnReason?.text.toString().isEmpty()) {
                ToastUtils.alert(requireActivity(), "日报不能为空")
                return@setOnClickListener
            }
            dialog.dismiss()
        }
    }

    override fun startLoad() {
        // Skipped while isCreated is false, because the steps below use the status view and the
        // refresh layout.
        if (!isCreated) {
            return
        }
        statusView.onLoad()
        // The filters are copied here rather than in refreshLoad, so a pull-to-refresh reuses the
        // values from the last startLoad.
        viewModel.filterId = filterId
        viewModel.filterType = filterType
        refreshLoad()
    }

    // Subclasses may override this to change what is loaded; here startTime is passed as both
    // arguments to loadSummary.
    open fun refreshLoad() {
        viewModel.loadSummary(startTime, startTime)
    }

    override fun getLayoutId(): Int = R.layout.ch_weekly_summary_list_fragment

}
