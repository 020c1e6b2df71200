/*
 * Callbacks for the edit screen: onLoadEditSuccess hands over the layout description, the current
 * values as a map, the edit template and the detail entity together, and onLoadFail passes an
 * error message.
 */
package com.dalrerel.cloudcoach.act.view

import com.dalrerel.cloudcoach.act.model.GetClientLinkDetailEntity
import com.dalrerel.cloudcoach.act.model.GetClientLinkEditTemplate
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity

interface GetClientLinkEditView: BaseView {

    fun onLoadEditSuccess(t: EditTemplateDescEntity?, data: Map<String, Any>?, templateDetail: GetClientLinkEditTemplate?, detail: GetClientLinkDetailEntity?)

    fun onLoadFail(msg: String?)
}
