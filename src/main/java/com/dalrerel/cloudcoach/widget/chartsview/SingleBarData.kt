/*
 * Input for SingleBarParse: axis category labels plus one BarData per bar.
 */
package com.dalrerel.cloudcoach.widget.chartsview

class SingleBarData {
    var titleList:MutableList<String> = mutableListOf()
    var barDataList:MutableList<BarData> = mutableListOf()
}
