/*
 * Turns a list of workbench tool entries into tappable tiles, each with an icon and a caption, and
 * sends each tap to the matching screen. Binding picks the icon from a fixed table keyed by the
 * entry's key. "wApp" entries load a remote icon, custom entries (is_define "1") get a voucher
 * icon, and every other entry gets a default icon. maskingViewIsGone then sets the tile's opacity,
 * and the click handlers are attached. A tap starts an activity through ActivityUtils, opens a web
 * page after setting a token cookie, or, for "record", shows a permission notice before openRecord
 * posts a start-record event on EventBus.
 */
package com.dalrerel.cloudcoach.home.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.act.activity.ActListActivity
import com.dalrerel.cloudcoach.approval.activity.ApprovalListActivity
import com.dalrerel.cloudcoach.business.home.activity.HomeBusinessActivity
import com.dalrerel.cloudcoach.checkwork.activity.AskForLeaveListActivity
import com.dalrerel.cloudcoach.checkwork.activity.CheckWorkActivity
import com.dalrerel.cloudcoach.checkwork.activity.GoOutListActivity
import com.dalrerel.cloudcoach.client.activity.ClientAuditListActivity
import com.dalrerel.cloudcoach.client.activity.ClientListActivity
import com.dalrerel.cloudcoach.client.activity.ClientOpenListActivity
import com.dalrerel.cloudcoach.client.activity.ClientStatisticsChartActivity
import com.dalrerel.cloudcoach.clue.activity.ClueListActivity
import com.dalrerel.cloudcoach.clue.activity.ClueOpenListActivity
import com.dalrerel.cloudcoach.coach.activity.CoachListActivity
import com.dalrerel.cloudcoach.comm.activity.OrgStructActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.contact.activity.ContactListActivity
import com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity
import com.dalrerel.cloudcoach.home.activity.SmallClassActivity
import com.dalrerel.cloudcoach.home.activity.WAppActivity
import com.dalrerel.cloudcoach.home.model.WorkControlData
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.manager.SettingsCompat
import com.dalrerel.cloudcoach.performance.activity.PerformanceListActivity
import com.dalrerel.cloudcoach.person.activity.ProductInfoActivity
import com.dalrerel.cloudcoach.person.activity.ProductInfoOtherActivity
import com.dalrerel.cloudcoach.project.activity.ProjectCarryDownListActivity
import com.dalrerel.cloudcoach.project.activity.ProjectCheckListActivity
import com.dalrerel.cloudcoach.project.activity.ProjectCountHomeActivity
import com.dalrerel.cloudcoach.project.activity.ProjectListActivity
import com.dalrerel.cloudcoach.rechargecard.activity.RechargeCardListActivity
import com.dalrerel.cloudcoach.recommend.activity.RecommendHomeActivity
import com.dalrerel.cloudcoach.reimbursement.activity.ReimbursementListActivity
import com.dalrerel.cloudcoach.report.activity.ReportListActivity
import com.dalrerel.cloudcoach.res.activity.ResourceListActivity
import com.dalrerel.cloudcoach.schedule.activity.ScheduleListActivity
import com.dalrerel.cloudcoach.task.activity.TaskListActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.PermissionsUtils
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.utils.Utils
import com.dalrerel.cloudcoach.visit.activity.VisitListActivity
import com.dalrerel.cloudcoach.visit.activity.VisitStatisticsChartActivity
import com.dalrerel.cloudcoach.weekly.activity.WeekSummeryListActivity
import com.dalrerel.cloudcoach.weekly.activity.WeeklyListActivity
import com.dalrerel.cloudcoach.widget.ToastUtil

import org.greenrobot.eventbus.EventBus

/**
 * Declared open, as is maskingViewIsGone, so a subclass can keep the binding and click routing but
 * change how unavailable tools are dimmed.
 */
open class ToolAdapter(context: Context) : BaseAdapter<WorkControlData.BodyEntity.ListEntity>(context) {

    /**
     * The layout must contain views with the ids ivToolCover, captionView and maskingView. If one
     * is missing, the matching ViewHolder field is null and every ?. call on it is skipped.
     */
    override fun getLayoutId(): Int {
        return R.layout.ch_work_control_tool_item
    }

    /**
     * onBindViewHolder casts each holder to ViewHolder, so this must keep returning that type or
     * binding throws ClassCastException.
     */
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    /**
     * The three views are looked up once, when the holder is created, and reused on every rebind
     * of a recycled row.
     */
    inner class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var imageView: ImageView? = itemView?.findViewById(R.id.ivToolCover)
        var captionView: TextView? = itemView?.findViewById(R.id.captionView)
        /**
         * Visibility is never changed here. The view only receives a click listener that shows the
         * "coming soon" toast.
         */
        var maskingView: View? = itemView?.findViewById(R.id.maskingView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // If dataList is null, item is null. The icon when then reaches the else branch and gets
        // the default icon, the tile is dimmed to 0.5, and a tap shows the toast.
        val item = dataList?.get(position)
        val viewHolder = holder as ViewHolder
        viewHolder.captionView?.text = item?.name
        // Keys without a case fall to the else branch. For "wApp" the icon URL gets "?time=" plus
        // the current milliseconds, so the URL differs on every bind and a URL-keyed image cache
        // cannot return an older image. item!! cannot fail there because a matched key implies a
        // non-null item, but context!! throws if context is null.
        when (item?.key) {
            "record" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_record)
            "add_card" -> viewHolder.imageView?.setImageResource(R.mipmap.qf_add_card_img)
            "go_out" -> viewHolder.imageView?.setImageResource(R.mipmap.qf_add_go_out_img)
            "summery" -> viewHolder.imageView?.setImageResource(R.mipmap.qf_summery_img)
            "weekly" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_weekly)

            "client" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_client_new)
            "remedy_card" -> viewHolder.imageView?.setImageResource(R.mipmap.qf_remedy_card_img)
            "audit" -> viewHolder.imageView?.setImageResource(R.mipmap.qf_audit_img)
            "leave" -> viewHolder.imageView?.setImageResource(R.mipmap.qf_add_leave_img)
            "recommend" -> viewHolder.imageView?.setImageResource(R.mipmap.qf_recommend_img_new)
            "clues_circle" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_clues_circle)
            "compact" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_compact)
            "consult" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_consult)
            "visit_statistics" -> viewHolder.imageView?.setImageResource(R.mipmap.qf_visit_statistics_img)
            "performance" -> viewHolder.imageView?.setImageResource(R.mipmap.qf_performance_img)
            "client_statistics" -> viewHolder.imageView?.setImageResource(R.mipmap.qf_client_statistics_img)
            "client_audit" -> viewHolder.imageView?.setImageResource(R.mipmap.qf_client_audit_img)
            "task" -> viewHolder.imageView?.setImageResource(R.mipmap.qf_task_img_new)
            "cl" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_cl)
            "contact" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_contact_new)
            "activity" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_activity)
            "schedule" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_schedule)
            "invoice" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_invoice)
            "address_list" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_address_list)
            "jlsf" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_jlsf_new)
            "knowledge_base" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_knowledge_base)
            "file" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_file)
            "small_class" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_small_class)
            "statistics_analyze" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_statistics_analyze)
            "carry_down" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_carry_down)
            "project" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_project_new)
            "report" -> viewHolder.imageView?.setImageResource(R.mipmap.project_report_image)
            "client_pool" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_client_pool)
            "project_check" -> viewHolder.imageView?.setImageResource(R.mipmap.project_check_ico)
            "resource" -> viewHolder.imageView?.setImageResource(R.mipmap.project_resource_ico)
            "product_library" ->
                viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_product_library) // 产品库
            "businessflow" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_business)
            "clue" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_clue_new)
            "sweep_card" -> viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_sweep_card)
            "wApp" ->
                PhotoManager.setImage(context!!, viewHolder.imageView, item!!.icon+"?time="+System.currentTimeMillis())
            else -> if (item?.is_define == "1") {
                // is_define "1" marks a custom entry. The same check in the click handler sends
                // these entries to ReimbursementListActivity.
                viewHolder.imageView?.setImageResource(R.mipmap.qf_voucher_image)
            } else {
                viewHolder.imageView?.setImageResource(R.mipmap.ch_workbench_default)
            }
        }
        // Runs after the icon is set, so the opacity applies to whichever image the when chose.
        maskingViewIsGone(item, viewHolder)
        // Set on every bind, replacing the recycled holder's previous listener.
        viewHolder.maskingView?.setOnClickListener { ToastUtil.showShortToast("别急别急,很快上线~") }
        // The lambda captures the item from this bind. Rebinding replaces the listener, so a
        // recycled row never opens the entry it showed before.
        viewHolder.itemView.setOnClickListener {
            when (item?.key) {
                "record" -> {
                    // The cast throws ClassCastException if the adapter was built with a
                    // non-Activity context. openRecord checks for that case and returns quietly
                    // instead.
                    val activity = context as Activity
                    // Only the positive button continues to openRecord. Cancelling, or dismissing
                    // the dialog, records nothing.
                    MaterialDialog.Builder(activity)
                        .title("使用录音权限和存储权限说明")
                        .content("当您使用录音功能时，我们需要获取录音权限和存储权限以正常录制您的声音来存储。")
                        .positiveText("确定")
                        .onPositive { _, _ -> openRecord() }
                        .negativeText("取消").show()
                }
                // 客户
                "client_statistics" -> ActivityUtils.startActivity(ClientStatisticsChartActivity::class.java, 0, 0)
                "client_audit" -> ActivityUtils.startActivity(ClientAuditListActivity::class.java, 0, 0)
                "client" -> ActivityUtils.startActivity(ClientListActivity::class.java, 0, 0)
                "client_pool" -> ActivityUtils.startActivity(ClientOpenListActivity::class.java, 0, 0)
                // 线索系列
                "clue" -> ActivityUtils.startActivity(ClueListActivity::class.java, 0, 0)
                "clues_circle" -> ActivityUtils.startActivity(ClueOpenListActivity::class.java, 0, 0)
                "cl" -> ActivityUtils.startActivity(VisitListActivity::class.java, 0, 0)
                "add_card" -> ActivityUtils.startActivity(CheckWorkActivity::class.java, 0, 0)
                "go_out" -> ActivityUtils.startActivity(GoOutListActivity::class.java, 0, 0)
                "audit" -> ActivityUtils.startActivity(ApprovalListActivity::class.java, 0, 0)
                "leave" -> ActivityUtils.startActivity(AskForLeaveListActivity::class.java, 0, 0)
                "task" -> ActivityUtils.startActivity(TaskListActivity::class.java, 0, 0)
                "activity" -> ActivityUtils.startActivity(ActListActivity::class.java, 0, 0)
                "schedule" -> ActivityUtils.startActivity(ScheduleListActivity::class.java, 0, 0)
                "businessflow" -> ActivityUtils.startActivity(HomeBusinessActivity::class.java, 0, 0)
                "jlsf" -> {
                    // Passes the IS_MANGER_JLSP flag as "1" so CommAddFollowupActivity receives it
                    // in its extras.
                    val bundle = Bundle()
                    bundle.putString(Constants.IS_MANGER_JLSP, "1")
                    ActivityUtils.startActivity(bundle, CommAddFollowupActivity::class.java, 0, 0)
                }
                "contact" -> ActivityUtils.startActivity(ContactListActivity::class.java, 0, 0)
                "weekly" -> ActivityUtils.startActivity(WeeklyListActivity::class.java, 0, 0)
                "statistics_analyze" -> ActivityUtils.startActivity(ProjectCountHomeActivity::class.java, 0, 0)
                "product_library" ->                     // 产品库
                    if (isRoot == "1") {
                        // isRoot is read when the tile is tapped. Exactly "1" opens
                        // ProductInfoActivity; null or any other value opens
                        // ProductInfoOtherActivity.
                        ActivityUtils.startActivity(ProductInfoActivity::class.java, 0, 0)
                    } else {
                        ActivityUtils.startActivity(ProductInfoOtherActivity::class.java, 0, 0)
                    }
                "visit_statistics" -> ActivityUtils.startActivity(VisitStatisticsChartActivity::class.java, 0, 0)
                "report" -> ActivityUtils.startActivity(ReportListActivity::class.java, 0, 0)
                "summery" -> ActivityUtils.startActivity(Bundle(), WeekSummeryListActivity::class.java, 0, 0)
                "consult" -> ActivityUtils.startActivity(CoachListActivity::class.java, 0, 0)
                "project" -> ActivityUtils.startActivity(ProjectListActivity::class.java, 0, 0)
                "resource" -> ActivityUtils.startActivity(ResourceListActivity::class.java, 0, 0)
                "project_check" -> ActivityUtils.startActivity(ProjectCheckListActivity::class.java, 0, 0)
                "recommend" -> ActivityUtils.startActivity(RecommendHomeActivity::class.java, 0, 0)
                "performance" -> ActivityUtils.startActivity(PerformanceListActivity::class.java, 0, 0)
                "small_class" -> ActivityUtils.startActivity(SmallClassActivity::class.java)
                "remedy_card" -> ActivityUtils.startActivity(RechargeCardListActivity::class.java, 0, 0)
                "carry_down" -> ActivityUtils.startActivity(ProjectCarryDownListActivity::class.java)
                "address_list" -> ActivityUtils.startActivity(OrgStructActivity::class.java, 0, 0)
                "wApp" -> {
                    // url comes from the entry itself, so each web tool opens its own address
                    // inside WAppActivity.
                    val url = item!!.url
                    // The cookie "xslp_sso_token=<access token>; path=/" is written for this URL
                    // before the activity starts, so the page can read the stored access token
                    // when it loads.
                    Utils.synCookies(context, url, "xslp_sso_token=" + Preference.getInstance(context).accessToken + "; path=/")
                    // The URL is passed under the plain key "url", not a Constants key, so
                    // WAppActivity must read that exact string.
                    val bundle1 = Bundle()
                    bundle1.putString("url", url)
                    ActivityUtils.startActivity(bundle1, WAppActivity::class.java, 0, 0)
                }
                else -> if (item?.is_define == "1") {
                    // A custom entry passes its key as FORM_KEY and its name as SEND_NAME, so one
                    // list screen can serve many custom forms.
                    val bundle12 = Bundle()
                    bundle12.putString(Constants.FORM_KEY, item?.key)
                    bundle12.putString(Constants.SEND_NAME, item?.name)
                    ActivityUtils.startActivity(bundle12, ReimbursementListActivity::class.java, 0, 0)
                } else {
                    // Reached by any key without a case above that is not custom. For example,
                    // "compact" or "invoice" get an icon at bind time but show this toast when
                    // tapped.
                    ToastUtil.showShortToast("别急别急,很快上线~")
                }
            }
        }
    }

    /**
     * Only the alpha of the image and caption is set. For example, exists 0 gives 1f, while exists
     * 1, any other value, or a null item gives 0.5f. The masking view itself is left untouched.
     */
    open fun maskingViewIsGone(item: WorkControlData.BodyEntity.ListEntity?, viewHolder: ViewHolder) {
        if (item != null && item!!.exists == 0) {
            viewHolder.imageView?.alpha = 1f
            viewHolder.captionView?.alpha = 1f
        } else {
            viewHolder.imageView?.alpha = 0.5f
            viewHolder.captionView?.alpha = 0.5f
        }
    }

    /**
     * A non-Activity context ends here without a dialog or an event, because the dialogs below
     * need an Activity.
     */
    private fun openRecord() { //判断悬浮框权限
        if (context !is Activity) {
            return
        }
        val activity = context as Activity
        // When SettingsCompat reports that overlay drawing is not allowed, the user is sent to
        // settings and the method returns without posting. The user must tap the record tile again
        // after granting the permission.
        if (!SettingsCompat.canDrawOverlays(activity)) {
            MaterialDialog.Builder(activity).title("提示").content("请允许显示悬浮框,否则无法录音")
                .positiveText("去开启").onPositive { dialog, which ->
                    dialog.dismiss()
                    PermissionsUtils.openSetting(activity)
                }.build().show()
            return
        }
        // Reached only with an Activity context and overlay permission. The recording starts
        // wherever a subscriber to Event.OnStartRecord is registered on the default EventBus.
        EventBus.getDefault().post(Event.OnStartRecord())
    }

    /**
     * Defaults to null, which routes product_library taps to ProductInfoOtherActivity. It is read
     * at tap time, so changing it needs no rebind.
     */
    var isRoot: String? = null
}
