/*
 * Reuses the add-summary screen to edit an existing summary. The summary id comes from the intent,
 * the detail view model loads it and loadComplete fills the type, date and content fields.
 * Submitting asks for confirmation and then sends the edited fields under the same id through the
 * inherited view model's edit call. A successful update closes the screen, and failures are shown
 * as toasts.
 */
package com.dalrerel.cloudcoach.weekly.activity

import android.os.Bundle

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.weekly.entity.ReportSaveEntity
import com.dalrerel.cloudcoach.weekly.entity.SummeryDetailEntity
import com.dalrerel.cloudcoach.weekly.viewmodel.WeekSummeryDetailViewModel
import com.dalrerel.cloudcoach.widget.NormalEditText
import com.dalrerel.cloudcoach.widget.NormalTextView

class WeeklyEditeSummeryActivity : WeeklyAddSummeryActivity(), LoadItemView<SummeryDetailEntity>, UpdateView {
    private var id = ""
    private val detailViewModel: WeekSummeryDetailViewModel by lazy {
        WeekSummeryDetailViewModel(this)
    }
    override fun initView(savedInstanceState: Bundle?) {
        // The parent screen is built first, and this screen then overrides its title and submit
        // handling.
        super.initView(savedInstanceState)

        findViewById<NormalTextView>(R.id.titleBar).text = "编辑"
        // A view keeps a single click listener, so this replaces any submit handler the parent set
        // on the same button.
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            // When the inherited field check fails, no dialog is shown.
            if (!checkData()) return@setOnClickListener
            val message = "确定要提交吗？"
            MaterialDialog.Builder(this)
                .title("提示信息")
                .content(message)
                .positiveText("确定")
                .neutralText("取消")
                .onPositive { dialog: MaterialDialog, which: DialogAction ->
                    val saveEntity = ReportSaveEntity()
                    // The id read in getData ties the save to the existing summary instead of
                    // creating a new one.
                    saveEntity.id = id
                    saveEntity.content = findViewById<NormalEditText>(R.id.reasonView)?.text.toString()
                    saveEntity.date_time = findViewById<NormalEditText>(R.id.beginTimeView).text.toString()
                    saveEntity.type = findViewById<NormalTextView>(R.id.beginTypeView).text.toString()
                    viewModel.editSummery(saveEntity)
                }
                .onNegative { dialog: MaterialDialog, which: DialogAction -> }
                .build()
                .show()
        }
        // The id has to be read before the detail request, or an empty id would be loaded.
        getData()
        detailViewModel.loadData(id)

    }

    override fun getData() {
        // Falls back to an empty string when the extra is missing.
        id = intent.extras?.getString(Constants.ID) ?: ""
    }

    override fun loadComplete(t: SummeryDetailEntity?) {
        // A null result clears all three fields to empty text.
        findViewById<NormalTextView>(R.id.beginTypeView).text = t?.type_name ?: ""
        findViewById<NormalEditText>(R.id.beginTimeView).setText(t?.date ?: "")
        findViewById<NormalEditText>(R.id.reasonView).setText(t?.content ?: "")
    }

    override fun loadFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun onUpdateSuccess(t: Any?) {
        // Closes the editor only after the edit call has succeeded.
        ToastUtils.alert(this, "操作成功")
        finish();
    }

    override fun onUpdateFail(t: String?) {
        ToastUtils.alert(this, t)
    }
}
