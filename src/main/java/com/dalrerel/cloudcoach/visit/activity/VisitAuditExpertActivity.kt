/*
 * Reuses the expert selection screen of VisitAllocationExpertActivity but replaces its confirm
 * action. It takes the first checked expert and stamps it with the chosen resource type. It then
 * returns that expert and the chosen dates to the caller as an OK result. The ApplyView callbacks
 * close the screen on success and show a dialog on failure.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.view.ApplyView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.ToastUtil

/**
 * 拜访申请 审核价专家页面
 */
class VisitAuditExpertActivity : VisitAllocationExpertActivity(), ApplyView {
    override fun onApplySuccess(s: String?) {
        finish()
    }

    override fun onApplyFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun allocationExpertMethod() {
        // When dataList is null or nothing is checked, only a toast appears and the screen stays
        // open.
        val selectList = adapter.dataList?.filter { it.checked == true }
        if (selectList.isNullOrEmpty()) {
            ToastUtil.showShortToast("请选择要审核的专家")
        } else {
            // Only the first checked item is returned, even when several are checked.
            val selectData = selectList[0]
            val resourceTypeEdit = findViewById<NormalTextView>(R.id.resourceTypeEdit)
            selectData.resName = resourceTypeEdit.text.toString()
            // The name is taken from the shown text, while the id and both dates are read from the
            // views' tags.
            selectData.resId = resourceTypeEdit.tag.toString()
            val intent = Intent()
            val bundle = Bundle()
            bundle.putSerializable(
                Constants.SELECT_DATA_KEY,
                selectData
            )
            bundle.putString(
                Constants.START_TIME,
                findViewById<NormalTextView>(R.id.startDateEdit).tag.toString()
            )
            bundle.putString(Constants.END_TIME, findViewById<NormalTextView>(R.id.endDateEdit).tag.toString())
            intent.putExtras(bundle)
            // The selected item goes under SELECT_DATA_KEY, and the dates under START_TIME and
            // END_TIME.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

}
