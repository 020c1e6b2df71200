package com.dalrerel.cloudcoach.client.view

import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity

/**
 * Description :客户编辑回调
 */
interface ClientEditView : BaseView{

    /**
     * Values in data may be null, as its value type is Any?.
     */
    fun onLoadEditSuccess(t: EditTemplateDescEntity?,data:Map<String,Any?>?,
                          clientDetailNew: ClientDetailNew?)

    fun onLoadFail(msg: String?)

}
