/*
 * A serializable holder for the extra values a FieldDescEntity keeps in ext: a key and value to
 * post, a key and text to show, and the key of an earlier value. Unknown JSON keys are skipped.
 */
package com.dalrerel.cloudcoach.widget.autolayoutview

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class FieldExt : Serializable {
    // Callers use both the properties and Java-style get/set calls; both reach the same field.
    @get:JvmName("postKey_") @set:JvmName("postKey_")
    var postKey: String? = null
    fun getPostKey() = postKey
    fun setPostKey(value: String?) { postKey = value }
    /**
     * postValue is typed Any?, so Jackson fills it with whatever JSON type arrives, such as a
     * string, number, list or map.
     */
    @get:JvmName("postValue_") @set:JvmName("postValue_")
    var postValue: Any? = null
    fun getPostValue() = postValue
    fun setPostValue(value: Any?) { postValue = value }
    @get:JvmName("showKey_") @set:JvmName("showKey_")
    var showKey: String? = null
    fun getShowKey() = showKey
    fun setShowKey(value: String?) { showKey = value }
    @get:JvmName("showValue_") @set:JvmName("showValue_")
    var showValue: String? = null
    fun getShowValue() = showValue
    fun setShowValue(value: String?) { showValue = value }
    @get:JvmName("oldValueKey_") @set:JvmName("oldValueKey_")
    var oldValueKey: String? = null
    fun getOldValueKey() = oldValueKey
    fun setOldValueKey(value: String?) { oldValueKey = value }
}
