/*
 * Carries one message in a follow-up thread, deserialised by Jackson with unknown keys ignored.
 * The text arrives in encode_content and encode_note. convert() fills content and note from them
 * through the project's Base64 helper, so those two fields keep whatever the JSON gave until it
 * runs.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.utils.Base64
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class FollowMessageItem : Serializable {

    var id: String? = null
    var comment_id: String? = null

    var from_userid: String? = null
    var from_realname: String? = null
    var from_head: String? = null

    var to_userid: String? = null
    var to_realname: String? = null

    var fo_id: String? = null
    var content: String? = null

    var encode_content: String? = null

    var encode_note: String? = null

    var note: String? = null

    var type: String? = null//0：创建活动，1：新增回复，2：新增评论
    var addtime: String? = null //跟进时间
    var new_time: String? = null //留言时间

    var corpid: String? = null

    var userid: String? = null
    var stamp: String? = null

    fun convert() {
        try {
            content = Base64.decode(encode_content)
        } catch (e: Exception) {
            e.printStackTrace()
            content = ""
        }
        // Each field is decoded in its own try block, so a bad note does not undo an already
        // decoded content. A failure leaves that field as an empty string.
        try {
            note = Base64.decode(encode_note)
        } catch (e: Exception) {
            e.printStackTrace()
            note = ""
        }
    }
}
