package com.dalrerel.cloudcoach.comm.view

interface ReportListView:BaseView{
    /**
     * Map values are Any?, so each entry needs a cast when read.
     */
    fun refreshReportComplete(item: Map<String, Any?>?)
    fun refreshFail(t: String?)
}
