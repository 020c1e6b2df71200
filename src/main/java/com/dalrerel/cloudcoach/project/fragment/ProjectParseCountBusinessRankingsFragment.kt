/*
 * Shows a business-rankings chart with period navigation, count-type radio buttons and an embedded
 * project list child fragment. The view model is built with this fragment, which takes the
 * callbacks for initial load, refresh and chart parsing. initView embeds the list, wires the
 * controls and calls startLoad. A successful load or refresh asks the view model for the chart and
 * passes the joined project ids to the list. The chart string then reaches ChartsView through
 * onParseSuccess.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.RadioButton
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectCountBusinessRankingsBean
import com.dalrerel.cloudcoach.project.view.ProjectParseChartView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectCountBusinessRankingsViewModel
import com.dalrerel.cloudcoach.project.widget.ProjectCountTimeNavigationView
import com.dalrerel.cloudcoach.utils.DrawableUtils
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.chartsview.ChartsView

class ProjectParseCountBusinessRankingsFragment : BaseFragment(), ProjectParseChartView,
    LoadItemView<ProjectCountBusinessRankingsBean>, RefreshItemView<ProjectCountBusinessRankingsBean> {

    /**
     * Lazy, so the instance embedded in initView is the same one that refreshSub later sends ids
     * to.
     */
    private val projectCountListFragment: ProjectCountListFragment by lazy { ProjectCountListFragment() }

    /**
     * Built with this fragment as its view; lazy, so it is created on first use, which is in
     * initView.
     */
    private val viewModel by lazy { ProjectCountBusinessRankingsViewModel(this) }

    /**
     * Besides the status view, this closes the loading dialog that the count-type buttons open
     * before calling refreshChart, then passes the raw chart string to ChartsView tagged with this
     * class name.
     */
    override fun onParseSuccess(t: String?) {
        LoadingDialog.getInstance().dismiss()
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
        LoadingDialog.getInstance().dismiss()
        requireView().findViewById<ChartsView>(R.id.chartView)
            .drawComm(t, "ProjectParseCountBusinessRankingsFragment")
    }

    /**
     * Closes the dialog opened by a count-type click, shows the fail state and a message dialog
     * with t.
     */
    override fun onParseFail(t: String?) {
        LoadingDialog.getInstance().dismiss()
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(activity, t)
    }

    /**
     * Same as loadComplete except the period navigation is not rebuilt, so the period the user
     * picked stays selected.
     */
    override fun refreshComplete(t: ProjectCountBusinessRankingsBean?) {
        startLoadProject(t)
        viewModel.refreshChart()
        refreshSub(t)
    }

    /**
     * Joins the non-empty pro_ids of graph_new with commas, e.g. entries "1,2", "" and "5" give
     * "1,2,5". A null bean or list gives "", which is still passed to the list fragment.
     */
    private fun refreshSub(t: ProjectCountBusinessRankingsBean?){
        val sb = StringBuilder()
        t?.graph_new?.let {list->
            list.forEach continuing@{
                if (TextUtils.isEmpty(it.pro_ids))
                    return@continuing
                // A comma is added only between parts, never before the first one.
                if (sb.isNotEmpty())
                    sb.append(",")
                sb.append(it.pro_ids)
            }
        }
        projectCountListFragment.refresh(sb.toString())
    }

    override fun refreshFail(t: String?) {
        LoadingDialog.getInstance().dismiss()
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(activity, t)
    }

    /**
     * Only the first load resets the period navigation to the periods carried in the bean.
     */
    override fun loadComplete(t: ProjectCountBusinessRankingsBean?) {
        initTimeDate(t)
        startLoadProject(t)
        viewModel.refreshChart()
        refreshSub(t)
    }

    /**
     * No dialog is dismissed here; startLoad shows progress through the status view only.
     */
    override fun loadFail(t: String?) {
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(activity, t)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_count_business_rankings_fragment
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
        // The child is embedded before any data arrives, so refreshSub always has a target.
        replaceFragment(R.id.fragmentContent, projectCountListFragment)
        requireView().findViewById<ProjectCountTimeNavigationView>(R.id.timeView).setSelectChange(object :
            ProjectCountTimeNavigationView.SelectChange {
            override fun onChange(t: ProjectCountTimeNavigationView.ItemData?) {
                // A null item passes null key and value to the view model.
                viewModel.changeTime(t?.currKey, t?.currValue)
            }
        })
        // Font size is derived from 43 against a 1920 reference. It is applied in pixels, so the
        // computed value is not scaled again as sp.
        val textBtnSize = DrawableUtils.getFontSize(requireActivity(), 43, 1920)
        requireView().findViewById<RadioButton>(R.id.checkedNum).setTextSize(TypedValue.COMPLEX_UNIT_PX, textBtnSize)
        requireView().findViewById<RadioButton>(R.id.checkedAmount).setTextSize(TypedValue.COMPLEX_UNIT_PX, textBtnSize)
        requireView().findViewById<RadioButton>(R.id.checkedDownPayment).setTextSize(TypedValue.COMPLEX_UNIT_PX, textBtnSize)
        // Each button stores its count type and requests the chart again. The dialog shown here is
        // closed in onParseSuccess or onParseFail.
        requireView().findViewById<RadioButton>(R.id.checkedNum).setOnClickListener {
            LoadingDialog.getInstance(activity).show()
            viewModel.countType = ProjectCountBusinessRankingsViewModel.COUNT_TYPE_NUM
            viewModel.refreshChart()
        }
        requireView().findViewById<RadioButton>(R.id.checkedAmount).setOnClickListener {
            LoadingDialog.getInstance(activity).show()
            viewModel.countType = ProjectCountBusinessRankingsViewModel.COUNT_TYPE_AMOUNT
            viewModel.refreshChart()
        }
        requireView().findViewById<RadioButton>(R.id.checkedDownPayment).setOnClickListener {
            LoadingDialog.getInstance(activity).show()
            viewModel.countType = ProjectCountBusinessRankingsViewModel.COUNT_TYPE_DOWN_PAYMENT
            viewModel.refreshChart()
        }
        // Setting isChecked from code does not fire the click listener, so no chart request is
        // made here.
        requireView().findViewById<RadioButton>(R.id.checkedNum).isChecked = true
        startLoad()
    }

    /**
     * Entry point for a custom range, sent under the key "custom_time".
     */
    fun setCustomTime(value: String?){
        viewModel.changeTime("custom_time", value)
    }

    private fun initTimeDate(t: ProjectCountBusinessRankingsBean?){
        // Each full load selects "month" before supplying the period list built from the bean.
        requireView().findViewById<ProjectCountTimeNavigationView>(R.id.timeView).checkedKey = "month"
        requireView().findViewById<ProjectCountTimeNavigationView>(R.id.timeView).setDataList(
            viewModel.initDate(
                t?.this_week,
                t?.this_month,
                t?.this_quarter,
                t?.this_year
            )
        )
    }

    private fun startLoadProject(data: ProjectCountBusinessRankingsBean?){
        val sb = StringBuilder()
        data?.graph_new?.let {list->
            list.forEach continuing@{
                if (it.pro_ids.isNullOrEmpty())
                    return@continuing
                if (sb.isNotEmpty())
                    sb.append(",")
                sb.append(it.pro_ids)
            }
        }
    }

    override fun startLoad() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        viewModel.loadData()
    }

    /**
     * Whenever the fragment is shown again after being hidden, the full load path is restarted.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden){
            startLoad()
        }
    }

}
