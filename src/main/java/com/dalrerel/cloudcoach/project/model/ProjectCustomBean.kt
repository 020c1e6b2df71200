/*
 * Jackson-bound description of one custom form field, its nested sub-fields and attributes, and
 * the value entered for it. Most flags are public @JvmField fields paired with hand-written
 * accessors that read and write those same fields, so Java-style and Kotlin property callers share
 * one state. isHeaderName is a local display flag that starts false.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectCustomBean : Serializable {

    // 是否为头部的显示
    @JvmField var isHeaderName: Boolean? = false
    /**
     * Starts as an empty string rather than null, so a field that was never given a value reads as
     * empty.
     */
    @JvmField var field_value: String? = ""
    var uuid: String? = null
    @JvmField var field_name: String? = null
    @JvmField var field_caption: String? = null
    @JvmField var field_type: String? = null
    var source_table_uuid: String? = null

    @JsonProperty("is_group")
    @JvmField var is_group: String? = null

    @JsonProperty("is_required")
    @JvmField var is_required: String? = null

    @JsonProperty("is_visible")
    @JvmField var is_visible: String? = null
    /**
     * Typed Any so Jackson can bind whatever JSON shape arrives, such as a map, list, string or
     * number.
     */
    var notice_text: Any? = null
    var show_status: String? = null
    var fields: List<FieldsDTO>? = null
    @JvmField var field_attr: List<FieldAttrDTO>? = null

    // Callers use these both as properties and in the Java accessor form.
    var headerName: Boolean? @JvmName("headerName") get() = isHeaderName; @JvmName("headerName") set(v) { isHeaderName = v }
    fun isHeaderName() = isHeaderName
    fun setHeaderName(v: Boolean?) { isHeaderName = v }
    fun getField_caption() = field_caption
    fun setField_caption(v: String?) { field_caption = v }
    fun getField_type() = field_type
    fun setField_type(v: String?) { field_type = v }
    fun getField_value() = field_value
    fun setField_value(v: String?) { field_value = v }
    fun setField_name(v: String?) { field_name = v }
    fun getField_attr() = field_attr
    fun setField_attr(v: List<FieldAttrDTO>?) { field_attr = v }
    fun is_group() = is_group
    fun is_required() = is_required
    fun set_group(v: String?) { is_group = v }
    fun set_visible(v: String?) { is_visible = v }
    fun set_required(v: String?) { is_required = v }

    /**
     * Shares the outer bean's field layout; its three flags are read through is_* functions that
     * return the raw strings.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class FieldsDTO : Serializable {

        var uuid: String? = null
        var field_name: String? = null
        var field_caption: String? = null
        var field_type: String? = null
        var source_table_uuid: String? = null

        @JsonProperty("is_group")
        @JvmField var is_group: String? = null
        var field_attr: List<FieldAttrDTO>? = null

        @JsonProperty(value = "is_visible")
        @JvmField var is_visible: String? = null

        @JsonProperty(value = "is_required")
        @JvmField var is_required: String? = null
        var notice_text: Any? = null
        var field_value: String? = null
        fun is_visible() = is_visible
        fun is_group() = is_group
        fun is_required() = is_required
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class FieldAttrDTO : Serializable {
        var id: String? = null
        var name: String? = null
        @JvmField var value: String? = null
        fun getValue() = value
        var type: String? = null
        var scene: String? = null

        var uuid: String? = null

        var error_message: String? = null

        @JsonProperty("is_need_check")
        var is_need_check: String? = null

        @JsonProperty("is_can_set")
        var is_can_set: String? = null
        var source_data: String? = null
    }
}
