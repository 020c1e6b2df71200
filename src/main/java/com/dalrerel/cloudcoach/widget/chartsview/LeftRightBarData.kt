/*
 * Mutable holder read by LeftRightBarParse: labels, left and right values, two titles.
 */
package com.dalrerel.cloudcoach.widget.chartsview

class LeftRightBarData {
    var titleList: List<String> = mutableListOf()
    var leftValue: List<String> = mutableListOf()
    var rightValue: List<String> = mutableListOf()
    var leftTitle: String = ""
    var rightTitle: String = ""
}
