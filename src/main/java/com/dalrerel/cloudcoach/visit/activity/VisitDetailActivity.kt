/*
 * Shows one visit's details and the actions allowed on it. The visit id comes from the launching
 * intent, either a URI query parameter or an extras string. VisitDetailViewModel loads the visit
 * by that id and reports back through this activity's RefreshItemView and DelView callbacks. A
 * successful load updates the status view and comment count and passes the same entity to six
 * stacked fragments. The overflow menu offers only the items that the loaded entity's auth flags
 * and status permit, and most items open another screen keyed by the visit id.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.widget.DragFloatActionButton
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.visit.fragment.VisitActionViewFragment
import com.dalrerel.cloudcoach.visit.fragment.VisitAdvantageViewFragment
import com.dalrerel.cloudcoach.visit.fragment.VisitBaseDetailFragment
import com.dalrerel.cloudcoach.visit.fragment.VisitExpectViewFragment
import com.dalrerel.cloudcoach.visit.fragment.VisitReasonViewFragment
import com.dalrerel.cloudcoach.visit.fragment.VisitUnknownViewFragment
import com.dalrerel.cloudcoach.visit.model.VisitDetailEntity
import com.dalrerel.cloudcoach.visit.viewmodel.SendEmailViewModel
import com.dalrerel.cloudcoach.visit.viewmodel.VisitDetailViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog

/**
 * The activity is the view model's callback target, so load results arrive in refreshComplete or
 * refreshFail, and delete results arrive in onDelSuccess or onDelFail.
 */
class VisitDetailActivity : BaseActivity(), RefreshItemView<VisitDetailEntity>, DelView,
    View.OnClickListener {

    /**
     * Holds the last loaded entity and stays null until the first successful load; showMenu reads
     * its auth flags and status.
     */
    private var detailData: VisitDetailEntity? = null
    /**
     * Set by getData before any load; it is the key for loading, deleting, reopening and every
     * screen opened from here.
     */
    private var visitId = ""
    private val visitBaseDetailFragment by lazy {
        VisitBaseDetailFragment()
    }

    private val visitExpectViewFragment by lazy {
        VisitExpectViewFragment()
    }
    private val visitActionViewFragment by lazy {
        VisitActionViewFragment()
    }
    private val visitReasonViewFragment by lazy {
        VisitReasonViewFragment()
    }

    private val visitUnknownViewFragment by lazy {
        VisitUnknownViewFragment()
    }

    private val visitAdvantageViewFragment by lazy {
        VisitAdvantageViewFragment()
    }

    /**
     * The view model receives this activity as its callback view, so it must not be used before
     * the activity exists; lazy defers construction until first use.
     */
    private val visitDetailViewModel: VisitDetailViewModel by lazy {
        VisitDetailViewModel(this)
    }

    /**
     * A successful delete closes the screen, because there is nothing left to show.
     */
    override fun onDelSuccess(key: Any?) {
        finish()
    }

    /**
     * Shows the failure text from the view model in a common dialog and keeps the screen open.
     */
    override fun onDelFail(key: String?) {
        AppManager.showCommDialogMessage(this, key)
    }

    /**
     * If data is null, every fragment still receives null, and string concatenation puts the text
     * "null" inside the comment count's parentheses.
     */
    override fun refreshComplete(data: VisitDetailEntity?) {
        findViewById<StatusView>(R.id.statusView).onSuccess()

        detailData = data

        findViewById<NormalTextView>(R.id.commentCount).text =
            "\u8bc4\u8bba\u6570(" + data?.comment_count + ")"

        visitBaseDetailFragment.bindDetail(data)
        visitExpectViewFragment.bindDetail(data)
        visitActionViewFragment.bindDetail(data)
        visitReasonViewFragment.bindDetail(data)
        visitUnknownViewFragment.bindDetail(data)
        visitAdvantageViewFragment.bindDetail(data)

        // The project button only becomes visible here and is never hidden again. The click reads
        // detailData when tapped, so it always uses the most recently loaded project id.
        if(!detailData?.project_id.isNullOrEmpty()){
            findViewById<DragFloatActionButton>(R.id.gotoProjectButton).visibility = View.VISIBLE
            findViewById<DragFloatActionButton>(R.id.gotoProjectButton).setOnClickListener {
                AppManager.gotoProjectDetail(detailData?.project_id)
            }
        }

    }

    override fun refreshFail(key: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(this, key)
    }

    /**
     * Reloads every time the screen comes back, for example after completing the visit or adding a
     * comment. This reload skips startLoad, so the status view does not switch to its loading
     * state.
     */
    override fun onResume() {
        super.onResume()

        visitDetailViewModel.loadData(visitId)
    }

    /**
     * URI data takes precedence over extras. If the URI lacks an "id" parameter, calling toString
     * on the null result stores the text "null". With no URI and no extras, visitId keeps its
     * previous value.
     */
    private fun getData(intent: Intent) {
        val bundle = intent.extras

        if (null != intent.data) {
            val uri = intent.data
            visitId = uri?.getQueryParameter("id").toString()
        } else if (null != bundle) {
            visitId = bundle.getString(Constants.ID, "")
        }
    }

    /**
     * Takes the new intent's id and reloads in place, for when this activity is reused instead of
     * recreated.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        getData(intent)

        startLoad()
    }

    /**
     * Puts the status view into its loading state before the request; the callbacks later switch
     * it to success or failure.
     */
    override fun startLoad() {

        findViewById<StatusView>(R.id.statusView).onLoad()

        visitDetailViewModel.loadData(visitId)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.menu -> {
                showMenu()
            }
            R.id.backButton -> {
                finish()
            }
            R.id.commentCount -> {
                val bundle = Bundle()
                bundle.putString(Constants.VISIT_ID, visitId)
                ActivityUtils.startActivity(bundle,CommentListActivity::class.java,0,0)
            }
            R.id.writeComment -> {
                showCommentDialog()
            }
        }
    }

    private fun showCommentDialog() {

        val bundle = Bundle()
        bundle.putString(Constants.VISIT_ID, visitId)
        ActivityUtils.startActivity(bundle, CommentAddActivity::class.java)
    }

    /**
     * Builds a fresh menu on each tap, so it reflects the latest detailData. Every condition uses
     * safe calls, so before the first load only the view item appears. For example, with
     * auth.yuyue 1 and status 0, the first item is added; with status 1, it is not.
     */
    private fun showMenu() {
        val menuDialog = MenuDialog(this)
        // The infix "and" evaluates both sides without short-circuiting; a null status compares as
        // not equal to 1.
        if ((detailData?.auth?.yuyue == 1) and (detailData?.status != 1)) {
            menuDialog.addMenu(R.mipmap.menu_appointment, "预约　　", object : MenuDialog.MenuCommand {
                override fun onClick() {
                    //发送邮件界面
                    val bundle = Bundle()
                    bundle.putString(Constants.ID, visitId)
                    bundle.putString("sendType", SendEmailViewModel.TYPE_RESERVATION)
                    ActivityUtils.startActivity(bundle,ShareActivity::class.java,0,0)

                }

            })
        }
        // This item is added unconditionally, whatever the auth flags are.
        menuDialog.addMenu(R.mipmap.menu_visit_ico, "查看　　", object : MenuDialog.MenuCommand {
            override fun onClick() {
                val bundle = Bundle()
                bundle.putString(Constants.ID, visitId)
                ActivityUtils.startActivity(bundle,VisitProcessActivity::class.java,0,0)
            }

        })

        if ((detailData?.auth?.complete == 1) and (detailData?.status != 1)) {
            menuDialog.addMenu(R.mipmap.menu_complete_ico, "完成　　", object  : MenuDialog.MenuCommand {
                override fun onClick() {
                    val bundle = Bundle()
                    bundle.putString(Constants.ID, visitId)
                    ActivityUtils.startActivity(bundle,VisitCompleteActivity::class.java,0,0)
                }
            })
        }
        if (detailData?.auth?.del == 1) {
            menuDialog.addMenu(R.mipmap.menu_del_ico, "删除　　", object  : MenuDialog.MenuCommand {
                override fun onClick() {
                    // The result arrives through onDelSuccess or onDelFail.
                    visitDetailViewModel.deleteVisit(visitId)
                }
            })
        }

        // Reopen appears only when status is 1, the opposite of the status condition on the first
        // and complete items.
        if ((detailData?.auth?.reopen == 1) and (detailData?.status == 1)) {
            menuDialog.addMenu(R.mipmap.menu_reopen_ico, "重新打开", object  : MenuDialog.MenuCommand {
                override fun onClick() {
                    visitDetailViewModel.reopenVisit(visitId)
                }
            })
        }

        if (detailData?.auth?.sendsum == 1) {
            menuDialog.addMenu(R.mipmap.menu_email_ico, "发送总结", object  : MenuDialog.MenuCommand {
                override fun onClick() {
                    //发送邮件界面
                    val bundle = Bundle()
                    bundle.putString(Constants.ID, visitId)
                    bundle.putString("sendType", SendEmailViewModel.TYPE_SUMMARY)
                    val intent = Intent()
                    intent.setClass(this@VisitDetailActivity, ShareActivity::class.java)
                    intent.putExtras(bundle)
                    // This item alone starts its screen for a result, using the
                    // REQUEST_VISITCOMPLETE request code.
                    startActivityForResult(intent, Constants.REQUEST_VISITCOMPLETE)
                }
            })
        }
        if (detailData?.auth?.readyreport == 1) {
            menuDialog.addMenu(R.mipmap.visit_ready_report_ico, "准备报告", object  : MenuDialog.MenuCommand {
                override fun onClick() {
                    gotoReadyReport(visitId)
                }
            })
        }
        // The summary report needs both the sumreport flag and status 1, whereas the ready report
        // depends only on its flag.
        if ((detailData?.auth?.sumreport == 1) and (detailData?.status == 1)) {
            menuDialog.addMenu(R.mipmap.visit_complete_report_ico, "总结报告", object  : MenuDialog.MenuCommand {
                override fun onClick() {
                    gotoCompleteReport(visitId)
                }
            })
        }

        menuDialog.showAsDrop(findViewById(R.id.menu))
    }

    /**
     * The TAG extra selects which report VisitReportActivity shows: 0 here, and 1 in
     * gotoCompleteReport.
     */
    private fun gotoReadyReport(visitId: String) {
        val bundle = Bundle()
        bundle.putString(Constants.ID, visitId)
        bundle.putInt(Constants.TAG, 0)
        ActivityUtils.startActivity(bundle,VisitReportActivity::class.java,0,0)
    }

    private fun gotoCompleteReport(visitId: String) {
        val bundle = Bundle()
        bundle.putString(Constants.ID, visitId)
        bundle.putInt(Constants.TAG, 1)
        ActivityUtils.startActivity(bundle,VisitReportActivity::class.java,0,0)
    }

    /**
     * Wires the click listeners, reads the visit id, sets up the fragments and then starts the
     * first load; getData must run before startLoad so that the request uses the intended id.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NormalTextView>(R.id.titleBar).text = "拜访准备"
        findViewById<ClickImageView>(R.id.menu).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.GONE
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE

        findViewById<ClickImageView>(R.id.backButton).setOnClickListener(this)
        findViewById<ClickImageView>(R.id.menu).setOnClickListener(this)
        findViewById<NormalTextView>(R.id.commentCount).setOnClickListener(this)
        findViewById<NormalTextView>(R.id.writeComment).setOnClickListener(this)

        val intent = intent
        getData(intent)

        // All six fragments go into the same container in this order, and all six are then shown,
        // so they appear together rather than as tabs.
        addFragment(R.id.container, visitBaseDetailFragment, "visitBaseDetailFragment")
        addFragment(R.id.container, visitExpectViewFragment, "visitExpectViewFragment")
        addFragment(R.id.container, visitActionViewFragment, "visitActionViewFragment")
        addFragment(R.id.container, visitReasonViewFragment, "visitReasonViewFragment")
        addFragment(R.id.container, visitUnknownViewFragment, "visitUnknownViewFragment")
        addFragment(R.id.container, visitAdvantageViewFragment, "visitAdvantageViewFragment")

        normalShowFragment(visitBaseDetailFragment)
        normalShowFragment(visitExpectViewFragment)
        normalShowFragment(visitActionViewFragment)
        normalShowFragment(visitReasonViewFragment)
        normalShowFragment(visitUnknownViewFragment)
        normalShowFragment(visitAdvantageViewFragment)

        // The AI entry point is visible only when the stored preference equals 1; any other value
        // hides it.
        if(Preference.getInstance(this).canUseAi == 1){
            findViewById<TextView>(R.id.gotoAiButton).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.gotoAiButton).visibility = View.GONE
        }

        findViewById<TextView>(R.id.gotoAiButton).setOnClickListener{
            val bundle = Bundle()
            bundle.putString(Constants.VISIT_ID, visitId)
            ActivityUtils.startActivity(bundle,VisitAiSuggestionActivity::class.java,0,0)
        }

        startLoad()
    }

    override fun getLayoutId(): Int {
        return R.layout.visit_detail_layout
    }
}
