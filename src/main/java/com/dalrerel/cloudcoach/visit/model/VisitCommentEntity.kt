/*
 * Holds a visit's comment list together with project, client and contact names. Call convert after
 * deserialization to walk the tree: each comment decodes its content from code_content, then
 * converts its replies and collects its own preview image URLs. Replies only collect image URLs.
 * Each level appends to its URL lists, so running convert twice duplicates entries.
 */
package com.dalrerel.cloudcoach.visit.model

import android.text.TextUtils

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.project.model.CommImageEntity
import com.dalrerel.cloudcoach.utils.Base64

import java.io.Serializable
import java.util.ArrayList

@JsonIgnoreProperties(ignoreUnknown = true)
class VisitCommentEntity : Serializable {

    var status: String? = null

    var comment: ArrayList<CommentEntity>? = null

    var commentnum: Int = 0

    var project_name: String? = null

    var client_name: String? = null

    var contact_name: String? = null

    fun convert() {
        comment?.let {
            for (entity in it) {
                entity.convert()
            }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class CommentEntity : Serializable {

        var userid: String? = null

        var addtime: String? = null

        var addformattime: String? = null

        var content: String? = null

        /**
         * Other classes can read but not assign this encoded text, and convert decodes it into
         * content.
         */
        var code_content: String? = null
            private set

        var comment_id: String? = null

        /**
         * Nullable with a 0 default, so a missing key gives 0 but an explicit JSON null gives
         * null.
         */
        var praise: Int? = 0

        var commendernum: Int? = 0

        var replynum: Int? = 0

        var visitId: String? = null

        var head: String? = null

        var realname: String? = null

        var files: ArrayList<CommImageEntity>? = null

        var replys: ArrayList<ReplyEntity>? = null

        //小图
        val smallPicList = ArrayList<String>()

        //大图
        val bigPicList = ArrayList<String>()

        fun convert() {
            // Only a non-null, non-empty code_content replaces content; otherwise the plain
            // content from the response is kept. Because decoding reads code_content rather than
            // content, repeating it yields the same content.
            if (!TextUtils.isEmpty(code_content)) {
                content = Base64.decode(code_content!!)
            }

            replys?.let {
                for (entity in it) {
                    entity.convert()
                }
            }

            // Each file adds to smallPicList only when preview_url_small is set, and to bigPicList
            // only when preview_url is set, so the two lists can differ in size.
            files?.let {
                for (fileEntity in it) {
                    if (fileEntity.preview_url_small != null) {
                        smallPicList.add(fileEntity.preview_url_small!!)
                    }
                    if (fileEntity.preview_url != null) {
                        bigPicList.add(fileEntity.preview_url!!)
                    }
                }
            }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ReplyEntity : Serializable {
        var id: String? = null

        var userid: String? = null

        var parent_id: String? = null

        /**
         * Held as a String here, while CommentEntity keeps the same count as Int?.
         */
        var commendernum: String? = null

        var addtime: String? = null

        var content: String? = null

        var code_content: String? = null

        var realname: String? = null

        var replyrealname: String? = null

        var comment_id: String? = null

        var praise = 0

        var commenders: String? = null

        var files: ArrayList<CommImageEntity>? = null

        //小图
        val smallPicList = ArrayList<String>()

        //大图
        val bigPicList = ArrayList<String>()

        /**
         * Fills only the image lists; code_content is not decoded here, so content stays as
         * received.
         */
        fun convert() {
            files?.let {
                for (fileEntity in it) {
                    if (fileEntity.preview_url_small != null) {
                        smallPicList.add(fileEntity.preview_url_small!!)
                    }
                    if (fileEntity.preview_url != null) {
                        bigPicList.add(fileEntity.preview_url!!)
                    }
                }
            }
        }
    }
}
