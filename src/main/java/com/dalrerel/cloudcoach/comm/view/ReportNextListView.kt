/*
 * Joins the BaseView marker with the ViewCallbacks.ReportNextListView callbacks in one type.
 */
package com.dalrerel.cloudcoach.comm.view

interface ReportNextListView : BaseView, ViewCallbacks.ReportNextListView {
}
