/*
 * Models one person's role data as a DataEntity of current values plus four option lists, one per
 * metric, each list made of ItemEntity rows. DataEntity repeats the four metric names as fields,
 * each paired with a *_name field.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectDetailRoleDataEntity : Serializable {

    var data: DataEntity? = null
    /**
     * The four lists share ItemEntity; a list missing from the JSON stays null rather than empty,
     * so callers must null-check before iterating.
     */
    var feedback: List<ItemEntity>? = null
    var support: List<ItemEntity>? = null
    var orgresult: List<ItemEntity>? = null
    var personalwin: List<ItemEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataEntity : Serializable {

        var id: String? = null
        var contact_id: String? = null
        var name: String? = null
        var feedback: String? = null
        var support: String? = null
        var orgresult: String? = null
        var personalwin: String? = null

        var feedback_name: String? = null
        var support_name: String? = null
        var orgresult_name: String? = null
        var personalwin_name: String? = null

    }

    /**
     * feedback、support、orgresult、personalwin 类
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ItemEntity : Serializable {
        /**
         * index_id and index are Strings; Jackson's default coercion also accepts numeric JSON
         * values for them.
         */
        var index_id: String? = null
        var index: String? = null
        var name: String? = null
        var shortname: String? = null

    }
}
