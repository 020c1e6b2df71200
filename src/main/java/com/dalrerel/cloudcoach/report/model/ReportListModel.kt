/*
 * Holds one report menu entry: icon resource id, title, subtitle and the module key used to filter
 * it.
 */
package com.dalrerel.cloudcoach.report.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ReportListModel :Serializable{
    var icon: Int? = null;
    var title: String? = null;
    var subTitle: String? = null;
    var module: String? = null
}
