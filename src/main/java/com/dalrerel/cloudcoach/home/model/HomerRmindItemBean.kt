/*
 * Holds one home reminder item, parsed by Jackson with unknown keys skipped. Every id and time
 * value is kept as an unparsed string.
 */
package com.dalrerel.cloudcoach.home.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class HomerRmindItemBean: Serializable {
    var title:String? = null
    var content:String? = null
    var id:String? = null
    var type:String? = null
    var pro_name:String? = null
    var project_id:String? = null
    var start_time:String? = null
    var logic_id:String? = null
    var overtime:String? = null
    var overtime_date:String? = null
    var action_target:String? = null
    var schedule_id:String? = null
    var visit_id:String? = null
    var task_id:String? = null
    /**
     * This is the only non-string field, and it defaults to 0 when absent.
     */
    var riskWarningParams_count:Int? = 0
}
