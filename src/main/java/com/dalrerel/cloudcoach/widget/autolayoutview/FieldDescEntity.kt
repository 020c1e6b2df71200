package com.dalrerel.cloudcoach.widget.autolayoutview

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage

import java.io.Serializable

/**
 * Extra JSON keys are skipped instead of failing the whole parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class FieldDescEntity : Serializable {
    var fieldLength: String? = null
    var data: List<DataEntity>? = null
    var canEdit: String? = null
    var filedCaption: String? = null
    var filedType: String? = null
    var filedHint: String? = null
    var filedName: String? = null
    var mustFill: String? = null
    /**
     * Defaults to an empty FieldExt when the JSON has no ext key.
     */
    var ext : FieldExt = FieldExt()

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataEntity : Serializable, CommSelectMultistage {
        var id: String? = null
        var title: String? = null
        var parent_id: String? = null
        // Pins the JSON key to is_parent; the isParent() override below would otherwise look like
        // a bean getter for a property named parent.
        @JsonProperty("is_parent")
        var is_parent: Boolean? = null

        override fun getStageId(): String {
            return id ?: ""
        }

        override fun getStageName(): String {
            return title ?: ""
        }

        // A missing parent_id becomes "", so the item is listed at the top level, which
        // loadSub("") shows.
        override fun getParentId(): String {
            return parent_id ?: ""
        }

        override fun isParent(): Boolean {
            return is_parent ?: false
        }
    }

    companion object {
        const val TYPE_TEXT = "text" //单行文本
        const val TYPE_NOTE = "note" //多行文本
        const val TYPE_OPTION = "option" //单选
        const val TYPE_MULTI = "multi" //多选
        const val TYPE_NUMBER = "number" //数字
        const val TYPE_DECIMALS = "decimals" //数字
        const val TYPE_TITLE = "title" //标题
        const val TYPE_HEADLINE = "headline" //标语
        const val TYPE_OBJECT = "object" //关联对象
        const val TYPE_OPTION_LEVEL = "optionlevel"
        const val TYPE_MULTI_LEVEL = "multilevel"
        const val TYPE_PHONE = "phone"
        const val TYPE_PHONES = "phones"
    }
}
