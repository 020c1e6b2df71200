/*
 * Scan-result screen that keeps only the client part of the contact variant it extends. initView
 * hides the contact section and the save-contact checkbox, the load callback hides share info,
 * saving checks required fields and then calls addOpen, and a save success closes the screen.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.contact.activity.ContactScanResultActivity
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity

class ClientOpenScanResultActivity: ContactScanResultActivity() {

    override fun onSaveSuccess(s: String?) {
        finish()
    }

    override fun onLoadSuccess(
        clientTemplate: EditTemplateDescEntity?,
        contactTemplate: EditTemplateDescEntity?
    ) {
        // The parent's handling runs first, so hideShareInfo applies after the templates have been
        // processed.
        super.onLoadSuccess(clientTemplate, contactTemplate)
        clientEditFragment.hideShareInfo()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<LinearLayout>(R.id.contactInfoView).visibility=View.GONE
        findViewById<CheckBox>(R.id.checkboxSaveContact).visibility=View.GONE
    }

    override fun saveData() {
        val checkMustResult = clientEditFragment.checkMustResult()
        // A non-empty result from checkMustResult is a message that is shown in a dialog and stops
        // the save; an empty result lets the save go ahead.
        if (!TextUtils.isEmpty(checkMustResult)) {
            AppManager.showCommDialogMessage(this,checkMustResult)
            return
        }
        // The edit fragment's data is gathered only after the required-field check has passed.
        addViewModel.addOpen(clientEditFragment.getData())
    }
}
