/*
 * Receives the results of several performance charts, each through its own callback with a
 * non-null title and js string, plus a failure message and onSucess, which takes any nullable
 * value. The chart callbacks share one signature, so the method called, not the arguments, tells
 * which chart arrived.
 */
package com.dalrerel.cloudcoach.weekly.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface PerformanceCharsView : BaseView {
    fun onChartsSuccess(title: String, js: String);
    fun onXSZQChartsSuccess(title: String, js: String);
    fun onDJJSSChartsSuccess(title: String, js: String);
    fun onMDDCChartsSuccess(title: String, js: String);
    fun onYYMZLChartsSuccess(title: String, js: String);
    fun onYDLChartsSuccess(title: String, js: String);
    fun onPJBFXGChartsSuccess(title: String, js: String);
    fun onSJFXBChartsSuccess(title: String, js: String);
    fun onRJBFCSChartsSuccess(title: String, js: String);
    fun onRjdcChartsSuccess(title: String, js: String);
    fun onLoadFail(msg: String);
    fun onSucess(t: Any?);

}
