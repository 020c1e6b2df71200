/*
 * Callback contract for a view that receives top-level and child industry item lists, or a failure
 * message for each load.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.model.IndustryItem
import com.dalrerel.cloudcoach.comm.view.BaseView

interface ProjectTradeSelectView:BaseView{

    fun onLoadIndustryDetail(t: MutableList<IndustryItem>?)
    fun onLoadIndustryDetailFail(t: String?)

    fun onLoadIndustryChildDetail(t: MutableList<IndustryItem>?)
    fun onLoadIndustryChildDetailFail(t: String?)
}
