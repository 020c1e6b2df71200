/*
 * Callbacks for a parse result, each taking a nullable string.
 */
package com.dalrerel.cloudcoach.project.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface ProjectParseChartView :BaseView{
    fun onParseSuccess(t:String?)
    fun onParseFail(t:String?)
}
