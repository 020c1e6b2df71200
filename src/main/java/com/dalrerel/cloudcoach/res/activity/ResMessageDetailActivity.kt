/*
 * Shows the detail of one resource message and lets the user act on it. The id from the intent
 * extras is loaded through ResDetailViewModel, and the results come back through the LoadItemView
 * and AcceptView callbacks. loadComplete turns the returned entity into a status icon, field rows
 * in detailBodyView and one weighted button per action in bottomToolBar. A click records the
 * button in btn and then branches on its type: it calls the view model directly, asks for a reason
 * in a dialog, or opens VisitAuditExpertActivity to pick an expert. The pick returns through
 * onActivityResult and must be confirmed. Each successful action posts an update event and reloads
 * the screen.
 */
package com.dalrerel.cloudcoach.res.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.res.entity.ResDetailEntity
import com.dalrerel.cloudcoach.res.view.AcceptView
import com.dalrerel.cloudcoach.res.viewmodel.ResDetailViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.activity.VisitAuditExpertActivity
import com.dalrerel.cloudcoach.visit.model.VisitExpertItemEntity
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity

import kotlinx.android.synthetic.main.ch_res_detail_activity.*

import org.greenrobot.eventbus.EventBus

/**
 * The view model is built with this activity, and the overrides of these two interfaces below
 * handle its load and action results.
 */
class ResMessageDetailActivity : BaseActivity(), LoadItemView<ResDetailEntity>, AcceptView {

    /**
     * Read from the intent extras in getData and used by loadData, accept and refuse. It stays
     * null when the extras or the key are missing.
     */
    private var id: String? = null
    /**
     * 详情数据
     */
    private var detailData: ResDetailEntity? = null
    /**
     * 点击的按钮
     */
    private var btn: ResDetailEntity.BtnEntity? = null

    /**
     * Request codes tell onActivityResult which expert-pick flow returned: 1 for the assign button
     * and 2 for pass_assign.
     */
    companion object {
        const val REQUEST_RE_SPLIT = 1
        const val REQUEST_SPLIT = 2
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_res_detail_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before startLoad at the end of this method, or loadData would receive a null
        // id.
        getData()
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text = "消息详情"

        // Each row carries its FieldDescEntity as the tag. Only the two types that loadComplete
        // marks as "object" navigate, using ids from the last loaded detail. Other rows do
        // nothing.
        detailBodyView.setOnClickListener {
            val filedEntity = it.tag as FieldDescEntity
            if (filedEntity.filedName == "project_name") {
                AppManager.gotoProjectDetail(detailData?.info?.project_id)
            } else if (filedEntity.filedName == "visit_name") {
                AppManager.gotoVisitDetail(detailData?.info?.visit_id)
            }
        }

        detailBodyView.setMinEms(5)

        // Bound before startLoad so the onLoad state is visible during the first request.
        statusView.bindView(this)
        startLoad()
    }

    /**
     * 获取数据
     */
    private fun getData() {
        val bundle = intent.extras
        id = bundle?.getString(Constants.ID)
    }

    override fun loadComplete(data: ResDetailEntity?) {
        statusView.onSuccess()
        // Clearing here matters because onAcceptSuccess reloads into the same view, and old rows
        // would otherwise stay.
        detailBodyView.clear()
        detailData = data

        // Any other status, including null, leaves the icon as it was.
        when (data?.info?.status) {
            "2" -> {
                statusIco.visibility = View.VISIBLE
                statusIco.setImageResource(R.mipmap.ch_res_doing_status_ico)
            }
            "3" -> {
                statusIco.visibility = View.VISIBLE
                statusIco.setImageResource(R.mipmap.ch_res_passed_status_ico)
            }
            "4" -> {
                statusIco.visibility = View.VISIBLE
                statusIco.setImageResource(R.mipmap.ch_res_refuse_status_ico)
            }
        }

        // Keyed by field type. A repeated type overwrites the earlier value, and a null type or
        // value is stored as "".
        val valueMap = HashMap<String, String>()

        if (data?.field?.isNotEmpty() == true) {
            for (item in data.field!!.iterator()) {
                val entity = FieldDescEntity()
                entity.filedCaption = item?.name
                entity.filedName = item?.type

                entity.ext?.showKey = item?.type

                // For example, type "apply_note" becomes a "note" row, "visit_name" becomes a
                // clickable "object" row, and any unknown type becomes plain "text".
                entity.filedType = when (item?.type) {
                    "visit_name", "project_name" -> "object"
                    "apply_note", "resource_note", "resource_apply_note" -> "note"
                    else -> "text"
                }

                detailBodyView.addItem(entity)
                valueMap.put(item?.type ?: "", item?.value ?: "")
            }
        }

        detailBodyView.setValue(valueMap)

        // Removes the previous action buttons so a reload replaces them instead of appending.
        bottomToolBar.removeAllViews()

        if (data?.btn?.isNotEmpty() == true) {
            for (item in data.btn!!.iterator()) {
                val childBtn = Button(this)

                childBtn.background = resources.getDrawable(when (item.type) {
                    "reject", "dontpass" -> R.drawable.ch_red_button
                    "assign" -> R.drawable.ch_blue_button
                    else -> R.drawable.ch_green_button
                })

                childBtn.text = item.name
                childBtn.tag = item
                childBtn.setTextColor(Color.parseColor("#ffffff"))
                childBtn.setOnClickListener(click)

                // The view is added first because its layoutParams are only created when it joins
                // the parent. With weight 1 each, three buttons split the toolbar width equally
                // after margins.
                bottomToolBar.addView(childBtn)
                val params = childBtn.layoutParams as LinearLayout.LayoutParams
                params.weight = 1f
                // The dimension is truncated to whole pixels and applied on all four sides.
                val margin = resources.getDimension(R.dimen.x10).toInt()
                params.leftMargin = margin
                params.rightMargin = margin
                params.topMargin = margin
                params.bottomMargin = margin
            }
        }
    }

    override fun loadFail(message: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this, message)
    }

    /**
     * Called on first display and again after every successful action.
     */
    override fun startLoad() {
        statusView.onLoad()
        detailViewModel.loadData(id)
    }

    /**
     * 点击事件
     */
    private val click: View.OnClickListener = View.OnClickListener {

        // Stored before the type branch so the expert-pick branches can later send this same
        // button.
        val btnData = it.tag as ResDetailEntity.BtnEntity
        btn = btnData

        when (btnData.type) {
            /**
             * 拒绝
             */
            "reject" -> {
                showRefuseDialog(btnData)
            }
            /**
             * 接受
             */
            "accept" -> {
                // Accept sends the intent id, while pass and the assign calls send
                // info.message_id.
                detailViewModel.accept(id, btnData)
            }
            /**
             * 指派，选择专家后重新分配
             */
            "assign" -> {
                val bundle = Bundle()
                bundle.putString(Constants.ID, detailData?.info?.resource_type_id)
                bundle.putString(Constants.RES_LEVEL_NAME, detailData?.info?.resource_type_name)
                // Times are multiplied by 1000 and sent as strings. For example, a begin_time of
                // 90 becomes "90000", and a missing detail or time becomes "0".
                bundle.putString(Constants.START_TIME, ((detailData?.info?.begin_time?:0) * 1000).toString())
                bundle.putString(Constants.END_TIME, ((detailData?.info?.end_time?:0) * 1000).toString())

                val intent = Intent()
                intent.setClass(this@ResMessageDetailActivity, VisitAuditExpertActivity::class.java)
                intent.putExtras(bundle)

                // The result arrives in onActivityResult under REQUEST_RE_SPLIT, which leads to
                // assign.
                startActivityForResult(intent, REQUEST_RE_SPLIT)
                overridePendingTransition(0, 0)
            }
            /**
             * 不通过，弹窗填写原因
             */
            "dontpass" -> {
                showRefuseDialog(btnData)
            }
            /**
             * 通过
             */
            "pass" -> {
                detailViewModel.pass(detailData?.info?.message_id, btnData)
            }
            /**
             * 通过并分配，需要先选择专家
             */
            "pass_assign" -> {
                val bundle = Bundle()
                bundle.putString(Constants.ID, detailData?.info?.resource_type_id)
                bundle.putString(Constants.RES_LEVEL_NAME, detailData?.info?.resource_type_name)
                bundle.putString(Constants.START_TIME, ((detailData?.info?.begin_time?:0) * 1000).toString())
                bundle.putString(Constants.END_TIME, ((detailData?.info?.end_time?:0) * 1000).toString())

                val intent = Intent()
                intent.setClass(this@ResMessageDetailActivity, VisitAuditExpertActivity::class.java)
                intent.putExtras(bundle)

                // The result arrives under REQUEST_SPLIT, which leads to pass_assign.
                startActivityForResult(intent, REQUEST_SPLIT)
                overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * 展示拒绝/不通过的弹窗
     */
    private fun showRefuseDialog(filed: ResDetailEntity.BtnEntity) {
        val infoView = layoutInflater.inflate(R.layout.ch_res_refuse_edit_dialog, null)
        val dialog = MaterialDialog.Builder(this).customView(infoView, true).build()
        val cancelButton = infoView.findViewById<View>(R.id.negativeText)
        val confirmButton = infoView.findViewById<View>(R.id.positiveText)
        val contentEdit = infoView.findViewById<EditText>(R.id.contentEdit)

        cancelButton.setOnClickListener {
            dialog.dismiss()
        }

        confirmButton.setOnClickListener {
            // Only an empty string is rejected, so a reason of only spaces is accepted.
            if (contentEdit.text.toString().isEmpty()) {
                ToastUtil.showShortToast("内容不能为空")
                return@setOnClickListener
            }

            val reason = contentEdit.text.toString()
            // The dialog closes before the request, so a failure is reported through onAcceptFail
            // rather than in this dialog.
            dialog.dismiss()

            detailViewModel.refuse(id, filed, reason)
        }
        dialog.show()
    }

    /**
     * Created on first use, which is the startLoad call at the end of initView.
     */
    private val detailViewModel by lazy {
        ResDetailViewModel(this)
    }

    override fun onAcceptSuccess() {
        // The event is posted before reloading this screen, so other subscribers learn of the
        // change even if the reload fails.
        EventBus.getDefault().post(Event.OnResMessageUpdate())
        startLoad()
    }

    override fun onAcceptFail(message: String?) {
        AppManager.showCommDialogMessage(this, message)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or unsuccessful expert pick ends here without any request.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            /**
             * 重新分配
             */
            REQUEST_RE_SPLIT -> {
                // The picked expert comes from the extras. Nothing is sent until the user
                // confirms, and then btn from the original click goes along with the expert id.
                val expert = data?.extras?.get(Constants.SELECT_DATA_KEY) as VisitExpertItemEntity
                MaterialDialog.Builder(this)
                    .title("温馨提示")
                    .content("确定要重新分配给${expert.name}吗？")
                    .positiveText("确定")
                    .onPositive { _, _ ->
                        detailViewModel.assign(detailData?.info?.message_id, btn, expert.id)
                    }.negativeText("取消").show()
            }
            /**
             * 通过并分配
             */
            REQUEST_SPLIT -> {
                // Same confirmation flow as above, but confirming calls pass_assign instead of
                // assign.
                val expert = data?.extras?.get(Constants.SELECT_DATA_KEY) as VisitExpertItemEntity
                MaterialDialog.Builder(this)
                    .title("温馨提示")
                    .content("确定要分配给${expert.name}吗？")
                    .positiveText("确定")
                    .onPositive { _, _ ->
                        detailViewModel.pass_assign(detailData?.info?.message_id, btn, expert.id)
                    }.negativeText("取消").show()
            }
        }
    }
}
