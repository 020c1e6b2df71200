package com.dalrerel.cloudcoach.comm.view

interface ReportNextListView:BaseView{
    /**
     * The elements are untyped Any? and any of them may be null.
     */
    fun refreshNextReportComplete(list: ArrayList<Any?>?)
    fun refreshFail(t: String?)
}
