/*
 * Holds one follow-up record loaded for editing. Jackson fills it from JSON, skips unknown keys
 * and leaves every absent field null. Callers run convert() after deserialising to turn the
 * URL-encoded activity_note into plain text.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.comm.model.Member
import java.io.Serializable
import java.net.URLDecoder

/**
 * 跟进详情（编辑）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class FollowEditLoadItem : Serializable {

    var id: String? = null
    var activity_note: String? = null
    var travel_expenses: String? = null
    var classification: String? = null//活动类型
    var classification_str: String? = null//活动类型
    var relationid: String? = null
    var remind_user: String? = null
    var remind_user_arr: List<Member>? = null
    var contact_arr: List<Member>? = null
    var contactids: String? = null
    var contactnames: String? = null
    var support: String? = null
    var files: String? = null
    var dep_id: String? = null
    var dep_name: String? = null
    var createuserid: String? = null
    var createname: String? = null
    var userid: String? = null
    var addtime: String? = null
    /**
     * Typed as Any so that location is kept however Jackson maps it, whether the JSON sends an
     * object, an array or a string.
     */
    var location: Any? = null
    var stamp: String? = null
    var corpid: String? = null
    var name: String? = null
    var realname: String? = null
    var head: String? = null

    var tablename: String? = null
    var client_id: String? = null
    var pro_id: String? = null

    var client_name: String? = null
    var pro_name: String? = null

    /**
     * Decodes activity_note in place using UTF-8 form decoding. For example, "a+b%20c" becomes "a
     * b c". Calling it a second time decodes the already decoded text again.
     */
    fun convert() {
        try {
            activity_note  = URLDecoder.decode(activity_note, "UTF-8")
        } catch (e: Exception) {
            e.printStackTrace()
            // On any failure, such as a malformed escape like "%G1" or a missing note, the note is
            // cleared to an empty string rather than keeping the raw text.
            activity_note = ""
        }
    }
}
