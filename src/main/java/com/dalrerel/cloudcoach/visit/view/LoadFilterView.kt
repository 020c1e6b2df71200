/*
 * Receives the list of visit filters. Unlike the other views here, both callbacks take non-null
 * arguments.
 */
package com.dalrerel.cloudcoach.visit.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.visit.model.VisitFilterEntity

interface LoadFilterView:BaseView{

    fun onLoadFilterSuccess(t:List<VisitFilterEntity>)
    fun onLoadFilterFail(msg:String)

}
