/*
 * Shows the report list for one visit and lets the user generate, delete, open or share a report.
 * initView reads the visit id and tag from the intent, wires the list, refresh layout and buttons,
 * then calls startLoad. Results come back through the overridden load, refresh, create and delete
 * callbacks, which update the adapter's dataList and the status view. A tag of 0 selects
 * preparation-report mode, and any other value selects summary mode. The tag drives the titles,
 * the mark sent to VisitReportViewModel, the type of report generated and the share text.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import com.dalrerel.cloudcoach.utils.FileUtils
import com.dalrerel.cloudcoach.visit.model.VisitReportEntity
import com.dalrerel.cloudcoach.visit.view.ReportView
import com.dalrerel.cloudcoach.visit.viewmodel.VisitReportViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener

/**
 * @description: 拜访报告页
 */
class VisitReportActivity : BaseActivity(), RefreshListView<VisitReportEntity>, LoadListView<VisitReportEntity>, View.OnClickListener,
    ReportView, DelView {

    /**
     * Lazy, and an inner class, so the first access after construction can reach the view model
     * and the share helpers; every callback below edits its dataList in place.
     */
    val adapter: Adapter by lazy { Adapter(this) }
    private var visitId: String? = null
    /**
     * Built on first use in startLoad or a listener, with this activity as its callback target.
     */
    private val visitReportViewModel by lazy { VisitReportViewModel(this) }
    var manager: LinearLayoutManager? = null
    /**
     * Holds 0 for preparation mode. It becomes null when the intent has no extras, and null then
     * takes the summary branch wherever the code tests tag == 0.
     */
    private var tag: Int? = 0

    /**
     * Used both as the view model's mark and as the type passed to doReport: 1 is preparation, 2
     * is summary, 3 is summary with preparation info included.
     */
    companion object {
        const val READ_REPORT = 1
        const val SUMMARY_REPORT = 2
        const val READ_AND_SUMMARY_REPORT = 3
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_visit_report
    }

    /**
     * Order matters: manager must exist before it is set on the list, and tag must be read before
     * the private initView and startLoad, which both branch on it.
     */
    override fun initView(savedInstanceState: Bundle?) {
        this.manager = LinearLayoutManager(this)
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        // Gives "" when the extra is missing, but null when the intent carries no extras at all.
        visitId = intent.extras?.getString(Constants.ID, "")
        tag = intent.extras?.getInt(Constants.TAG, 0)
        findViewById<StatusView>(R.id.statusView).bindView(this)
        findViewById<RecyclerView>(R.id.listView).layoutManager = manager
        findViewById<RecyclerView>(R.id.listView).adapter = adapter
        // Calls the private no-argument overload, not this override.
        initView()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            visitReportViewModel.refresh()
        }
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener(this)
        findViewById<Button>(R.id.okButton).setOnClickListener(this)
        startLoad()
    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        visitReportViewModel.visitId = visitId
        // Only tag 0 loads preparation reports (mark 1); every other tag, null included, loads
        // summaries (mark 2).
        if (tag == 0) {
            visitReportViewModel.mark = READ_REPORT
        } else {
            visitReportViewModel.mark = SUMMARY_REPORT
        }
        visitReportViewModel.loadData()
    }

    private fun initView() {
        findViewById<NormalTextView>(R.id.titleBar)?.text = "生成准备报告"
        findViewById<NormalTextView>(R.id.rightButton)?.visibility = View.INVISIBLE
        // Retry calls refresh rather than startLoad, reusing the visitId and mark set on the view
        // model by the first load.
        findViewById<Button>(R.id.reloadButton).setOnClickListener {
            findViewById<StatusView>(R.id.statusView).onLoad()
            visitReportViewModel.refresh()
        }
        var text: String
        // The include-ready checkbox row is shown only in summary mode, because onClick reads it
        // only when generating a summary.
        if (tag == 0) {
            findViewById<LinearLayout>(R.id.includeReadyView)?.visibility = View.GONE
            findViewById<Button>(R.id.okButton)?.text = "生成拜访准备报告"
            findViewById<TextView>(R.id.emptyText).text = "暂无准备报告"
            text = "拜访准备报告"
        } else {
            findViewById<LinearLayout>(R.id.includeReadyView)?.visibility = View.VISIBLE
            findViewById<Button>(R.id.okButton)?.text = "生成拜访总结报告"
            findViewById<TextView>(R.id.emptyText).text = "暂无总结报告"
            text = "拜访总结报告"
        }
        findViewById<NormalTextView>(R.id.titleBar)?.text = text
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results to the share SDK so it receives replies from the platform apps it
        // launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.backButton -> {
                finish()
            }
            R.id.okButton -> {
                // Example: with tag 1 and the box checked the type is 3; with tag 1 and the box
                // unchecked it is 2; with any other tag it stays 1. This test is tag == 1, not tag
                // != 0.
                var type: Int = READ_REPORT
                if (tag == 1) {
                    if (findViewById<CheckBox>(R.id.includeReadyInfo)?.isChecked == true) {
                        type = READ_AND_SUMMARY_REPORT
                    } else {
                        type = SUMMARY_REPORT
                    }
                }
                visitReportViewModel.doReport(type)
            }
        }
    }

    /**
     * Looks each view up once per holder; a field stays null if the item layout lacks that id, and
     * the bind code skips it through safe calls.
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var name: TextView? = null//报告名称
        var time: TextView? = null//更新时间
        var delButton: TextView? = null//删除
        var shareButton: TextView? = null//分享
        var downloadButton: TextView? = null//下载查看

        init {
            name = itemView?.findViewById(R.id.name)
            time = itemView?.findViewById(R.id.time)
            delButton = itemView?.findViewById(R.id.delButton)
            shareButton = itemView?.findViewById(R.id.shareButton)
            downloadButton = itemView?.findViewById(R.id.downloadButton)
        }
    }

    /**
     * Inner so item buttons can reach visitReportViewModel, viewFile and gotoShare.
     */
    inner class Adapter(context: Context) : BaseAdapter<VisitReportEntity>(context) {

        override fun getLayoutId(): Int {
            return R.layout.visit_report_item;
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            var viewHolder = holder as ViewHolder
            val item = dataList?.get(position) as VisitReportEntity
            viewHolder.name?.text = item.filename
            // edittime is in seconds and is scaled to milliseconds for formatting, so 1700000000
            // becomes 1700000000000.
            viewHolder.time?.text = DateUtils.formatTime(item.edittime.toLong() * 1000)
            viewHolder.delButton?.tag = item
            viewHolder.delButton?.setOnClickListener {
                // Deletion happens only after the user confirms. The row is not removed here;
                // onDelSuccess removes it once the view model reports success with the id.
                MaterialDialog.Builder(context!!)
                    .title("温馨提示")
                    .content("确定要删除吗？")
                    .negativeText("取消")
                    .positiveText("确定")
                    .onPositive { dialog, which ->
                        visitReportViewModel.delReport(item.id)
                    }
                    .onNegative { dialog, _ ->
                    }.show()
            }
            // The entity is stored in the view's tag and read back at click time, so a recycled
            // holder acts on the item it was last bound to.
            viewHolder.downloadButton?.tag = item
            viewHolder.downloadButton?.setOnClickListener {
                viewFile(context!!, it.tag as VisitReportEntity)
            }
            viewHolder.shareButton?.tag = item
            viewHolder.shareButton?.setOnClickListener {
                gotoShare(it.tag as VisitReportEntity)
            }
        }
    }

    /**
     * Compares t.toString() with each id and removes only the first match. Example: for ids [a, b,
     * c] and t "b", index 1 is removed and one row is animated out. The empty view appears only
     * when that removal leaves the list empty.
     */
    override fun onDelSuccess(t: Any?) {
        val count = adapter.dataList?.size ?: 0;
        if (count > 0) {
            for (index in 0 until count) {
                if (adapter.dataList?.get(index)?.id == t.toString()) {
                    adapter.dataList?.removeAt(index)
                    adapter.notifyItemRangeRemoved(index, 1)
                    if (adapter.dataList?.isEmpty() == true) {
                        findViewById<StatusView>(R.id.statusView).onEmpty()
                    }
                    break;
                }
            }
        }
    }

    override fun onDelFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * The status view switches to success even when t is null. A new report goes to the top, and
     * nothing is added if dataList is null.
     */
    override fun onCreateSuccess(t: VisitReportEntity?) {
        findViewById<StatusView>(R.id.statusView).onSuccess()
        if (t != null) {
            adapter.dataList?.add(0, t)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreateFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * After the first load, autoRefresh fires the refresh listener, so refreshComplete or
     * refreshFail always follows a load.
     */
    override fun loadComplete(list: MutableList<VisitReportEntity>?) {
        findViewById<StatusView>(R.id.statusView).onSuccess()
        adapter.dataList = list
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun refreshComplete(list: MutableList<VisitReportEntity>?) {
        // A null list makes the test null == false, which is false, so null and empty both show
        // the empty view and keep the old dataList.
        if (list?.isNullOrEmpty() == false) {
            adapter.dataList = list
            findViewById<StatusView>(R.id.statusView).onSuccess()
        } else {
            findViewById<StatusView>(R.id.statusView).onEmpty()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
    }

    /**
     * A failed first load still starts a refresh, so the list can recover without pressing retry.
     */
    override fun loadFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    /**
     * Only stops the spinner, marked as failed; the status view and the list are left as they
     * were.
     */
    override fun refreshFail(t: String?) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
    }

    private fun viewFile(context: Context, visitReportEntity: VisitReportEntity?) {
        // Builds the download URL from the filename and passes newfilename, or "" if it is null,
        // as the local file name.
        val url = Constants.DOWNLOAD_PATH + visitReportEntity?.filename
        FileUtils.showDownloadFile(
            context,
            visitReportEntity?.newfilename ?: "",
            url
        )
    }

    // 分享
    private fun gotoShare(visitReport: VisitReportEntity?) {
        // The link that gets shared is newfilename itself, not the DOWNLOAD_PATH URL that viewFile
        // builds.
        var shareBoardlistener = MyShareBoardlistener().apply {
            this.visitReport = visitReport
            this.fileUrl = visitReport?.newfilename
        }
        // Opens the share board with four platforms; the listener decides what to send once the
        // user taps one.
        ShareAction(this).setDisplayList(
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE
        )
            .setShareboardclickCallback(shareBoardlistener).open()
    }

    /**
     * Inner so it can read tag, resources and the activity context, and can start activities.
     */
    inner class MyShareBoardlistener : ShareBoardlistener {
        var fileUrl: String? = null
        var visitReport: VisitReportEntity? = null
        var appName: String = resources.getString(R.string.app_name)
        /**
         * This is evaluated once, when the listener is constructed, using tag as it is at that
         * moment. appName is declared above, so it is already set here.
         */
        var title: String = appName + if (tag == 0) {
            "生成了一份拜访准备报告,点击下载查看一下吧"
        } else {
            "生成了一份拜访总结报告点击下载查看一下吧"
        }

        override fun onclick(snsPlatform: SnsPlatform, share_media: SHARE_MEDIA) {
            // Builds: app name, then "于", then the formatted addtime (in seconds, scaled by 1000,
            // or 0 if missing), then a mode-specific sentence, then the filename.
            val content = StringBuilder().append(
                appName + "于"
            ).append(
                DateUtils.formatVisitDate(
                    (visitReport?.addtime
                        ?: 0) * 1000L
                )
            ).append(
                if (tag == 0) {
                    "${appName}生成了拜访准备报告，文件名为："
                } else {
                    "${appName}生成了拜访总结报告，文件名为："
                }
            ).append(
                visitReport?.filename
            ).toString()
            // Branches on the tapped entry's keyword. The SMS branch opens the messaging app with
            // the text and the link pre-filled.
            if (snsPlatform.mShowWord.equals("umeng_share_sms")) {
                val smsToUri = Uri.parse("smsto:")
                val messageIntent = Intent(Intent.ACTION_VIEW, smsToUri);
                messageIntent.putExtra("sms_body", content + ",报告的下载链接为：" + fileUrl);
                messageIntent.type = "vnd.android-dir/mms-sms";
                startActivity(messageIntent);
            } else if (snsPlatform.mShowWord.equals("umeng_share_email")) {
                var intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:") // only email apps should handle this
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享")
                intent.putExtra(Intent.EXTRA_TEXT, content)
                intent.putExtra(Intent.EXTRA_STREAM, fileUrl)
                // Checks for a handler first; with no email app installed, startActivity would
                // throw, so a toast is shown instead.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                } else {
                    ToastUtils.alert(this@VisitReportActivity, "您还没有安装邮件应用");
                }
            } else {
                // Every other platform gets a web-link card: title is used as both heading and
                // description, and the launcher icon is the thumbnail.
                var web = UMWeb(fileUrl);
                val thumb = UMImage(this@VisitReportActivity, R.mipmap.ic_launcher)
                web.setTitle(title)
                web.setThumb(thumb)  //缩略图
                web.setDescription(title)
                ShareAction(this@VisitReportActivity).withMedia(web)
                    .setPlatform(share_media).setCallback(object : UMShareListener {
                        // Only failures reach the user, as a toast of the error message; cancel,
                        // result and start are ignored.
                        override fun onError(p0: SHARE_MEDIA?, t: Throwable?) {
                            ToastUtils.alert(this@VisitReportActivity, t?.message)
                        }

                        override fun onCancel(p0: SHARE_MEDIA?) {
                        }

                        override fun onResult(p0: SHARE_MEDIA?) {
                        }

                        override fun onStart(p0: SHARE_MEDIA?) {
                        }

                    }).share();
            }
        }
    }
}
