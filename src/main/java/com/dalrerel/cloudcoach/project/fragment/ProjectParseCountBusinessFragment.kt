/*
 * Shows project business statistics as a status view, a chart built from JSON, and an embedded
 * list fragment of ongoing projects. The view model is handed this fragment and reports back
 * through the overridden callbacks: loadComplete or loadFail for the first load, refreshComplete
 * or refreshFail for a refresh, and onParseSuccess or onParseFail for chart data. Each filter
 * control shows a loading dialog, changes one setting on the view model and asks for a new chart
 * or new data. refreshComplete is the only callback shown here that dismisses that dialog. Data
 * loads at the end of initView and again each time the fragment is unhidden.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectCountBusinessBean
import com.dalrerel.cloudcoach.project.view.ProjectParseChartView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectCountBusinessViewModel
import com.dalrerel.cloudcoach.project.widget.ProjectCountTimeNavigationView
import com.dalrerel.cloudcoach.utils.DrawableUtils
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.chartsview.ChartsView

class ProjectParseCountBusinessFragment :
    BaseFragment(),
    RefreshItemView<ProjectCountBusinessBean>,
    LoadItemView<ProjectCountBusinessBean>,
    ProjectParseChartView {

    /**
     * Created on first use and placed into projectListContainer in initView; every successful load
     * or refresh hands it the ongoing project list.
     */
    private val projectCountListFragment by lazy { ProjectCountListFragment() }
    /**
     * Built with this fragment as its callback target, so its results come back through the
     * interface methods below.
     */
    private val projectCountBusinessViewModel by lazy { ProjectCountBusinessViewModel(this) }

    /**
     * Latest bean from a load or refresh; it stays null until the first success callback runs.
     */
    private var data: ProjectCountBusinessBean? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_project_count_business_fragment
    }


    /**
     * Dismisses the dialog, stores the bean and redraws the chart before marking success and
     * updating the list. A null bean still reaches the list as null.
     */
    override fun refreshComplete(t: ProjectCountBusinessBean?) {
        LoadingDialog.getInstance().dismiss()
        data = t
        refreshData()
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
        refreshSub(t)
    }

    /**
     * The safe-call chain yields null if the bean, its list or all_ongoing_pro is missing.
     */
    private fun refreshSub(t: ProjectCountBusinessBean?) {
        projectCountListFragment.refresh(t?.list?.all_ongoing_pro?.list)
    }

    override fun refreshFail(t: String?) {
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(activity, t)
    }

    /**
     * The JSON goes unchanged to ChartsView, together with this class's name as a fixed string.
     */
    override fun onParseSuccess(json: String?) {
        requireView().findViewById<ChartsView>(R.id.chartView).drawComm(json, "ProjectParseCountBusinessFragment")
    }

    override fun onParseFail(t: String?) {
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(activity, t)
    }

    /**
     * Unlike refreshComplete, this first rebuilds the time navigation from the bean's period
     * fields before storing the bean and drawing.
     */
    override fun loadComplete(t: ProjectCountBusinessBean?) {
        initTimeDate(t)
        data = t
        refreshData()
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
        projectCountListFragment.refresh(t?.list?.all_ongoing_pro?.list)
    }

    /**
     * Shared by both success callbacks and the unclosed checkbox. It asks the view model to
     * rebuild the chart from its current settings.
     */
    private fun refreshData() {
        startLoadProject(data)
        projectCountBusinessViewModel.refreshChart()
    }

    private fun startLoadProject(data: ProjectCountBusinessBean?) {
    }

    override fun loadFail(t: String?) {
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(activity, t)
    }


    /**
     * Each radio button writes one view model field (countType or projectType) and refreshes only
     * the chart. The checkbox changes countAll and goes through refreshData. The time view
     * forwards its selected key and value to changeTime.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {

        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)

        // The list fragment is placed before startLoad runs at the end, so load results find it
        // attached.
        replaceFragment(
            R.id.projectListContainer, projectCountListFragment
        )

        requireView().findViewById<RadioButton>(R.id.checkedNum).setOnClickListener {
            LoadingDialog.getInstance(activity).show()
            projectCountBusinessViewModel.countType = ProjectCountBusinessViewModel.COUNT_TYPE_NUM
            projectCountBusinessViewModel.refreshChart()
        }

        requireView().findViewById<RadioButton>(R.id.checkedNum)
            .setTextSize(
                TypedValue.COMPLEX_UNIT_PX, DrawableUtils.getFontSize(
                    requireActivity(), 43, 1920
                )
            )
        requireView().findViewById<RadioButton>(R.id.checkedDownPayment)
            .setTextSize(
                TypedValue.COMPLEX_UNIT_PX, DrawableUtils.getFontSize(
                    requireActivity(), 43, 1920
                )
            )
        requireView().findViewById<RadioButton>(R.id.checkboxProjectNew)
            .setTextSize(
                TypedValue.COMPLEX_UNIT_PX, DrawableUtils.getFontSize(
                    requireActivity(), 43, 1920
                )
            )

        requireView().findViewById<RadioButton>(R.id.checkboxProjectCount)
            .setTextSize(
                TypedValue.COMPLEX_UNIT_PX, DrawableUtils.getFontSize(
                    requireActivity(), 43, 1920
                )
            )
        requireView().findViewById<CheckBox>(R.id.checkboxUnClose)
            .setTextSize(
                TypedValue.COMPLEX_UNIT_PX, DrawableUtils.getFontSize(
                    requireActivity(), 43, 1920
                )
            )

        requireView().findViewById<RadioButton>(R.id.checkedAmount)
            .setTextSize(
                TypedValue.COMPLEX_UNIT_PX, DrawableUtils.getFontSize(
                    requireActivity(), 43, 1920
                )
            )
        requireView().findViewById<RadioButton>(R.id.checkedAmount).setOnClickListener {
            LoadingDialog.getInstance(activity).show()
            projectCountBusinessViewModel.countType = ProjectCountBusinessViewModel.COUNT_TYPE_AMOUNT
            projectCountBusinessViewModel.refreshChart()
        }
        requireView().findViewById<RadioButton>(R.id.checkedDownPayment).setOnClickListener {
            LoadingDialog.getInstance(activity).show()
            projectCountBusinessViewModel.countType = ProjectCountBusinessViewModel.COUNT_TYPE_DOWN_PAYMENT
            projectCountBusinessViewModel.refreshChart()
        }
        requireView().findViewById<RadioButton>(R.id.checkboxProjectNew).setOnClickListener {
            LoadingDialog.getInstance(activity).show()
            projectCountBusinessViewModel.projectType = ProjectCountBusinessViewModel.PROJECT_TYPE_NEW
            projectCountBusinessViewModel.refreshChart()
        }

        requireView().findViewById<RadioButton>(R.id.checkboxProjectCount).setOnClickListener {
            LoadingDialog.getInstance(activity).show()
            projectCountBusinessViewModel.projectType = ProjectCountBusinessViewModel.PROJECT_TYPE_COUNT
            projectCountBusinessViewModel.refreshChart()
        }
        // countAll is the inverse of the checked state, so the default unchecked box means all
        // projects are counted.
        requireView().findViewById<CheckBox>(R.id.checkboxUnClose).setOnCheckedChangeListener(
            object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(
                    buttonView: CompoundButton?, isChecked: Boolean
                ) {
                    LoadingDialog.getInstance(activity).show()
                    // true 只看未结束    false 看全部
                    projectCountBusinessViewModel.countAll = !isChecked
                    refreshData()
                }
            })

        requireView().findViewById<ProjectCountTimeNavigationView>(R.id.timeView)
            .setSelectChange(object : ProjectCountTimeNavigationView.SelectChange {
                override fun onChange(t: ProjectCountTimeNavigationView.ItemData?) {
                    projectCountBusinessViewModel.changeTime(t?.currKey, t?.currValue)
                }
            })
        // Defaults are set after the listeners are attached. Setting isChecked on a RadioButton
        // does not fire its click listener, and the checkbox listener fires only if its state
        // actually changes, so these lines normally start no extra refresh.
        requireView().findViewById<RadioButton>(R.id.checkedNum).isChecked = true
        requireView().findViewById<RadioButton>(R.id.checkboxProjectNew).isChecked = true
        requireView().findViewById<CheckBox>(R.id.checkboxUnClose).isChecked = false

        // Called last so the loaded data is filtered by the default selections above.
        startLoad()

    }

    /**
     * Selects the "month" key and fills the time view with entries the view model builds from the
     * bean's week, month, quarter and year values.
     */
    private fun initTimeDate(t: ProjectCountBusinessBean?) {
        requireView().findViewById<ProjectCountTimeNavigationView>(R.id.timeView).checkedKey = "month"
        requireView().findViewById<ProjectCountTimeNavigationView>(R.id.timeView).setDataList(
            projectCountBusinessViewModel.initDate(
                t?.this_week, t?.this_month, t?.this_quarter, t?.this_year
            ))
    }

    /**
     * Public entry for a custom range. It passes the value under the "custom_time" key to the same
     * changeTime that the time view uses.
     */
    fun setCustomTime(value: String?) {
        projectCountBusinessViewModel.changeTime("custom_time", value)
    }

    /**
     * Puts the status view into its loading state; the outcome arrives in loadComplete or
     * loadFail.
     */
    override fun startLoad() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        projectCountBusinessViewModel.loadData()
    }

    /**
     * onHiddenChanged is not called when the fragment is first added, so this reloads only when a
     * hidden fragment is shown again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden.not()) {
            startLoad()
        }
    }

}
