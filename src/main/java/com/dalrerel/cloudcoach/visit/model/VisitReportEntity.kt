/*
 * Describes a report file linked to a visit by visit_id, with its original and new file names.
 * Unlike VisitReady, its add and edit times are held as Int.
 */
package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * 报告
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class VisitReportEntity:Serializable{

    var mark: Int = 0
    var filename: String? = null
    var corpid: String? = null
    var userid: String? = null
    var dep_id: String? = null
    var visit_id: String? = null   // 拜访编号
    var edittime: Int = 0
    var addtime: Int = 0
    var id: String? = null
    var newfilename: String? = null
    var group_id: Int = 0
}
