/*
 * Extends ProjectListSub with a nested pro_list, a total and a set of string filter and sort
 * fields. The expand property adds no storage of its own: it reads and writes the inherited
 * isExpand. @JvmName gives both of its accessors the JVM name expandState.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** A group row of the project list (stage, department, ...) holding its projects in pro_list. */
@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectListParent : ProjectListSub() {
    var pro_list: ArrayList<ProjectListSub>? = null
    var ids: String? = null
    var total: String? = null
    var dep: String? = null
    var trade: String? = null
    var user: String? = null
    var relation: String? = null
    var sort_type: String? = null
    var field: String? = null
    var sortType: String? = null
    var expand: Boolean
        @JvmName("expandState") get() = isExpand
        @JvmName("expandState") set(value) { isExpand = value }
}
