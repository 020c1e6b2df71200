/*
 * A variant of the add-contact screen that is opened from a client's detail. initView first reads
 * the client id from the intent extras. startLoad passes that id to this class's own view model
 * and loads only the template. When the template arrives, the client field is filled from the
 * model's client data and disabled.
 */
package com.dalrerel.cloudcoach.contact.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.contact.viewmodel.ContactAddFromClientViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity

open class ContactAddFromClientDetailActivity : ContactAddActivity() {

    private val viewModel: ContactAddFromClientViewModel by lazy {
        ContactAddFromClientViewModel(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Reads the client id before the base screen setup runs.
        getData()

        super.initView(savedInstanceState)
    }

    override fun onLoadTemplateSuccess(t: EditTemplateDescEntity) {
        super.onLoadTemplateSuccess(t)

        contactEditFragment.getDetailBodyEditView()?.setValue("client", viewModel.getClientData()?.name, viewModel.getClientData()?.id.toString())
        contactEditFragment.getDetailBodyEditView()?.disabledField("client")
    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()

        // Unlike the parent's startLoad, this one does not request the contact custom fields.
        viewModel.clientId = savedClientId
        viewModel.loadTemplate()
    }

    open fun getData() {
        val intent = intent
        val data = intent.extras
        if (data != null) {
            // With no extras, savedClientId keeps its earlier value, and a missing key gives an
            // empty string.
            savedClientId = data.getString(Constants.CLIENT_ID, "")
        }
    }
}
