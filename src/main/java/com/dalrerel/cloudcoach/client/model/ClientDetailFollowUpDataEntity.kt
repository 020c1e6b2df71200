/*
 * Models a follow-up detail response read by Jackson, where unknown JSON keys are ignored at every
 * level, and prepares its list items for display. Each ItemData keeps the raw server fields. Once
 * convert() is called, it also holds derived display values: a joined supporter line, clickable
 * SpannableStrings for supporters, client, project and comment authors, decoded note and comment
 * text, and a typed extend object. The clickable spans share one look and open member, client or
 * project detail screens through AppManager. convert() must run before any display field is read,
 * because the spans are built only there.
 */
package com.dalrerel.cloudcoach.client.model

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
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
import com.dalrerel.cloudcoach.project.model.FollowActionEntity
import com.dalrerel.cloudcoach.project.model.FollowDataEntity
import com.dalrerel.cloudcoach.project.model.FollowReportEntity
import com.dalrerel.cloudcoach.utils.Base64
import com.dalrerel.cloudcoach.utils.Preference
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClientDetailFollowUpDataEntity : Serializable {
    /**
     * Values of ItemData.special_type that convert() checks to choose the class that special_value
     * is parsed into.
     */
    companion object {
        val TYPE_PROJECT_ACTION = "action_plan"
        val TYPE_ANALYSE_REPORT = "pro_analyse"
    }
    var auth: Auth? = null
    var head: Head? = null
    var followup: FollowDataEntity? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Auth : Serializable {
        var is_edit: String? = null
        var is_delete: String? = null
        @JsonProperty("is_add_followup")
        var is_add_followup: String? = null
        var is_add: String? = null
        @JsonProperty("is_show_update_note")
        var is_show_update_note: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Head : Serializable {
        var position: String? = null
        var action: String? = null
        var target: String? = null
        var resource: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Followup : Serializable {
        /**
         * Items of the follow-up list; the setter is private, so outside code can read the list
         * but not replace it.
         */
        var list: List<ItemData>? = null
            private set
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ItemData : Serializable, CommIdEntity {
        var pro_id: String? = null
        var pro_name: String? = null
        var client_name: String? = null
        var client_id: String? = null
        /**
         * Returns the item id, or an empty string when id is null, so CommIdEntity callers always
         * get a non-null value.
         */
        override fun getCommId(): String {
            return if (id == null) "" else id!!
        }

        var id: String? = null
        var corpid: String? = null
        var createuserid: String? = null
        var document: String? = null
        var files: String? = null
        var stamp: String? = null
        var tablename: String? = null
        var addtime: String? = null
        var createname: String? = null
        var relationid: String? = null
        var remind_user: String? = null
        var remind_user_name: String? = null
        var activity_note: String? = null
        /**
         * Base64 form of the note; convert() decodes it into activity_note, overwriting whatever
         * the JSON put there.
         */
        var encode_note: String? = null
        var special_type: String? = null //特殊字段（服务报告pro_analyse）
        /**
         * JSON text that convert() parses into extend when special_type matches one of the
         * companion constants.
         */
        var special_value: String? = null
        var realname: String? = null
        var location: Any? = null
        var userid: String? = ""

        var name: String? = null

        var followup_user_field: String? = null

        var followup_user_value: String? = null
        var extend: Any? = null // 扩展字段

        var support: MutableList<SupportEntity>? = null
        var comments: MutableList<CommentsEntity>? = null
        var class_list: MutableList<ClassEntity>? = null

        var followup_save: String? = null
        var followup_del: String? = null
        var is_pro_del: String? = null
        var head: String? = null
        var dep_id: String? = null
        var dep_name: String? = null
        var classification: String? = null
        var clue_id: String? = null

        //显示的内容
        var supportName: String? = null
        /**
         * These display fields are not server data; they stay null (and hasPrise stays false)
         * until convert() fills them.
         */
        var supportContent: SpannableString? = null
        var clientContent: SpannableString? = null
        var projectContent: SpannableString? = null
        /**
         * Set true by convert() when the current user's id appears among the supporters; convert()
         * never sets it back to false.
         */
        var hasPrise: Boolean = false

        @JsonIgnoreProperties(ignoreUnknown = true)
        class CommentsEntity : Serializable {
            var id: String? = null
            var content: String? = null
            /**
             * Decoded into content by the parent ItemData.convert() before this comment's own
             * convert() runs.
             */
            var encode_content: String? = null
            @JsonProperty("is_reply")
            var is_reply: String? = null
            var create_userid: String? = null
            var to_userid: String? = null
            var support_userid: String? = null
            var fo_id: String? = null
            var addtime: String? = null
            var stamp: String? = null
            var to_comment_id: String? = null
            var corpid: String? = null
            @JsonProperty("is_me")
            var is_me: Int = 0
            var create_realname: String? = null
            var to_realname: String? = null
            var replyContent: SpannableString? = null

            /**
             * Builds replyContent from the author, the optional reply target and the content, with
             * the names as clickable spans. With is_reply "1", create_realname "Li", to_realname
             * "Wang" and content "ok", the text is Li回复Wang：ok; the author span covers 0..2 and
             * the target span covers 4..8. Otherwise the text is Li：ok with one span over 0..2.
             * Null names become empty strings, giving empty spans.
             */
            fun convert() {
                val createName = create_realname ?: ""
                val replyName = to_realname ?: ""
                val text: String
                if (is_reply == "1") {
                    text = createName + "回复" + replyName + "：" + content
                } else {
                    text = createName + "：" + content
                }
                replyContent = SpannableString(text)
                if (is_reply == "1") {
                    var index = 0
                    // A null user id is passed as an empty string, so the span still exists and
                    // opens member detail with an empty id.
                    replyContent!!.setSpan(ReplyClickable(if (create_userid == null) "" else create_userid!!), index, index + createName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // Skips past the author name and the two characters of the reply marker, so
                    // the next span starts on the target name.
                    index += createName.length + 2
                    replyContent!!.setSpan(ReplyClickable(if (to_userid == null) "" else to_userid!!), index, index + replyName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    replyContent!!.setSpan(ReplyClickable(if (create_userid == null) "" else create_userid!!), 0, createName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            /**
             * Draws a name in a fixed colour without underline and opens that member's detail page
             * on tap; because it also implements View.OnClickListener, one onClick serves both
             * interfaces.
             */
            inner class ReplyClickable(private val id: String) : ClickableSpan(), View.OnClickListener {

                override fun onClick(v: View) {
                    AppManager.gotoMemberDetail(id)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.parseColor("#06A65E")
                    ds.isUnderlineText = false
                }
            }
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        class SupportEntity : Serializable {
            var userid: String? = null
            var realname: String? = null
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        class ClassEntity : Serializable {
            var id: String? = null
            var name: String? = null
        }


        /**
         * Fills all display fields from the raw data and must run after deserialization. Order
         * matters: supportName is built first because convertSupport() wraps it and computes span
         * offsets against it. Each converter is guarded separately, so one failure leaves the
         * others' results in place. Comment and note decoding fall back to empty text on failure.
         */
        fun convert() {
            val supportBuilder = StringBuilder()
            val myId = Preference.getInstance(CloudApplication.getInstance()).userId
            if (this.support != null && this.support!!.isNotEmpty()) {
                for (i in support!!.indices) {
                    val item = support!![i]
                    // A full-width comma goes only between names already written. A null realname
                    // adds nothing, so no comma follows it either. convertSupport() repeats these
                    // exact rules, which keeps its offsets aligned with this string.
                    if (supportBuilder.isNotEmpty())
                        supportBuilder.append("，")
                    supportBuilder.append(item.realname ?: "")
                    if (item.userid != null && item.userid == myId) {
                        hasPrise = true
                    }
                }
            }
            this.supportName = supportBuilder.toString()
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

            if (this.comments != null && !this.comments!!.isEmpty()) {
                for (i in this.comments!!.indices) {
                    try {
                        // Comment text is always replaced by the decoded encode_content, so the
                        // comment's convert() below sees the decoded text.
                        this.comments!![i].content = Base64.decode(this.comments!![i].encode_content)

                    } catch (e: Exception) {
                        e.printStackTrace()
                        this.comments!![i].content = ""
                    }

                    try {
                        this.comments!![i].convert()
                    } catch (e: Exception) {
                        Log.d("********", e.message)
                    }

                }
            }

            try {
                this.activity_note = Base64.decode(this.encode_note)
            } catch (e: Exception) {
                e.printStackTrace()
                this.activity_note = ""
            }
            // String?.equals returns false for a null special_type, so when nothing matches,
            // extend keeps its deserialized value.
            if (this.special_type.equals(TYPE_ANALYSE_REPORT)) {
                this.extend = JSONExtension.parseObject(special_value, FollowReportEntity::class.java)
            } else if (this.special_type.equals(TYPE_PROJECT_ACTION)) {
                this.extend = JSONExtension.parseObject(special_value, FollowActionEntity::class.java)
            }

        }

        /**
         * With no project name, projectContent is left untouched. Otherwise the whole labelled
         * line becomes one span that opens project detail for pro_id.
         */
        private fun convertProject() {
            if (TextUtils.isEmpty(pro_name)) {
                return
            }
            val project = "项目名称：" + pro_name
            val len = project.length

            projectContent = SpannableString(project)

            projectContent!!.setSpan(ProjectClickable(this), 0, 0 + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * Holds the owning item and reads pro_id only on tap, so the id present at click time is
         * used.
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
         * With no client name, clientContent is left untouched. Otherwise the whole labelled line
         * becomes one span that opens client detail for client_id.
         */
        private fun convertClient() {
            if (TextUtils.isEmpty(client_name)) {
                return
            }
            val client = "客户名称：" + client_name
            val len = client.length

            clientContent = SpannableString(client)

            clientContent!!.setSpan(ClientClickable(this), 0, 0 + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * Holds the owning item and reads client_id only when tapped.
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


        /**
         * Puts one clickable span over each supporter name inside supportName, with length as the
         * start offset of the next name. For names Li and Wang, supportName is Li，Wang: the first
         * span covers 0..2, length becomes 2, the comma moves it to 3, and the second span covers
         * 3..7. Names that are null or empty get no span.
         */
        private fun convertSupport() {
            if (this.support == null || this.support!!.isEmpty()) {
                return
            }
            // Relies on supportName being set earlier in convert(); called on its own, it would
            // wrap whatever supportName holds at that moment.
            supportContent = SpannableString(supportName)
            val supportBuilder = StringBuilder()
            var length = 0
            for (i in support!!.indices) {
                val item = support!![i]
                if (supportBuilder.isNotEmpty()) {
                    supportBuilder.append("，")
                    length++
                }
                supportBuilder.append(item.realname ?: "")
                val len = item.realname?.length ?: 0
                if (len != 0)
                    supportContent!!.setSpan(Clickable(item), length, length + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Resynchronises with the builder after each name instead of adding len, which
                // also keeps offsets right for null names.
                length = supportBuilder.length
            }
        }

        /**
         * Opens the tapped supporter's member detail page, with the same span style as the other
         * links.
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
    }
}
