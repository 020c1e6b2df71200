package com.dalrerel.cloudcoach.widget.chartsview

/**
 * One bar of a SingleBarData chart: the label shown beside it and its length.
 */
class BarData {
    var name: String? = null
    var value: Float? = null
}
