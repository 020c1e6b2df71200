/*
 * Input for StackParse: x-axis category labels and one ChartsData per stacked series.
 */
package com.dalrerel.cloudcoach.widget.chartsview

class StackBarData {
    var xAxisList:ArrayList<String> = arrayListOf()
    var chartsDataList:ArrayList<ChartsData> = arrayListOf()
}
