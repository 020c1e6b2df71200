/*
 * Holds one warning entry of a project analysis as read by Jackson, and flattens its list of
 * strings into str_val through convert.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * 项目分析
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectAnalysisDetailWarningItem : Serializable {
            var arr_val:List<String>?=null
        var title: String? = null
        var total: String? = null
        var str_val: String? = null
            var final_score: String? = null
            var number: String? = null
            var roleRadar: Int? = null
            var project_id:String?=null

            /**
             * Joins arr_val into str_val with a newline between items, so ["a", "b"] becomes
             * "a\nb"; str_val is overwritten even when arr_val is null.
             */
            fun convert() {
                val sb = StringBuilder()
                if (arr_val != null) {
                    for (s in arr_val!!) {
                        if (sb.isNotEmpty()) {
                            sb.append("\n")
                        }
                    sb.append(s)
                }
            }

            str_val=sb.toString()
        }
}
