/*
 * Holds the top summary of a rate view: the manager's plan total, ranking, difference and
 * percentage share.
 */
package com.dalrerel.cloudcoach.person.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class RateTopItem : Serializable {
    var userid //负责人id
            : String? = null
    var planamount //负责人总计划值
            : String? = null
    var departmentid: String? = null
    var head: String? = null
    /**
     * Non-null Int defaulting to 0, so a missing key reads as zero.
     */
    var ranking: Int = 0 //排名
    var difference //差值
            : String? = null
    var percentage: Int = 0 //所占百分比
    var ismanager: String? = null //1是 0不是
}
