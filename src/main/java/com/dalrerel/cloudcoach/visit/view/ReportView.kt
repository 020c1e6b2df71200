/*
 * Reports whether creating a visit report worked, passing either the report entity or an error
 * text.
 */
package com.dalrerel.cloudcoach.visit.view

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.visit.model.VisitReportEntity

interface ReportView:BaseView{
    fun onCreateSuccess(t:VisitReportEntity?)
    fun onCreateFail(t: String?)
}
