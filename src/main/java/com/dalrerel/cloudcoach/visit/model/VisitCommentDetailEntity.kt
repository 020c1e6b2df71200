/*
 * Holds one visit comment with its replies and attachments. After deserialization, convert fills
 * the image URL lists here and in each reply, so that views can read them directly.
 */
package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.project.model.CommImageEntity

import java.io.Serializable
import java.util.ArrayList

@JsonIgnoreProperties(ignoreUnknown = true)
class VisitCommentDetailEntity : Serializable {
    var id: String? = null

    var userid: String? = null

    var addtime: String? = null

    //格式化后的时间
    var addformattime: String? = null

    var content: String? = null

    var visit_id: String? = null

    var head: String? = null

    var realname: String? = null

    /**
     * These primitive counters default to 0 when the key is absent.
     */
    var delete = 0

    var commendernum = 0

    var praise = 0

    var replynum = 0

    var files: List<CommImageEntity>? = null

    var replys: List<VisitCommentEntity.ReplyEntity>? = null

    var commenderUsers: List<CommenderUsersEntity>? = null

    //小图
    val smallPicList = ArrayList<String>()

    //大图
    val bigPicList = ArrayList<String>()

    /**
     * Appends rather than replaces, so a second call duplicates every URL. The two lists can also
     * differ in length: three files with one missing preview_url_small give 2 small and 3 big
     * entries, so indexes do not pair up across the lists.
     */
    fun convert(){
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

        replys?.let {
            for (replyEntity in it) {
                replyEntity.convert()
            }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class CommenderUsersEntity : Serializable {
        var realname: String? = null
        var userid: String? = null
        var head: String? = null
    }
}
