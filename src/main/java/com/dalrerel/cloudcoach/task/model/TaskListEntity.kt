/*
 * Holds a task list response read by Jackson: a list of ListEntity rows plus a PageEntity carrying
 * counts and a page number. Every field is nullable and starts as null, so keys missing from the
 * JSON stay null, and fields it does not know are dropped.
 */
package com.dalrerel.cloudcoach.task.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class TaskListEntity : Serializable {
    var list: List<ListEntity>? = null
    var page: PageEntity? = null
    /**
     * The nested classes carry their own annotation because the outer one's ignoreUnknown setting
     * covers only TaskListEntity itself.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class PageEntity : Serializable {
        var mycount:String? = null
        var discount:String? = null
        var page_num: Int? = null
    }
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var id: String? = null
        var title: String? = null
        var content: String? = null
        var clientname: String? = null
        var relevancename: String? = null
        var contactname: String? = null
        var projectname: String? = null
        var principalname: String? = null
        var end_time: String? = null
        var end_date_time: String? = null
        var createname: String? = null
        var addtime: String? = null
        var note: String? = null
        var colorstatus:String? = null
        var statusname:String? = null
    }
}
