package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectCustomBean : Serializable {

    // 是否为头部的显示
    var isHeaderName: Boolean? = false
    /**
     * Starts as an empty string, unlike FieldsDTO.field_value, so a missing value reads as empty.
     */
    var field_value: String? = ""
    var uuid: String? = null
    var field_name: String? = null
    var field_caption: String? = null
    var field_type: String? = null
    var source_table_uuid: String? = null

    /**
     * Kotlin names accessors of is-prefixed properties differently from plain ones, so the
     * explicit name keeps the JSON key is_group. The same holds for the other is_ fields.
     */
    @JsonProperty("is_group")
    var is_group: String? = null

    @JsonProperty("is_required")
    var is_required: String? = null

    @JsonProperty("is_visible")
    var is_visible: String? = null
    /**
     * Typed Any so the key can hold a string, object or array, which Jackson yields as String, Map
     * or List.
     */
    var notice_text: Any? = null
    var show_status: String? = null
    var fields: List<FieldsDTO>? = null
    var field_attr: List<FieldAttrDTO>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class FieldsDTO : Serializable {

        var uuid: String? = null
        var field_name: String? = null
        var field_caption: String? = null
        var field_type: String? = null
        var source_table_uuid: String? = null

        @JsonProperty("is_group")
        var is_group: String? = null
        var field_attr: List<FieldAttrDTO>? = null

        @JsonProperty(value = "is_visible")
        var is_visible: String? = null

        @JsonProperty(value = "is_required")
        var is_required: String? = null
        var notice_text: Any? = null
        var field_value: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class FieldAttrDTO : Serializable {
        var id: String? = null
        var name: String? = null
        var value: String? = null
        var type: String? = null
        var scene: String? = null

        var uuid: String? = null

        var error_message: String? = null

        /**
         * Explicit names keep these keys as is_need_check and is_can_set despite the is prefix.
         */
        @JsonProperty("is_need_check")
        var is_need_check: String? = null

        @JsonProperty("is_can_set")
        var is_can_set: String? = null
        var source_data: String? = null
    }
}
