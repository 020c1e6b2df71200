package com.dalrerel.cloudcoach.schedule.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.schedule.adapter.ScheduleDetailFilesAdapter
import com.dalrerel.cloudcoach.schedule.adapter.ScheduleDetailFjAdapter
import com.dalrerel.cloudcoach.schedule.adapter.ScheduleMemberAdapter
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetail
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetailFjModel
import com.dalrerel.cloudcoach.schedule.model.ScheduleMessageEntity
import com.dalrerel.cloudcoach.schedule.view.AcceptView
import com.dalrerel.cloudcoach.schedule.view.RefuseView
import com.dalrerel.cloudcoach.schedule.viewmodel.ScheduleDetailViewModel
import com.dalrerel.cloudcoach.schedule.viewmodel.ScheduleMessageViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.activity.VisitCompleteActivity
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.ToastUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ScheduleDetailFragment : BaseFragment(), AcceptView, RefuseView {

    private val joinMemberAdapter by lazy {
        ScheduleMemberAdapter(requireActivity())
    }
    private val copyToMemberAdapter by lazy {
        ScheduleMemberAdapter(requireActivity())
    }
    private val auhtMemberAdapter by lazy {
        ScheduleMemberAdapter(requireActivity())
    }
    protected val fjImageAdapter by lazy {
        ScheduleDetailFjAdapter(requireActivity())
    }

    private  val filesImageAdapter by lazy {
        ScheduleDetailFilesAdapter(requireActivity())
    }

    protected var scheduleDetail: ScheduleDetail? = null
    private var viewModel: ScheduleDetailViewModel? = null
    private val messageViewModel by lazy {
        ScheduleMessageViewModel(this)
    }
    fun setViewModel(detailViewModel: ScheduleDetailViewModel) {
        viewModel = detailViewModel
    }

    /**
     * Always stores the detail, but binds right away only after initView has set the created flag,
     * since bindData reads views through requireView().
     */
    open fun setDetail(scheduleDetail: ScheduleDetail?) {
        this.scheduleDetail = scheduleDetail
        if (isCreated) {
            bindData()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    private var type: String? = null
    fun settingScheduleType(type: String?) {
        // Stored only; bindData reads it, so it affects the next bind rather than the views
        // already shown.
        this.type = type
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Needed for OnClickFilesName to receive Event.OnClickFilesName posts.
        EventBus.getDefault().register(this);
        // Member grids report no vertical scroll so they grow to full height inside the outer
        // page. Join and copy-to lists use 4 columns; authorised members and images use 3.
        val joinManager: GridLayoutManager = object : GridLayoutManager(activity, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }

            override fun isAutoMeasureEnabled(): Boolean {
                return true
            }
        }
        val copyToManager: GridLayoutManager = object : GridLayoutManager(activity, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }

            override fun isAutoMeasureEnabled(): Boolean {
                return true
            }
        }
        val authManager: GridLayoutManager = object : GridLayoutManager(activity, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }

            override fun isAutoMeasureEnabled(): Boolean {
                return true
            }
        }
        val gManager: GridLayoutManager = object : GridLayoutManager(activity, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val fileManager: LinearLayoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        requireView().findViewById<RecyclerView>(R.id.filesListView)?.let {
            it.addItemDecoration(
                RecycleViewDivider(
                    requireActivity(),
                    LinearLayoutManager.HORIZONTAL,
                    1,
                    ContextCompat.getColor(requireActivity(), R.color.line_color)
                )
            )
        }

        requireView().findViewById<NormalTextView>(R.id.agreeButton)?.setOnClickListener {
            messageViewModel.accept(scheduleDetail?.schedule_member_id)
        }
        requireView().findViewById<NormalTextView>(R.id.rejectButton)?.setOnClickListener {
            MaterialDialog.Builder(requireActivity())
                .title("提示信息")
                .input(
                    "请输入拒绝理由",
                    "",
                    false
                ) { dialog, input -> }
                .positiveText("确定")
                .onPositive { dialog, which ->
                    messageViewModel.refuse(
                        scheduleDetail?.schedule_member_id,
                        dialog.inputEditText?.text.toString()
                    )
                }
                .negativeText("取消")
                .build()
                .show()
        }
        requireView().findViewById<NormalTextView>(R.id.delButton)?.setOnClickListener {
            MaterialDialog.Builder(requireActivity()).title("要删除此日程吗？")
                .positiveText("确定").negativeText("取消").onPositive { dialog, which ->
                    viewModel?.delSchedule(scheduleDetail?.id)
                }.build().show()
        }

        requireView().findViewById<NormalTextView>(R.id.completeButton)?.setOnClickListener {
            // A completed schedule ("1") is reopened directly. An open one made from a visit must
            // be completed from the visit screen, so it opens that prompt instead.
            if (scheduleDetail?.is_achieve == "1") {
                viewModel?.complete(scheduleDetail?.id)
            } else {
                if (scheduleDetail?.type == "visit") {
                    gotoVisitComplete()
                } else {
                    viewModel?.complete(scheduleDetail?.id)
                }

            }
        }
        requireView().findViewById<RecyclerView>(R.id.joinMemberList)?.layoutManager = joinManager
        requireView().findViewById<RecyclerView>(R.id.copyToMemberList)?.layoutManager =
            copyToManager
        requireView().findViewById<RecyclerView>(R.id.authMemberList)?.layoutManager = authManager
        requireView().findViewById<RecyclerView>(R.id.imageListView)?.layoutManager = gManager
        requireView().findViewById<RecyclerView>(R.id.filesListView)?.layoutManager = fileManager

        // Set before the adapter is attached, so the join list is marked as such from its first
        // bind.
        joinMemberAdapter.setIsJoinMember(true)
        requireView().findViewById<RecyclerView>(R.id.joinMemberList)?.adapter = joinMemberAdapter
        requireView().findViewById<RecyclerView>(R.id.copyToMemberList)?.adapter = copyToMemberAdapter
        requireView().findViewById<RecyclerView>(R.id.authMemberList)?.adapter = auhtMemberAdapter
        requireView().findViewById<RecyclerView>(R.id.imageListView)?.adapter = fjImageAdapter

        requireView().findViewById<RecyclerView>(R.id.filesListView)?.adapter = filesImageAdapter
        // Set last, so setDetail only binds once every list has its layout manager and adapter.
        isCreated = true
    }

    private fun gotoVisitComplete() {
        val inflater = LayoutInflater.from(requireActivity())
        val inflatedView: View? = inflater.inflate(R.layout.ch_schedule_detail_goto_visit_view, null)

        val msgTitle = inflatedView?.findViewById<NormalTextView>(R.id.msgTitle)
        val dismissDialog = inflatedView?.findViewById<TextView>(R.id.dismissDialog)
        val gotoVisitButton = inflatedView?.findViewById<TextView>(R.id.gotoVisitButton)

        msgTitle?.setText("该日程由拜访生成，如需改变完成状态，请到相应的拜访界面进行操作")
        val dialog = MaterialDialog.Builder(requireActivity())
            .customView(inflatedView!!, false)
            .cancelable(false)
            .show()

        dismissDialog?.setOnClickListener {
            dialog.dismiss()
        }
        gotoVisitButton?.setOnClickListener {
            val bundle = Bundle()
            // The visit screen is keyed by visit_id, not by the schedule id.
            bundle.putString(Constants.ID, scheduleDetail?.visit_id);
            ActivityUtils.startActivity(bundle, VisitCompleteActivity::class.java, 0, 0)
            dialog.dismiss()
        }
    }

    override fun onAcceptSuccess(t: ScheduleMessageEntity.ListEntity?) {

    }

    override fun onAcceptFail(msg: String?) {
        ToastUtils.alert(requireActivity(), msg)
    }

    // The view model reports a refusal's success only as Event.OnHandleScheduleMessage.
    override fun onRefuseSuccess(t: ScheduleMessageEntity.ListEntity?) {
    }

    override fun onRefuseFail(msg: String?) {
        ToastUtils.alert(requireActivity(), msg)
    }

    open fun bindData() {
        // With no detail the views keep whatever they last showed.
        if (scheduleDetail == null) {
            return
        }
        requireView().findViewById<NormalTextView>(R.id.scheduleDetailType)?.setText(type)
        requireView().findViewById<NormalTextView>(R.id.scheduleTitle)?.setText(scheduleDetail?.title)
        requireView().findViewById<NormalTextView>(R.id.scheduleContent)?.setText(scheduleDetail?.more)
        requireView().findViewById<NormalTextView>(R.id.createName)?.setText(scheduleDetail?.add_realname)

        var correlation = ""
        // Null or empty correlation shows the placeholder "无".
        if (!scheduleDetail?.correlation.isNullOrEmpty()) {
            correlation = scheduleDetail?.correlation.toString()
        } else {
            correlation = "无"
        }

        requireView().findViewById<NormalTextView>(R.id.correlation)?.setText(correlation)

        requireView().findViewById<NormalTextView>(R.id.startTime)?.setText(scheduleDetail?.startTime)
        requireView().findViewById<NormalTextView>(R.id.endTime)?.setText(scheduleDetail?.endTime)
        requireView().findViewById<NormalTextView>(R.id.remindTime)?.setText(scheduleDetail?.remindTime)
        requireView().findViewById<NormalTextView>(R.id.scheduleNote)?.setText(scheduleDetail?.note)
        requireView().findViewById<ImageView>(R.id.scheduleStatusImg)
            ?.setVisibility(if (scheduleDetail?.is_achieve == "1") View.VISIBLE else View.INVISIBLE)
        if (scheduleDetail?.del_status == "1") {
            requireView().findViewById<NormalTextView>(R.id.delButton)?.setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<NormalTextView>(R.id.delButton)?.setVisibility(View.GONE)
        }
        // The accept/reject row and the normal operation row are mutually exclusive; exactly one
        // is visible.
        if (scheduleDetail?.participant_button_status == "1") {
            requireView().findViewById<LinearLayout>(R.id.messageOperationView)
                ?.setVisibility(View.VISIBLE)
            requireView().findViewById<LinearLayout>(R.id.operationView)?.setVisibility(View.GONE)
        } else {
            requireView().findViewById<LinearLayout>(R.id.messageOperationView)
                ?.setVisibility(View.GONE)
            requireView().findViewById<LinearLayout>(R.id.operationView)?.setVisibility(View.VISIBLE)
        }
        requireView().findViewById<NormalTextView>(R.id.completeButton)
            ?.setVisibility(if (scheduleDetail?.save_achieve_status == "1") View.VISIBLE else View.GONE)
        // The label matches the click handler: a completed schedule offers reopen, an open one
        // offers complete.
        requireView().findViewById<NormalTextView>(R.id.completeButton)
            ?.setText(if (scheduleDetail?.is_achieve == "1") "重开日程" else "完成日程")

        joinMemberAdapter.setDataList(scheduleDetail?.participator_name)
        copyToMemberAdapter.setDataList(scheduleDetail?.cc_man_list)
        auhtMemberAdapter.setDataList(scheduleDetail?.priv_man_list)
        requireView().findViewById<NormalTextView>(R.id.scheduleAuth)?.setText(scheduleDetail?.priv_name)
        // Set before the data list so the items are built in schedule-detail mode.
        fjImageAdapter.isScheduleDetail = true
        fjImageAdapter.setDataList(scheduleDetail?.files)
        filesImageAdapter.setDataList(scheduleDetail?.document)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClickFilesName(event: Event.OnClickFilesName) {

        val fileExtension = event.item?.preview_url.toString().substringBefore('?').substringBefore('#')
            .substringAfterLast('/').substringAfterLast('.', "")
        val lowercaseExtension = fileExtension.lowercase(Locale.getDefault())

        val downloadDirectory = activity?.getExternalFilesDir(null)?.absolutePath
        val destinationPath = "$downloadDirectory/downloaded_file.$lowercaseExtension"

        downloadFile(event.item?.preview_url.toString(), destinationPath) {
            activity?.runOnUiThread { ToastUtil.showShortToast("文件下载失败，请检查网络") }
        }
    }

    fun downloadFile(url: String, filePath: String, callback: (() -> Unit)? = null) {
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .build()

        // enqueue runs both callbacks on an OkHttp background thread, not the main thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Handle download failure
                e.printStackTrace()
                // The optional callback is invoked here, on a network failure, and on a
                // non-success status.
                callback?.invoke()
            }

            override fun onResponse(call: Call, response: Response) {
                // isSuccessful means a 200–299 status. Any other response is closed and reported
                // through the callback.
                if (response.isSuccessful) {
                    val inputStream = response.body()?.byteStream()
                    // FileOutputStream truncates any existing file at this path before the body is
                    // copied in.
                    val file = FileOutputStream(filePath)

                    // use closes each stream after the copy, even if copyTo throws.
                    inputStream?.use { input ->
                        file.use { output ->
                            input.copyTo(output)
                        }
                    }

                    // Runs only after the copy finishes, so the viewer never sees a partly written
                    // file.
                    activity?.runOnUiThread {
                        if (isAdded) {
                            openFile(filePath)
                        }
                    }
                } else {
                    response.close()
                    callback?.invoke()
                }
            }
        })
    }

    fun openFile(filePath: String){
        val intent = Intent(Intent.ACTION_VIEW)
        // The authority string must match the FileProvider declared in the manifest, or
        // getUriForFile throws.
        val imageUri = FileProvider.getUriForFile(requireActivity(), "com.dalrerel.cloudcoach.provider", File(filePath))

        // The type comes from the extension in the content URI, e.g. "downloaded_file.pdf" gives
        // "application/pdf". An unknown extension gives a null type.
        intent.setDataAndType(imageUri, getMimeType(imageUri.toString()))
        // 添加读取权限到Intent中
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)


        try {
            startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            // 处理异常，例如提示用户安装一个可以处理该文件类型的应用程序
            ToastUtil.showShortToast("无法打开文件，请安装支持的应用")
        }
    }

    /**
     * Returns null when the URL has no extension or MimeTypeMap doesn't know it.
     */
    fun getMimeType(url: String): String? {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        return extension?.let {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_detail_fragment
    }
}
