/*
 * Joins the BaseView marker with the ViewCallbacks.ReportListView callbacks in one type.
 */
package com.dalrerel.cloudcoach.comm.view

interface ReportListView : BaseView, ViewCallbacks.ReportListView {
}
