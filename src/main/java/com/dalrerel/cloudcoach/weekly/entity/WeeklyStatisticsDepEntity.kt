/*
 * Groups three nullable lists from one response: departments, members and per-item statistics
 * rows. A missing key leaves its list null, and unknown keys are ignored.
 */
package com.dalrerel.cloudcoach.weekly.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable
import java.util.ArrayList

@JsonIgnoreProperties(ignoreUnknown = true)
class WeeklyStatisticsDepEntity : Serializable {

    var dep: ArrayList<Dep>? = null
    var member: ArrayList<Member>? = null
    var list: ArrayList<WeeklyStatisticsDepItemEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Dep : Serializable {

        var dep_name: String? = null
        var dep_id: String? = null

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Member : Serializable {
        var realname: String? = null
        var userid: String? = null
    }
}
