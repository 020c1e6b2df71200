/*
 * Shows a project's analysis detail: a tab bar swaps one container between three child fragments,
 * and each child is fed the same ProjectDetailBean. Data arrives through
 * bindData(ProjectDetailBean?), either from outside or from the ProjectReportView callbacks that
 * the view model fires after a report rerun. The bean is always stored, but rendering waits until
 * isCreated is true; initView then binds it. The private bindData() picks the content view or the
 * empty view. viewPosition keeps the active tab, so a rebind restores it, and an EventBus event
 * can force the third tab.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.project.activity.ProjectAnalysisHistoryActivity
import com.dalrerel.cloudcoach.project.activity.ProjectDetailActivity
import com.dalrerel.cloudcoach.project.activity.ProjectDetailAiSuggestionActivity
import com.dalrerel.cloudcoach.project.activity.ProjectProcessEditActivity
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.project.view.ProjectReportView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectDetailViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.AnalyzeResultDialog
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ProjectAnalysisDetailFragment : BaseFragment(), ProjectReportView {

    /**
     * Last bean received; the click handlers pass it to the activities they launch, so it stays
     * null in those bundles until the first bindData.
     */
    internal var detailData: ProjectDetailBean? = null
    /**
     * Index of the tab last shown (0 basic, 1 org structure, 2 win index); the private bindData()
     * replays it so new data keeps the user on the same tab.
     */
    private var viewPosition = 0

    /**
     * Lazy, so each child is built once and reused across tab switches and rebinds, and it can
     * receive data before it is ever displayed.
     */
    private val projectAnalysisBaseDetailFragment by lazy { ProjectAnalysisBaseDetailFragment() }
    private val projectAnalysisOrgStructFragment by lazy { ProjectAnalysisOrgStructFragment() }
    private val projectAnalysisIndexFragment by lazy { ProjectAnalysisIndexFragment() }
    /**
     * The view model gets this fragment as its ProjectReportView, so the onReport* methods below
     * receive its callbacks.
     */
    private val detailViewModel: ProjectDetailViewModel by lazy { ProjectDetailViewModel(this) }

    override fun onReportStart() {
        LoadingDialog.getInstance(activity).show()
    }

    /**
     * A null message still shows, as the text "null", because of the string template.
     */
    override fun onReportFail(t: String?) {
        MaterialDialog.Builder(requireActivity())
            .title("生成失败").content("$t").positiveText("我知道了").build().show()
        LoadingDialog.getInstance().dismiss()
    }

    /**
     * Forwards the fresh bean to a ProjectDetailActivity host, rebinds this screen, and opens the
     * full-screen result dialog only when an analysis detail came back.
     */
    override fun onReportSuccess(data: ProjectDetailBean?, projectAnalysisDetailBean: ProjectAnalysisDetailBean?) {
        val activity = activity
        if (activity is ProjectDetailActivity) {
            activity.onLoadDetailSuccess(data)
        }
        bindData(data)
        if (projectAnalysisDetailBean != null) {
            AnalyzeResultDialog(requireActivity(), R.style.Dialog_Fullscreen, projectAnalysisDetailBean, false).show()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_analysis_detail_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<NormalTextView>(R.id.titleBar).text = "项目详情"
        // Registration is what lets OnAnalysisReplaceIndexFragment receive events.
        EventBus.getDefault().register(this)

        // The order the tabs are added in fixes positions 0, 1 and 2, which gotoPosition maps to
        // the three children.
        requireView().findViewById<TabLayout?>(R.id.tabs)
            ?.addTab(requireView().findViewById<TabLayout?>(R.id.tabs)!!.newTab().setText("基本"))
        requireView().findViewById<TabLayout?>(R.id.tabs)
            ?.addTab(requireView().findViewById<TabLayout?>(R.id.tabs)!!.newTab().setText("组织结构"))
        requireView().findViewById<TabLayout?>(R.id.tabs)
            ?.addTab(requireView().findViewById<TabLayout?>(R.id.tabs)!!.newTab().setText("赢单指数"))
        requireView().findViewById<TabLayout?>(R.id.tabs)
            ?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // A null tab yields a null position, which gotoPosition ignores.
                    gotoPosition(tab?.position)
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }
            })

        requireView().findViewById<Button>(R.id.doAnalysisButton).setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.PROJECT_DETAIL_BEAN, detailData)
            ActivityUtils.startActivity(bundle, ProjectProcessEditActivity::class.java, 0, 0)
        }

        val backButton = requireView().findViewById<ClickImageView?>(R.id.backButton)
        backButton?.visibility = View.VISIBLE
        backButton?.setOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        requireView().findViewById<NormalTextView>(R.id.rightButton)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<NormalTextView>(R.id.rightButton).text = "历史"
        requireView().findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.DATA_KEY, detailData)
            ActivityUtils.startActivity(bundle, ProjectAnalysisHistoryActivity::class.java, 0, 0)

        }

        requireView().findViewById<TextView>(R.id.aiTextView).setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.PROJECT_ID, detailData?.id)
            bundle.putSerializable(Constants.CLIENT_ID, detailData?.client_id)
            ActivityUtils.startActivity(
                bundle, ProjectDetailAiSuggestionActivity::class.java, 0, 0
            )
        }
        // Renders a bean that arrived before the view existed; it does nothing if none has
        // arrived.
        bindData()
    }

    fun bindData(detailData: ProjectDetailBean?) {
        this.detailData = detailData
        // Before the view is created there is nothing to draw into; initView renders the stored
        // bean later.
        if (!isCreated) return
        bindData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the screen becomes visible again, an editable project whose analysisCode is 2 gets
        // an offer to rerun its report. "Update" calls doRunReport, which leads back to
        // onReportStart and then onReportSuccess or onReportFail; the negative button only closes
        // the dialog.
        if (!hidden) {
            if (detailData?.canEdit() == true) {
                if (detailData?.analysisCode == 2) {
                    MaterialDialog.Builder(requireActivity()).title("提示")
                        .content("${detailData?.analysisMsg}，是否更新分析报告？").positiveText("更新报告")
                        .negativeText("看原来的").onPositive { dialog, which ->
                            detailViewModel.doRunReport(detailData?.id)
                        }.build().show()
                }
            }
        }
    }

    private fun bindData() {
        // With no bean, the layout is left as it is.
        if (detailData == null) return
        // A logic id of "0" means the project has no analysis yet
        if (detailData?.pro_anaylse_logic_id != "0") {
            requireView().findViewById<RelativeLayout>(R.id.contentView).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.emptyView).visibility = View.GONE

            requireView().findViewById<NormalTextView>(R.id.rightButton).visibility =
                View.VISIBLE
            projectAnalysisBaseDetailFragment.bindData(detailData)
            projectAnalysisIndexFragment.bindData(detailData)
            projectAnalysisOrgStructFragment.bindData(detailData)
            // Re-places the current child so the container shows it with the fresh data.
            gotoPosition(viewPosition)
        } else {
            requireView().findViewById<RelativeLayout>(R.id.contentView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.emptyView).visibility = View.VISIBLE

            requireView().findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE
            // With no analysis yet, only users allowed to edit see the button that starts one.
            if (detailData?.canEdit() == true) {
                requireView().findViewById<Button?>(R.id.doAnalysisButton)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<Button?>(R.id.doAnalysisButton)?.visibility = View.GONE
            }
        }
    }

    /**
     * A null position or one outside 0..2 does nothing and leaves viewPosition unchanged.
     */
    private fun gotoPosition(position: Int?) {
        when (position) {
            0 -> {
                viewPosition = 0
                replaceFragment(R.id.layFragment, projectAnalysisBaseDetailFragment)
            }

            1 -> {
                viewPosition = 1
                replaceFragment(R.id.layFragment, projectAnalysisOrgStructFragment)
            }

            2 -> {
                viewPosition = 2
                replaceFragment(R.id.layFragment, projectAnalysisIndexFragment)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnAnalysisReplaceIndexFragment(event: Event.OnAnalysisReplaceIndexFragment) {
        // setScrollPosition only moves the tab indicator and does not fire the selection listener,
        // so gotoPosition(2) has to swap the content itself.
        requireView().findViewById<TabLayout>(R.id.tabs).setScrollPosition(2, 0f, true)
        gotoPosition(2)
    }
}
