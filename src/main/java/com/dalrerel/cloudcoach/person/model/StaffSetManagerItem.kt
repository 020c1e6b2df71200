/*
 * Holds an employee's manager marker and position name as nullable strings parsed from JSON.
 */
package com.dalrerel.cloudcoach.person.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class StaffSetManagerItem :Serializable{
    var manager: String? = null  //标记当前员工
    var position_name: String? = null
}
