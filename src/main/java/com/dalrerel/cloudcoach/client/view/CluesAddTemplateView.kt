/*
 * Callbacks for loading the add-clue template. Unlike the client form, success carries only one
 * EditTemplateDescEntity, which may be null.
 */
package com.dalrerel.cloudcoach.client.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity

/**
 * Description :添加线索模板回调
 */
interface CluesAddTemplateView : BaseView{

    fun onLoadSuccess(cluesTemplate: EditTemplateDescEntity?)

    fun onLoadFail(msg: String?)

}
