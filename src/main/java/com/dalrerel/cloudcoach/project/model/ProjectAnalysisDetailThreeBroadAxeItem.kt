/*
 * Holds one analysis sub-item from JSON; convert() rebuilds str_val from the arr_val list.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectAnalysisDetailThreeBroadAxeItem : Serializable {
    var sub:String? = null
    var sub_name:String? = null
    var sub_shortname:String? = null
    var arr_val:MutableList<String>? = null
    var str_val:String? = null
    var str_val_people:String? = null
    var str_people:MutableList<ProjectAnalysisContacts>? = null
    var project_id:String? = null

    // 将 arr_val 按行拼接到 str_val
    fun convert() {
        // ["a","b"] yields "a\nb"; a null or empty arr_val sets str_val to "", overwriting its
        // earlier value.
        val sb = StringBuilder()
        arr_val?.forEach {
            // Tests the built text, not the position, so ["", "b"] yields "b" with no leading
            // newline.
            if(sb.isNotEmpty()) {
                sb.append("\n")
            }
            sb.append(it)
        }
        str_val = sb.toString()
    }
}
