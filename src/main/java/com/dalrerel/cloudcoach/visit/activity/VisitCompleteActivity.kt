/*
 * Shows one visit's summary and effect-evaluation screens as two tabs, in either editable or
 * read-only form. initView reads the visit id from the intent, wires the toolbar and tabs,
 * registers completion listeners on the edit fragments, and then asks VisitCompleteViewModel to
 * load the visit. refreshComplete picks the fragment pair from the loaded status, where 1 means
 * read-only, adds the pair and shows the summary. Finishing the summary moves to the evaluation
 * tab. Finishing the evaluation loads analysis data, and loadComplete either opens
 * VisitAnalysisActivity or just closes this screen.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.fragment.VisitEvaluateEditFragment
import com.dalrerel.cloudcoach.visit.fragment.VisitEvaluateViewFragment
import com.dalrerel.cloudcoach.visit.fragment.VisitSummaryEditFragment
import com.dalrerel.cloudcoach.visit.fragment.VisitSummaryViewFragment
import com.dalrerel.cloudcoach.visit.inteface.VisitCompleteListener
import com.dalrerel.cloudcoach.visit.model.Mode
import com.dalrerel.cloudcoach.visit.model.VisitAnalysisEntity
import com.dalrerel.cloudcoach.visit.model.VisitCompleteEntity
import com.dalrerel.cloudcoach.visit.viewmodel.ReasonViewModel
import com.dalrerel.cloudcoach.visit.viewmodel.SendEmailViewModel
import com.dalrerel.cloudcoach.visit.viewmodel.VisitAnalysisViewModel
import com.dalrerel.cloudcoach.visit.viewmodel.VisitCompleteViewModel
import com.dalrerel.cloudcoach.visit.viewmodel.VisitDetailViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog

/* 总结评估 */
class VisitCompleteActivity : BaseActivity(), RefreshItemView<VisitCompleteEntity>, View.OnClickListener,
    LoadItemView<VisitAnalysisEntity> {
    /**
     * Built with this activity, which implements the RefreshItemView callbacks that receive the
     * visit load result in refreshComplete or refreshFail.
     */
    private val visitCompleteViewModel by lazy { VisitCompleteViewModel(this) }

    /**
     * Holds the last loaded entity and is null until refreshComplete runs. showMenu reads
     * auth.yuyue and status from it, so a menu opened before loading finishes shows only the
     * ready-report item.
     */
    private var visitCompleteEntity: VisitCompleteEntity? = null

    private var reasonViewModel: ReasonViewModel? = null

    /**
     * getData fills this from the intent. It stays "" when there are no extras, and becomes null
     * when the extras lack the ID key. Fragments get it through ?: "", so null reaches them as "".
     */
    var visitId: String? = ""

    private var sendEmailViewModel: SendEmailViewModel? = null

    private var visitDetailViewModel: VisitDetailViewModel? = null

    /**
     * Only one pair of these four fragments is added per load: the edit pair or the view pair,
     * chosen by status in refreshComplete.
     */
    private val visitSummaryFragment by lazy { VisitSummaryEditFragment() }
    private val effectEvaluateEditFragment by lazy { VisitEvaluateEditFragment() }
    private val visitSummaryViewFragment by lazy { VisitSummaryViewFragment() }
    private val effectEvaluateViewFragment by lazy { VisitEvaluateViewFragment() }
    private var mode: Mode = Mode.EDIT

    /**
     * These point to whichever pair refreshComplete chose. Until then they are null, so showIndex
     * passes null to showFragment.
     */
    private var summaryFragment: VisitSummaryEditFragment? = null
    private var evaluateFragment: VisitEvaluateEditFragment? = null //效果评估

    /**
     * Only the evaluation-complete listener uses this; its result comes back through loadComplete
     * or loadFail.
     */
    private val visitAnalysisViewModel by lazy { VisitAnalysisViewModel(this) }

    /**
     * Non-empty contact_info opens the analysis page with this visit id and then finishes. A null
     * entity, or null or empty contact_info, just finishes, so the screen closes on every success.
     */
    override fun loadComplete(t: VisitAnalysisEntity?) {
        if (t?.contact_info?.isNullOrEmpty() == false) {//有联系人信息时跳到分析页面
            val bundle = Bundle()
            bundle.putString(Constants.ID, visitId)
            ActivityUtils.startActivity(bundle, VisitAnalysisActivity::class.java, 0, 0)
            finish()
        } else {
            finish()
        }

    }

    /**
     * On failure the screen stays open and only the message is shown.
     */
    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    override fun refreshComplete(t: VisitCompleteEntity?) {
        visitCompleteEntity = t
        findViewById<StatusView>(R.id.statusView).onSuccess()

        // Both summary fragments get the data, whichever one ends up displayed.
        visitSummaryFragment.bindData(t)
        visitSummaryViewFragment.bindData(t)
        // Only status 1 selects the read-only pair. Any other value, including a null entity where
        // t?.status is null, selects the edit pair.
        if (t?.status != 1) {
            addFragment(R.id.container, visitSummaryFragment, "visitSummaryFragment")
            addFragment(R.id.container, effectEvaluateEditFragment, "effectEvaluateEditFragment")
            summaryFragment = visitSummaryFragment
            evaluateFragment = effectEvaluateEditFragment
        } else {
            addFragment(R.id.container, visitSummaryViewFragment, "visitSummaryViewFragment")
            addFragment(R.id.container, effectEvaluateViewFragment, "effectEvaluateViewFragment")
            summaryFragment = visitSummaryViewFragment
            evaluateFragment = effectEvaluateViewFragment
        }
        // The read-only pair is not given the id in initFragment, so the id is applied again here
        // to whichever pair was chosen.
        summaryFragment?.visitId = visitId ?: ""
        evaluateFragment?.visitId = visitId ?: ""

        showIndex(0)
    }

    override fun refreshFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<StatusView>(R.id.statusView).bindView(this)
        visitDetailViewModel = VisitDetailViewModel(this)
        reasonViewModel = ReasonViewModel(this)

        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener(this)


        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener(this)

        findViewById<ClickImageView>(R.id.menu).setOnClickListener(this)
        findViewById<ClickImageView>(R.id.menu)?.visibility = View.VISIBLE

        findViewById<NormalTextView>(R.id.rightButton)?.visibility = View.GONE

        findViewById<NormalTextView>(R.id.rightButton)?.visibility = View.INVISIBLE
        findViewById<NormalTextView>(R.id.rightButton)?.setCompoundDrawables(null, null, null, null)

        // Must run before initFragment and startLoad, since both read visitId.
        getData()
        findViewById<TabLayout>(R.id.tab)?.visibility = View.VISIBLE
        // Adds one tab per string in the array, and a tab's position goes straight to showIndex.
        // Position 0 is the summary; every other position is the evaluation.
        val arrays: Array<String> = resources.getStringArray(R.array.visit_summary_assess)
        for (str in arrays) {
            // The !! throws if the layout has no tab view, so this layout must contain R.id.tab.
            findViewById<TabLayout>(R.id.tab)?.addTab(findViewById<TabLayout>(R.id.tab)?.newTab()?.setText(str)!!)
        }
        findViewById<TabLayout>(R.id.tab)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showIndex(tab.position)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })
        // Listeners go only on the edit fragments, because the read-only fragments have nothing to
        // complete.
        initFragment()
        findViewById<NormalTextView>(R.id.titleBar)?.text = "总结评估"

        // Loading starts last, after the id, tabs and listeners are in place.
        startLoad()
    }

    override fun getLayoutId(): Int {
        return R.layout.visit_complete_layout
    }


    override fun startLoad() {
        // Puts the status view into its loading state; the result arrives later in refreshComplete
        // or refreshFail.
        findViewById<StatusView>(R.id.statusView).onLoad()
        visitCompleteViewModel.loadData(visitId)
    }


    /*
    * 弹出菜单
    * */
    private fun showMenu() {
        // The menu is rebuilt from the current entity on every tap, so its items follow the latest
        // load.
        val menu = MenuDialog(this)
        // When the reservation right equals 1, an item opens ShareActivity with this visit id and
        // the reservation send type.
        if (visitCompleteEntity?.auth?.yuyue ==1){
            menu.addMenu(R.mipmap.menu_appointment, "预约　　", MenuDialog.MenuCommand {//预约
                val bundle = Bundle()
                bundle.putString(Constants.ID, visitId)
                bundle.putString("sendType", SendEmailViewModel.TYPE_RESERVATION)
                ActivityUtils.startActivity(bundle, ShareActivity::class.java, 0, 0)
            })
        }
        //准备、总结报告
        menu.addMenu(R.mipmap.visit_ready_report_ico, "准备报告", MenuDialog.MenuCommand {//准备报告
            gotoReadyReport(visitId)
        })
        if (visitCompleteEntity?.status == 1) {//是否总结,完成的拜访才有总结报告
            menu.addMenu(R.mipmap.visit_complete_report_ico, "总结报告", MenuDialog.MenuCommand {//总结报告
                gotoCompleteReport(visitId)
            })
        }
        menu.showAsDrop(findViewById<ClickImageView>(R.id.menu))
    }

    /**
     * Both report helpers open VisitReportActivity with the visit id, and the TAG value picks the
     * report: 0 is the ready report here, 1 is the summary report.
     */
    private fun gotoReadyReport(visitId: String?) {
        val bundle = Bundle()
        bundle.putString(Constants.ID, visitId)
        // This differs from gotoCompleteReport only in the TAG value.
        bundle.putInt(Constants.TAG, 0)
        ActivityUtils.startActivity(bundle, VisitReportActivity::class.java, 0, 0)
    }

    private fun gotoCompleteReport(visitId: String?) {
        val bundle = Bundle()
        bundle.putString(Constants.ID, visitId)
        bundle.putInt(Constants.TAG, 1)
        ActivityUtils.startActivity(bundle, VisitReportActivity::class.java, 0, 0)
    }

    private fun initFragment() {
        // Only the edit fragments get the id here; refreshComplete sets it on the chosen pair
        // later.
        visitSummaryFragment.visitId = visitId ?: ""
        effectEvaluateEditFragment.visitId = visitId ?: ""

        visitSummaryFragment.setVisitCompleteListener(object : VisitCompleteListener {
            override fun onComplete(nextStep: String?) {
                // Selecting the second tab fires onTabSelected, which calls showIndex(1) and
                // displays the evaluation fragment.
                findViewById<TabLayout>(R.id.tab)?.getTabAt(1)?.select()
            }
        })

        effectEvaluateEditFragment.setVisitCompleteListener(object : VisitCompleteListener {
            override fun onComplete(nextStep: String?) {
                // Loads the analysis data, and loadComplete then decides whether to open the
                // analysis page before closing.
                visitAnalysisViewModel.loadData(visitId)
            }
        })
    }

    /*
    * 切换fragment
    * @param index 0:总结拜访  其他:效果评估
    * */
    private fun showIndex(index: Int) {
        // Index 0 shows the summary fragment; any other index, including out-of-range values,
        // shows the evaluation fragment.
        if (index == 0) {
            showFragment(summaryFragment)
        } else {
            showFragment(evaluateFragment)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backButton -> {
                onBackPressed()
            }
            R.id.rightButton -> {
                // The email view model is created on the first tap and reused on later taps.
                if (sendEmailViewModel == null) {
                    sendEmailViewModel = SendEmailViewModel(this)
                }
                sendEmailViewModel?.startEmailConfig()
            }
            R.id.menu -> {
                showMenu()
            }
        }
    }


    fun haveActionPlan(visitId: String?): Long {
        return 0L
    }

    private fun getData() {
        intent.apply {
            // The id is read only when extras exist. getStringExtra returns null when the ID key
            // is absent.
            if (extras != null) {
                visitId = getStringExtra(Constants.ID)
            }
        }
    }
}
