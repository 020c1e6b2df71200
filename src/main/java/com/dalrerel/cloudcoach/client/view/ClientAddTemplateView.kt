/*
 * Callbacks for loading the add-client form templates: one success that carries two templates, or
 * a failure message.
 */
package com.dalrerel.cloudcoach.client.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity

/**
 * Description : 接口回调-添加客户模板
 */
interface ClientAddTemplateView : BaseView {

    /**
     * Either template may be null, so check each one separately.
     */
    fun onLoadSuccess(clientTemplate: EditTemplateDescEntity?,
                      contactTemplate:EditTemplateDescEntity?)

    fun onLoadFail(msg: String?)

}
