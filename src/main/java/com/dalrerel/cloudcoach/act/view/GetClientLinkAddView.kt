/*
 * Callbacks for the add screen: onLoadSuccess hands over the layout description and the edit
 * template in one call, and onLoadFail passes an error message.
 */
package com.dalrerel.cloudcoach.act.view

import com.dalrerel.cloudcoach.act.model.GetClientLinkEditTemplate
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity

interface GetClientLinkAddView : BaseView {

    fun onLoadSuccess(t: EditTemplateDescEntity?, templateDetail: GetClientLinkEditTemplate?)

    fun onLoadFail(msg: String?)
}
