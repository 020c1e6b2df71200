/*
 * Reuses the client-add form to convert a clue into a client, changing the title and hiding the
 * save-contact checkbox. It reads the clue id and a JSON detail map from the intent extras. After
 * the base class loads the client and contact templates, it fills the form from that map.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity

class ClueTransformClientActivity : ClientAddActivity() {
    private var clueDetailMap: HashMap<String, Any>? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<NormalTextView>(R.id.titleBar)?.text = "线索转化"
        findViewById<CheckBox>(R.id.checkboxSaveContact).visibility = View.INVISIBLE
        // Runs after super.initView, so clue_id and the map are set here but the map is only used
        // once the templates load.
        getData()
    }

    override fun onLoadSuccess(
        clientTemplate: EditTemplateDescEntity?,
        contactTemplate: EditTemplateDescEntity?
    ) {
        // The base class binds the templates first, and the clue values are then filled in on top
        // of them.
        super.onLoadSuccess(clientTemplate, contactTemplate)
        bindClueData(clueDetailMap)
    }

    private fun getData() {
        val bundle = intent.extras
        if (bundle != null) {
            clue_id = bundle.getString(Constants.ID) ?: ""
            // The extra is a JSON string parsed into a map and cast without a check; the map stays
            // null when the intent has no extras.
            clueDetailMap = JSONExtension.parseMap(bundle.getString(Constants.CLUE_DETAIL_MAP)) as HashMap<String, Any>
        }
    }
}
