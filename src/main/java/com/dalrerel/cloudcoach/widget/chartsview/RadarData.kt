/*
 * Holds two mutable lists, of RadarIndicator and ChartsData entries, both initially empty.
 */
package com.dalrerel.cloudcoach.widget.chartsview

class RadarData {

    var radarIndicatorList: ArrayList<RadarIndicator> = arrayListOf<RadarIndicator>()

    var chartsDataList: ArrayList<ChartsData> = arrayListOf<ChartsData>()


}
