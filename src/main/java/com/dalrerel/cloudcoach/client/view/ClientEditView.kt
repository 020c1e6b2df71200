package com.dalrerel.cloudcoach.client.view

import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity

/**
 * Description :客户编辑回调
 */
interface ClientEditView : BaseView{

    /**
     * data and clientDetailNew may be null; a clue edit passes no client detail.
     */
    fun onLoadEditSuccess(t: EditTemplateDescEntity?,data:Map<String,Any>?,
                          clientDetailNew: ClientDetailNew?)

    fun onLoadFail(msg: String?)

}
