/*
 * Variant of the scan result screen that adds a scanned contact to an existing client. It shows
 * only the contact part of the form, takes the client id from the extras as savedClientId, and
 * saves only the contact.
 */
package com.dalrerel.cloudcoach.contact.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants

class ContactScanResultFromClienDetailActivity : ContactScanResultActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<LinearLayout>(R.id.contactInfoView).visibility=View.VISIBLE
        findViewById<CheckBox>(R.id.checkboxSaveContact).visibility=View.GONE
        findViewById<LinearLayout>(R.id.clientEditView).visibility=View.GONE
    }

    override fun getData(bundle: Bundle?) {
        super.getData(bundle)
        savedClientId = bundle?.getString(Constants.CLIENT_ID)
    }

    /**
     * Only the contact fields' required-field check runs. Any message from it is shown in a dialog
     * and the save stops; otherwise saveContact runs.
     */
    override fun saveData() {
        val builder=StringBuilder()
        val contactMessage=contactEditFragment.checkMustResult()
     if(!TextUtils.isEmpty(contactMessage)){
         if (builder.isNotEmpty())
             builder.append("\n")
         builder.append(contactMessage)
     }
        if(builder.toString().isNotEmpty()){
            AppManager.showCommDialogMessage(this,builder.toString())
            return
        }
        saveContact()
    }
}
