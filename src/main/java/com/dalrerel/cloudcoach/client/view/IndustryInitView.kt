/*
 * Callbacks for industry data. One success gives the first industry list and another gives
 * sub-industry lists. Both can fail through the single failure callback.
 */
package com.dalrerel.cloudcoach.client.view

import com.dalrerel.cloudcoach.comm.model.IndustryItem
import com.dalrerel.cloudcoach.comm.view.BaseView

/**
 * Description :行业init回调
 */
interface IndustryInitView : BaseView{

    fun onInitSuccess(itemList: List<IndustryItem>?)

    fun onInitFail(t: String?)

    fun onLoadSubIndustrySuccess(itemList: List<IndustryItem>?)

}
