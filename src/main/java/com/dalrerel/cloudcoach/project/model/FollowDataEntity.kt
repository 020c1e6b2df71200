/*
 * Holds one page of follow-up records as read from JSON by Jackson, plus the text and links
 * derived from them for display. Each ItemData must have convert() called after deserialization to
 * fill its derived fields: the joined supporter names, hasPrise, the decoded note and comment
 * texts, the extend object, and the SpannableStrings. Those strings carry ClickableSpans that open
 * member, project or client detail screens through AppManager. All the spans share one green,
 * non-underlined link style.
 */
package com.dalrerel.cloudcoach.project.model

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.CloudApplication
import com.dalrerel.cloudcoach.comm.model.CommIdEntity
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Base64
import com.dalrerel.cloudcoach.utils.Preference

import java.io.Serializable

/**
 * Unknown JSON keys are ignored, so extra server fields do not fail deserialization; the nested
 * classes do the same.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class FollowDataEntity : Serializable {

    var new_message_total: String? = null
    var new_last_time: Int = 0

    var head: String? = null
    /**
     * Records for this page; none of their derived fields are set until convert() runs on each
     * one.
     */
    var list: List<ItemData>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ItemData : Serializable,CommIdEntity {
        /**
         * Returns "" rather than null when id is missing, so callers of CommIdEntity always get a
         * String.
         */
        override fun getCommId(): String = id?:""
        var id: String? = null
        var relationid: String? = null
        var userid: String? = null
        var realname: String? = null
        var dep_id: String? = null
        var dep_name: String? = null
        var head: String? = null
        var addtime: String? = null
        var addtime_format: String? = null
        var addr: String? = null
        var latitude: String? = null
        var longitude: String? = null
        var content: String? = null
        var files: String? = null
        var contactids: String? = null
        var contactnames: String? = null
        var followup_save: String? = null
        var followup_del: String? = null
        var stamp: String? = null
        var corpid: String? = null
        var createuserid: String? = null
        var createname: String? = null
        var supportName: String? = null
        /**
         * Built by convertSupport() from supportName; stays null when the support list is null or
         * empty.
         */
        var supportContent: SpannableString? = null
        var support: List<SupportEntity>? = null//点赞
        var travel_expenses: String? = null
        /**
         * Only convert() sets this, and only ever to true, so calling convert() again never clears
         * it.
         */
        var hasPrise: Boolean = false
        var comments: List<CommentsEntity>? = null
        var document: String? = null
        var location: Any? = null
        var pro_id: String? = null
        var clue_id: String? = null
        var class_list: List<ClassEntity>? = null
        var is_pro_del: String? = null
        var pro_name: String? = null
        var pro_username: String? = null
        var classification: String? = null
        var followup_user_field: String? = null
        var followup_user_value: String? = null
        var projectContent: SpannableString? = null //项目名称
        var client_id: String? = null
        var client_name: String? = null
        var clientContent: SpannableString? = null //客户名称
        var remind_user: String? = null
        var name: String? = null
        var a_id: String? = null
        var a_name: String? = null
        var a_from: String? = null
        var tablename: String? = null
        var plan_id: String? = null
        var activity_note: String? = null
        var encode_note: String? = null
        var special_type: String? = null
        var special_value: String? = null
        /**
         * Replaced by convert() only when special_type matches one of the companion constants;
         * otherwise it keeps its deserialized value.
         */
        var extend: Any? = null //扩展字段
        var remind_user_name: String? = null
        var isOnlyAdd:Boolean? = false //是否只是添加
        var isFrist:Boolean? = false //是否第一次
        /**
         * Order matters here: supportName must be built before convertSupport(), which wraps it.
         * Each comment's content must be decoded before that comment's convert(), which embeds it.
         * Each step has its own try, so one failure does not stop the later steps.
         */
        fun convert() {
            val ids = StringBuilder()
            val myId = Preference.getInstance(CloudApplication.getInstance()).userId

            support?.forEach {
                // Names are joined with a full-width comma, so "Li" and "Wang" give "Li，Wang". A
                // null realname still adds a separator around an empty segment.
                if (ids.isNotEmpty()) ids.append("，")
                ids.append(it.realname ?: "")
                // A supporter whose userid is null never counts as the current user.
                if (it.userid != null && it.userid == myId) {
                    hasPrise = true
                }
            }

            supportName = ids.toString()
            try {
                convertSupport()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                convertClient()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                convertProject()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            comments?.forEach {
                try {
                    // If decoding fails, content becomes "", so the comment still renders, just
                    // without text.
                    it.content = Base64.decode(it.encode_content)
                } catch (e: Exception) {
                    e.printStackTrace()
                    it.content = ""
                }
                try {
                    it.convert()
                } catch (e: Exception) {
                    Log.d("********", e.message)
                }
            }

            try {
                // Overwrites any deserialized activity_note; it falls back to "" when decoding
                // fails.
                activity_note = Base64.decode(encode_note)
            } catch (e: Exception) {
                e.printStackTrace()
                activity_note = ""
            }
            // Parses special_value into the type chosen by special_type; any other type leaves
            // extend unchanged.
            if (special_type == TYPE_ANALYSE_REPORT) {//报告点评
                extend = JSONExtension.parseObject(special_value, FollowReportEntity::class.java)
            } else if (special_type == TYPE_PROJECT_ACTION) {//行动计划
                extend = JSONExtension.parseObject(special_value, FollowActionEntity::class.java)
            }
        }

        private fun convertProject() {
            if (TextUtils.isEmpty(pro_name)) {
                return
            }
            // The span covers the prefix as well as the name, so the whole line is clickable.
            val preStr = "项目名称："
            val str = "$preStr$pro_name"
            val length = str.length
            projectContent = SpannableString(str)
            projectContent!!.setSpan(ProjectClickable(this), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        private fun convertClient() {
            if (TextUtils.isEmpty(client_name)) {
                return
            }
            val preStr = "客户名称："
            val str = "$preStr$client_name"
            val length = str.length
            clientContent = SpannableString(str)
            clientContent!!.setSpan(ClientClickable(this), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * Rebuilds the same joined string as convert() purely to find each name's offsets, so the
         * separator and order must match it exactly. For "Li" and "Wang": the first span is 0..2
         * and size becomes 2; then "，" makes size 3, and the second span is 3..7.
         */
        private fun convertSupport() {
            if (support == null || support!!.isEmpty()) return
            supportContent = SpannableString(supportName)
            var size = 0
            val sb = StringBuilder()
            support?.forEach {
                if (sb.isNotEmpty()) {
                    sb.append("，")
                    size++
                }
                sb.append(it.realname ?: "")
                val start = size
                val end = start + (it.realname?.length ?: 0)
                size = sb.length
                // An empty or null name gets no span, but size has already moved forward, so later
                // offsets stay correct.
                if (end == start) return@forEach
                supportContent?.setSpan(Clickable(it), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }


        @JsonIgnoreProperties(ignoreUnknown = true)
        class SupportEntity : Serializable {
            var userid: String? = null
            var realname: String? = null
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        class CommentsEntity : Serializable {
            var id: String? = null
            var fo_id: String? = null
            var create_userid: String? = null
            var addtime: String? = null
            var stamp: String? = null
            var corpid: String? = null
            var create_realname: String? = null
            var to_comment_id: String? = null
            var support_userid: String? = null
            @JsonProperty("is_reply")
            var is_reply: String? = null   //1:回复回复
            @JsonProperty("is_me")
            var is_me: Int = 0
            var to_userid: String? = null
            var to_realname: String? = null
            var encode_content: String? = null
            var content: String? = null
            var replyContent: SpannableString? = null


            fun convert() {
                // A reply reads "Li回复Wang：text"; anything else reads "Li：text".
                val temp = ("" + (create_realname ?: "") +
                        if (is_reply == "1") "回复${to_realname ?: ""}：$content" else "：$content")

                replyContent = SpannableString(temp)
                if (is_reply == "1") {
                    val start = 0
                    val end = (create_realname ?: "").length
                    // The added 2 is the length of "回复" between the two names; with "Li" and
                    // "Wang" the spans are 0..2 and 4..8.
                    val start2 = end + 2
                    val end2 = start2 + (to_realname ?: "").length
                    replyContent!!.setSpan(ReplyClickable(this.create_userid ?: ""), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    replyContent!!.setSpan(ReplyClickable(this.to_userid ?: ""), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    replyContent!!.setSpan(ReplyClickable(this.create_userid ?: ""), 0, (this.create_realname
                            ?: "").length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

            }


            /**
             * Captures the user id when the span is built, so later changes to the comment's ids
             * do not change where a click goes.
             */
            inner class ReplyClickable(private val id: String) : ClickableSpan(), View.OnClickListener {

                override fun onClick(v: View) {
                    AppManager.gotoMemberDetail(id)
                }

                /**
                 * The same link color and no underline are used in every span class in this file.
                 */
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.parseColor("#06A65E")
                    ds.isUnderlineText = false
                }

            }

        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        class ClassEntity : Serializable {
            var id: String? = null
            var name: String? = null
        }


        /**
         * Opens the detail page of the supporter whose name this span covers.
         */
        inner class Clickable(private val item: SupportEntity?) : ClickableSpan(), View.OnClickListener {

            override fun onClick(v: View) {
                AppManager.gotoMemberDetail(item?.userid)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#06A65E")
                ds.isUnderlineText = false
            }

        }

        /**
         * Reads pro_id from the record at click time, not when the span is built.
         */
        inner class ProjectClickable(private val item: ItemData?) : ClickableSpan(), View.OnClickListener {

            override fun onClick(v: View) {
                AppManager.gotoProjectDetail(item?.pro_id)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#06A65E")
                ds.isUnderlineText = false
            }

        }

        /**
         * Like ProjectClickable, it reads client_id only when clicked.
         */
        inner class ClientClickable(private val item: ItemData?) : ClickableSpan(), View.OnClickListener {

            override fun onClick(v: View) {
                AppManager.gotoClientDetail(item?.client_id)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#06A65E")
                ds.isUnderlineText = false
            }

        }

    }

    companion object {
        /**
         * Compared against special_type in convert() to choose the class that special_value is
         * parsed into.
         */
        val TYPE_PROJECT_ACTION = "action_plan"
        val TYPE_ANALYSE_REPORT = "pro_analyse"
    }
}
