/*
 * A Jackson-mapped, Java-serializable description of one form field. It holds the caption, type,
 * hint, name, length, and the edit and required flags as strings, an optional list of DataEntity
 * options, and an ext holder. DataEntity adapts each option to CommSelectMultistage and turns
 * missing values into "" or false, so a list of options can go straight into the level dialogs'
 * setData, which link children to parents through parent_id.
 */
package com.dalrerel.cloudcoach.widget.autolayoutview

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class FieldDescEntity : Serializable {
    // Callers use both the properties and Java-style get/set calls; both reach the same field.
    @get:JvmName("fieldLength_") @set:JvmName("fieldLength_")
    var fieldLength: String? = null
    /**
     * Without the JvmName renames above, the getFieldLength/setFieldLength that Kotlin generates
     * for the property would clash with these explicit methods on the JVM. The same pattern
     * repeats for every field below.
     */
    fun getFieldLength() = fieldLength
    fun setFieldLength(value: String?) { fieldLength = value }
    @get:JvmName("data_") @set:JvmName("data_")
    var data: List<DataEntity>? = null
    fun getData() = data
    fun setData(value: List<DataEntity>?) { data = value }
    @get:JvmName("canEdit_") @set:JvmName("canEdit_")
    var canEdit: String? = null
    fun getCanEdit() = canEdit
    fun setCanEdit(value: String?) { canEdit = value }
    @get:JvmName("filedCaption_") @set:JvmName("filedCaption_")
    var filedCaption: String? = null
    fun getFiledCaption() = filedCaption
    fun setFiledCaption(value: String?) { filedCaption = value }
    @get:JvmName("filedType_") @set:JvmName("filedType_")
    var filedType: String? = null
    fun getFiledType() = filedType
    fun setFiledType(value: String?) { filedType = value }
    @get:JvmName("filedHint_") @set:JvmName("filedHint_")
    var filedHint: String? = null
    fun getFiledHint() = filedHint
    fun setFiledHint(value: String?) { filedHint = value }
    @get:JvmName("filedName_") @set:JvmName("filedName_")
    var filedName: String? = null
    fun getFiledName() = filedName
    fun setFiledName(value: String?) { filedName = value }
    @get:JvmName("mustFill_") @set:JvmName("mustFill_")
    var mustFill: String? = null
    fun getMustFill() = mustFill
    fun setMustFill(value: String?) { mustFill = value }
    /**
     * ext is non-null by default and has no hand-written get/set pair. FieldExt must also be
     * Serializable, or serializing the outer object fails.
     */
    var ext : FieldExt = FieldExt()

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataEntity : Serializable, CommSelectMultistage {
        var id: String? = null
        var title: String? = null
        var parent_id: String? = null
        // Fixes the JSON key to is_parent, whatever the names of the generated accessors or of the
        // isParent() override.
        @JsonProperty("is_parent")
        var is_parent: Boolean? = null

        // These overrides map null to "" or false. For example, an entry with no parent_id reports
        // "" and so appears at the dialog's top level, where loadSub("") looks for it.
        override fun getStageId(): String {
            return id ?: ""
        }

        override fun getStageName(): String {
            return title ?: ""
        }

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
