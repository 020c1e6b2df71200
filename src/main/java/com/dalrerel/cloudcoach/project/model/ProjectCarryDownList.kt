/*
 * Models a project list that Jackson reads as a flat list and a grouped new_list, where each
 * ItemParent carries its own child items along with every field of Item.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectCarryDownList: Serializable {
    var new_list: MutableList<ItemParent>? = null
    var list: List<Item>? = null
    /**
     * Extends Item, so a group row has all item fields plus realname, count (0 when absent) and
     * its children.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ItemParent :Item() {
        var list: List<Item>? = null
        var realname: String? = null
        var count: Int = 0
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    open class Item : Serializable {
        companion object {
            val ITEM_TYPE_PARENT: Int = 0
            val ITEM_TYPE_CHILD: Int = 1
        }

        var id: String? = null
        var name: String? = null
        var client_id: String? = null
        var client_name: String? = null
        var close_status: String? = null
        var close_status_name: String? = null
        var userid: String? = null
        /**
         * These flags default to false when the JSON omits them.
         */
        var isCheck: Boolean = false
        var isExpand: Boolean = false
        var isParent: Boolean = false
        var key: String? = null
    }
}
