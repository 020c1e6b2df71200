/*
 * Reuses the add-link screen to edit an existing link. It keeps the parent's setup and view model
 * but retitles the screen and loads existing values instead of starting empty. startLoad asks the
 * view model for the edit info, and the result comes back through onLoadEditSuccess or onLoadFail,
 * which update the status view.
 */
package com.dalrerel.cloudcoach.act.activity

import android.os.Bundle
import android.text.TextUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.act.model.GetClientLinkDetailEntity
import com.dalrerel.cloudcoach.act.model.GetClientLinkEditTemplate
import com.dalrerel.cloudcoach.act.view.GetClientLinkEditView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity

class GetClientLinkEditActivity : GetClientLinkAddActivity(), GetClientLinkEditView {

    override fun onLoadEditSuccess(
        t: EditTemplateDescEntity?,
        data: Map<String, Any>?,
        templateDetail: GetClientLinkEditTemplate?,
        detail: GetClientLinkDetailEntity?
    ) {
        // The template is handed to the fragment before the data map, and the status view is
        // marked successful only after both are set.
        editFragment.setTemplate(t, templateDetail)
        editFragment.setData(data)
        findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    override fun onLoadFail(msg: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<NormalTextView>(R.id.titleBar)?.setText("编辑获客链接")
    }

    override fun startLoad() {
        // With an empty or null linkId, no request is made and the status view is never switched
        // to loading.
        if (TextUtils.isEmpty(linkId)) {
            return
        }
        findViewById<StatusView>(R.id.statusView).onLoad()
        viewModel.loadEditInfo(linkId)
    }
}
