/*
 * Edit screen for pool clients that reuses ClientEditActivity. After the edit template loads, it
 * hides the share-info section, and it saves through updateOpenClient.
 */
package com.dalrerel.cloudcoach.client.activity

import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity

open class ClientOpenEditActivity : ClientEditActivity() {
    override fun onLoadEditSuccess(
        editDescEntity: EditTemplateDescEntity?,
        data: Map<String, Any>?,
        clientDetailNew: ClientDetailNew?
    ) {
        super.onLoadEditSuccess(editDescEntity, data, clientDetailNew)
        clientEditFragment.hideShareInfo()
    }

    override fun editClientMethod(map: HashMap<String, Any>?) {
        // The map must not be null; a null map throws at the !! operator.
        clientEditViewModel.updateOpenClient(clientId, map!!)
    }
}
