/*
 * Builds, sends, recalls and clears chat messages through RongIMClient, and reads fields out of
 * the JSON extra carried by incoming text messages. The messageParse helpers follow one path:
 * parse TextMessage.extra into a map, turn its "data" entry back into JSON and parse it again,
 * then stringify one key of the result. Outgoing text and voice pass through sendMessage, which
 * adds mentions and wraps the content in a Message before calling send. Photos are converted to
 * image messages off the main thread by handleImage and sent with sendImageMessage. Send outcomes
 * of both paths are reported as EventBus events through doAttached, doSuccess and doFail, and
 * getPushContent supplies the push text for every send.
 */
package com.dalrerel.cloudcoach.im.manager

import com.j256.ormlite.dao.Dao

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.text.TextUtils

import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.model.Event
import com.dalrerel.cloudcoach.im.model.FollowMessageContent
import com.dalrerel.cloudcoach.im.model.GroupBak
import com.dalrerel.cloudcoach.im.model.HistoryMessageContent
import com.dalrerel.cloudcoach.im.model.ProjectReportMessageContent
import com.dalrerel.cloudcoach.im.model.ProjectVoiceMessageContent
import com.dalrerel.cloudcoach.im.model.ThemeMessageContent
import com.dalrerel.cloudcoach.im.utils.DateUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.Md5
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.MentionedInfo
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.message.GroupNotificationMessage
import io.rong.message.ImageMessage
import io.rong.message.InformationNotificationMessage
import io.rong.message.RecallNotificationMessage
import io.rong.message.RichContentMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus

/**
 * A Kotlin object with no properties of its own, so callers share one instance and any state lives
 * in the SDK, EventBus, LoadingDialog or Im.getInstance().
 */
object MessageManager {
    //咨询id
    fun messageParseConsultId(message: Message): String? {
        // Returns null only when the content is not a TextMessage; otherwise the result is
        // data["id"] stringified, so a missing key yields the text "null" rather than a Kotlin
        // null.
        var id: String? = null
        if (message.content is TextMessage) {
            // The "data" entry is serialized back to a JSON string and parsed a second time, so a
            // nested object ends up as a map that can be indexed by key, whatever type the first
            // parse gave it.
            val extra = JSONExtension.parseMap((message.content as TextMessage).extra)
            val data = JSONExtension.parseMap(
                JSONExtension.toJSONString(
                    extra.get(
                        "data"
                    )
                )
            )
            id = data["id"].toString()
        }
        return id
    }

    //任务id
    fun messageParseTaskId(message: Message): String? {
        // Same two-step parse as messageParseConsultId, reading data["id"]; the cast below needs
        // parseMap to hand back a HashMap instance.
        var id: String? = null
        if (message.content is TextMessage) {
            val extra = JSONExtension.parseMap((message.content as TextMessage).extra) as HashMap<String, Any>
            val data = JSONExtension.parseMap(
                JSONExtension.toJSONString(
                    extra["data"]
                )
            )
            id = data["id"].toString()
        }
        return id
    }

    //解析群组任务id
    fun messageParseScheduleId(message: Message): String? {
        // Stays null unless the content is text and extra["type"] passes the check below.
        var id: String? = null
        if (message.content is TextMessage) {
            val content = message.content as TextMessage
            val extra = JSONExtension.parseMap(content.extra)
            // The type must be a String equal to "schedule" in any letter case, e.g. "Schedule"
            // passes, while "task" or a numeric type leaves the result null.
            if (extra?.get("type") is String && (extra?.get("type") as String).equals(
                    "schedule",
                    ignoreCase = true
                )
            ) {
                val data = JSONExtension.parseMap(
                    JSONExtension.toJSONString(
                        extra.get(
                            "data"
                        )
                    )
                )
                id = data["id"].toString()
            }
        }
        return id
    }

    //商机id
    fun messageParseClueId(message: Message): String? {
        // The body matches messageParseConsultId; which kind of id comes back depends only on what
        // the sender put under data["id"].
        var id: String? = null
        if (message.content is TextMessage) {
            val extra = JSONExtension.parseMap((message.content as TextMessage).extra)
            val data = JSONExtension.parseMap(
                JSONExtension.toJSONString(
                    extra.get(
                        "data"
                    )
                )
            )
            id = data["id"].toString()
        }
        return id
    }

    /**
     * 推荐下拉消息id
     */
    fun messageParseResId(message: Message): String? {
        // Reads data["id"] through the same double parse; non-text content gives null.
        var id: String? = null
        if (message.content is TextMessage) {
            val extra = JSONExtension.parseMap((message.content as TextMessage).extra)
            val data = JSONExtension.parseMap(
                JSONExtension.toJSONString(
                    extra.get(
                        "data"
                    )
                )
            )
            id = data["id"].toString()
        }
        return id
    }

    /**
     * 推荐下拉跟进记录id
     */

    fun messageParsefollowupId(message: Message): String? {
        // Same lookup as the other id helpers: extra, then its "data" map, then the "id" key
        // stringified.
        var id: String? = null
        if (message.content is TextMessage) {
            val extra = JSONExtension.parseMap((message.content as TextMessage).extra)
            val data = JSONExtension.parseMap(
                JSONExtension.toJSONString(
                    extra.get(
                        "data"
                    )
                )
            )
            id = data["id"].toString()
        }
        return id
    }

    /**
     * 回复楼下点赞评论id
     */
    fun messageParseCommentId(message: Message): String? {
        // Also reads data["id"]; a "data" entry holding no "id" key still gives the string "null".
        var id: String? = null
        if (message.content is TextMessage) {
            val extra = JSONExtension.parseMap((message.content as TextMessage).extra)
            val data = JSONExtension.parseMap(
                JSONExtension.toJSONString(
                    extra.get(
                        "data"
                    )
                )
            )
            id = data["id"].toString()
        }
        return id
    }

    //项目评论id
    fun messageParseComment_projectId(message: Message): String? {
        // Identical path to messageParseConsultId, returning data["id"] as text.
        var id: String? = null
        if (message.content is TextMessage) {
            val extra = JSONExtension.parseMap((message.content as TextMessage).extra)
            val data = JSONExtension.parseMap(
                JSONExtension.toJSONString(
                    extra.get(
                        "data"
                    )
                )
            )
            id = data["id"].toString()
        }
        return id
    }

    //客户跟进id
    fun messageParseFollowUp_cline(message: Message): String? {
        // Reads data["id"] from the re-parsed "data" map; only TextMessage content is looked at.
        var id: String? = null
        if (message.content is TextMessage) {
            val extra = JSONExtension.parseMap((message.content as TextMessage).extra)
            val data = JSONExtension.parseMap(
                JSONExtension.toJSONString(
                    extra.get(
                        "data"
                    )
                )
            )
            id = data["id"].toString()
        }
        return id
    }

    //商机跟进id
    fun messageParseClue_FollowUp(message: Message): String? {
        // Same double parse, same "id" key; non-text messages give null.
        var id: String? = null
        if (message.content is TextMessage) {
            val extra = JSONExtension.parseMap((message.content as TextMessage).extra)
            val data = JSONExtension.parseMap(
                JSONExtension.toJSONString(
                    extra.get(
                        "data"
                    )
                )
            )
            id = data["id"].toString()
        }
        return id
    }

    /**
     * Reads the top-level extra["type"], not anything inside "data".
     */
    fun messageParseType(message: Message): String? {
        var type: String? = null
        if (message.content is TextMessage) {
            val content = message.content as TextMessage
            val extra = JSONExtension.parseMap(content.extra)
            // A missing type stringifies to "null", while non-text content leaves the result a
            // real null.
            type = extra?.get("type").toString()
        }
        return type
    }

    //消息id
    fun messageParseMessageId(message: Message): String? {
        // Uses the lowercase key "messageid" inside "data", not "id".
        var id: String? = null
        if (message.content is TextMessage) {
            val extra = JSONExtension.parseMap((message.content as TextMessage).extra)
            val data = JSONExtension.parseMap(
                JSONExtension.toJSONString(
                    extra.get(
                        "data"
                    )
                )
            )
            id = data["messageid"].toString()
        }
        return id
    }

    /**
     * 查询打卡消息id
     */
    fun messageParseClockId(message: Message): String? {
        // Unlike messageParseScheduleId, any String type passes; only a missing or non-String type
        // leaves the result null.
        var id: String? = null
        if (message.content is TextMessage) {
            val content = message.content as TextMessage
            val extra = JSONExtension.parseMap(content.extra)
            if (extra?.get("type") is String) {
                val data = JSONExtension.parseMap(
                    JSONExtension.toJSONString(
                        extra.get(
                            "data"
                        )
                    )
                )
                id = data["id"].toString()
            }
        }
        return id
    }

    /**
     * 查询打卡消息id
     */
    fun messageParseClockMessageId(message: Message): String? {
        // Same type gate as messageParseClockId, but returns data["messageid"] instead of
        // data["id"].
        var id: String? = null
        if (message.content is TextMessage) {
            val content = message.content as TextMessage
            val extra = JSONExtension.parseMap(content.extra)
            if (extra?.get("type") is String) {
                val data = JSONExtension.parseMap(
                    JSONExtension.toJSONString(
                        extra.get(
                            "data"
                        )
                    )
                )
                id = data["messageid"].toString()
            }
        }
        return id
    }

    /**
     * Gives the same result as messageParseType for every input, since both read extra["type"] the
     * same way.
     */
    fun messageParseMessageType(message: Message): String? {
        var type: String? = null
        if (message.content is TextMessage) {
            val content = message.content as TextMessage
            val extra = JSONExtension.parseMap(content.extra)
            type = extra?.get("type").toString()
        }
        return type
    }

    /**
     * 获取messageid
     */
    fun getMessageId(message: Message?): String {
        // A null message makes the safe call yield null and toString turns it into the text
        // "null", so the return is never a Kotlin null.
        return message?.messageId.toString()
    }

    /**
     * 发送文字消息
     */
    fun sendTextMessage(context: Context, conversation: Conversation?, content: String?) {
        // Goes through sendMessage so that @names in the text become mentions before sending.
        sendMessage(context, conversation, TextMessage.obtain(content))
    }
    //客户id
    fun messageParseClientId(message: Message): String? {
        // Reads data["id"] through the shared double parse.
        var id: String? = null
        if (message.content is TextMessage) {
            val content = message.content as TextMessage
            val extra = JSONExtension.parseMap(content.extra)
            val data = JSONExtension.parseMap(
                JSONExtension.toJSONString(
                    extra.get(
                        "data"
                    )
                )
            )
            id = data["id"].toString()
        }
        return id
    }
    //客户跟进id
    fun messageParseClientMessageId(message: Message): String? {
        // Returns data["messageid"]; a "data" object without that key gives "null".
        var id: String? = null
        if (message.content is TextMessage) {
            val content = message.content as TextMessage
            val extra = JSONExtension.parseMap(content.extra)
            val data = JSONExtension.parseMap(
                JSONExtension.toJSONString(
                    extra.get(
                        "data"
                    )
                )
            )
            id = data["messageid"].toString()
        }
        return id
    }

    //客户跟进解析
    fun messageParseClineFollowUpMessageId(message: Message): String? {
        // Same "messageid" lookup as messageParseClientMessageId.
        var id: String? = null
        if (message.content is TextMessage) {
            val content = message.content as TextMessage
            val extra = JSONExtension.parseMap(content.extra)
            val data = JSONExtension.parseMap(
                    JSONExtension.toJSONString(
                            extra.get(
                                    "data"
                            )
                    )
            )
            id = data["messageid"].toString()
        }
        return id
    }


    //商机解析
    fun messageParseClueMessageId(message: Message): String? {
        // Reads data["messageid"] from the re-parsed "data" map.
        var id: String? = null
        if (message.content is TextMessage) {
            val content = message.content as TextMessage
            val extra = JSONExtension.parseMap(content.extra)
            val data = JSONExtension.parseMap(
                JSONExtension.toJSONString(
                    extra.get(
                        "data"
                    )
                )
            )
            id = data["messageid"].toString()
        }
        return id
    }

    //商机跟进解析
    fun messageParseClueFollowUpMessageId(message: Message): String? {
        // Also returns data["messageid"]; non-text content gives null.
        var id: String? = null
        if (message.content is TextMessage) {
            val content = message.content as TextMessage
            val extra = JSONExtension.parseMap(content.extra)
            val data = JSONExtension.parseMap(
                JSONExtension.toJSONString(
                    extra.get(
                        "data"
                    )
                )
            )
            id = data["messageid"].toString()
        }
        return id
    }


    //拜访详情记录点赞评论id
    fun messageParseVistDetailMessageId(message: Message): String? {
        // Same "messageid" lookup through extra and then "data".
        var id: String? = null
        if (message.content is TextMessage) {
            val content = message.content as TextMessage
            val extra = JSONExtension.parseMap(content.extra)
            val data = JSONExtension.parseMap(
                JSONExtension.toJSONString(
                    extra.get(
                        "data"
                    )
                )
            )
            id = data["messageid"].toString()
        }
        return id
    }

    //项目点赞评论
    fun messageParseProjectFollowUpMessageId(message: Message): String? {
        // Reads data["messageid"]; the result depends only on the payload, not on the message
        // kind.
        var id: String? = null
        if (message.content is TextMessage) {
            val content = message.content as TextMessage
            val extra = JSONExtension.parseMap(content.extra)
            val data = JSONExtension.parseMap(
                JSONExtension.toJSONString(
                    extra.get(
                        "data"
                    )
                )
            )
            id = data["messageid"].toString()
        }
        return id
    }


    //项目跟进
    fun messageParseProjectId(message: Message): String? {
        // Returns data["id"], not "messageid", through the same double parse.
        var id: String? = null
        if (message.content is TextMessage) {
            val content = message.content as TextMessage
            val extra = JSONExtension.parseMap(content.extra)
            val data = JSONExtension.parseMap(
                JSONExtension.toJSONString(
                    extra.get(
                        "data"
                    )
                )
            )
            id = data["id"].toString()
        }
        return id
    }

    /**
     * 图片文件
     *
     * @param context      context
     * @param conversation conversation
     * @param photoList    file
     */
    fun sendPhotoList(
            context: Context,
            conversation: Conversation?,
            photoList: List<String>?
    ) {
        // The dialog is dismissed only by hideDialog from onError or onComplete, so the stream
        // must reach one of those for it to close.
        LoadingDialog.getInstance(context).show()

        // One Observable per path; each emits one Message, or completes empty when the file is
        // missing or conversion throws.
        val source: MutableList<Observable<Message?>> =
                ArrayList()

        // A null photoList adds no sources; zip over an empty list completes at once, so
        // onComplete hides the dialog.
        photoList?.forEach {
            source.add(handleImage(context, conversation, it))
        }

        // Each source is collected into a list so zip gets exactly one item per photo, even for
        // dropped ones; the combiner flattens, drops nulls and keeps photoList order, e.g. [[m1],
        // [], [m3]] becomes [m1, m3], then flatMap emits them one by one. The first subscribeOn
        // puts the image work on a new thread, observeOn moves callbacks to the main thread, and
        // the later subscribeOn runs the doOnSubscribe dialog call on the main thread.
        Observable.zip(source.map { it.toList().toObservable() }, Function<Array<Any?>, List<Message>> { t ->
            return@Function t.flatMap { it as List<*> }.filterNotNull().map {
                // Every non-null element is a Message, since each source is an
                // Observable<Message?>.
                it as Message
            }
        })
                .flatMap { Observable.fromIterable(it) }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { LoadingDialog.getInstance(context).show() }
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Message> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    // Runs on the main thread because of observeOn; an error ends the whole zip,
                    // so photos not yet emitted are not sent.
                    override fun onError(e: Throwable) {
                        hideDialog()
                        ToastUtils.alert(context, e.message)
                    }

                    override fun onComplete() {
                        hideDialog()
                    }

                    // Called once per converted photo; the SENDING event is posted before the SDK
                    // call, using the id the message holds at that point.
                    override fun onNext(message: Message) {
                        EventBus.getDefault().post(
                                Event.MessageSentStatusEvent(
                                        message.messageId,
                                        Message.SentStatus.SENDING
                                )
                        )
                        // The push text is computed per image, and an empty string is passed as
                        // the push data argument.
                        RongIMClient.getInstance()
                                .sendImageMessage(
                                        message,
                                        getPushContent(message.targetId, message),
                                        "",
                                        object : RongIMClient.SendImageMessageCallback() {
                                            // The image callbacks feed the same doAttached, doFail
                                            // and doSuccess handlers as send, so listeners see one
                                            // set of events for every message kind.
                                            override fun onAttached(message: Message) {
                                                doAttached(message)
                                            }

                                            override fun onError(message: Message, errorCode: RongIMClient.ErrorCode) {
                                                doFail(message)
                                            }

                                            override fun onSuccess(message: Message) {
                                                MessageManager.doSuccess(message)
                                            }

                                            override fun onProgress(message: Message, progress: Int) {
                                                // The same event object is stored in
                                                // FileMessageManager first and then posted, so
                                                // subscribers reading the manager already see this
                                                // progress.
                                                val fileMessageEvent = Event.FileMessageEvent(message, progress, 1, RongIMClient.ErrorCode.UNKNOWN)
                                                FileMessageManager.getInstance().updateFileMessage(fileMessageEvent)
                                                EventBus.getDefault().post(fileMessageEvent)
                                            }
                                        })
                    }
                })
    }

    /**
     * Called from both terminal callbacks of sendPhotoList.
     */
    private fun hideDialog() {
        LoadingDialog.getInstance().dismiss()
    }

    /**
     * 语音文件
     *
     * @param context      context
     * @param conversation conversation
     * @param fileName     data
     * @param duration     time
     */
    fun sendVoiceMessage(
            context: Context,
            conversation: Conversation?,
            fileName: String?,
            duration: Int?
    ) {
        // A path that does not exist ends the call with no toast and no event.
        val oldFile = File(fileName)
        if (!oldFile.exists()) {
            return
        }

        // The recording is copied into the app cache under a millisecond-stamped .amr name, so the
        // VoiceMessage points at the copy rather than the caller's file.
        val copyFile = File(context.cacheDir, "voice_${System.currentTimeMillis()}.amr")
        try {
            // use closes both streams even if a read or write throws; read returns -1 at end of
            // stream, and each write covers only the bytes actually read.
            FileInputStream(fileName).use { fis ->
                FileOutputStream(copyFile).use { fos ->
                    val buffer = ByteArray(1024)
                    var length = fis.read(buffer)
                    while (length != -1) { //防止最后一段不够
                        fos.write(buffer, 0, length)
                        length = fis.read(buffer)
                    }
                    fos.flush()
                }
            }
            // The original is deleted only after the copy finished without IOException; a failed
            // copy leaves it in place and shows the toast. The delete result is not checked.
            oldFile.delete()
            // A null duration is sent as 0.
            val voiceMessage = VoiceMessage.obtain(Uri.fromFile(copyFile), duration ?: 0)
            sendMessage(context, conversation, voiceMessage)
        } catch (e: IOException) {
            e.printStackTrace()
            ToastUtils.alert(context, "消息发送失败")
        }
    }

    /**
     * 解析文字消息，生成at对象
     *
     * @param content text
     * @return 被@用户的im用户id列表
     */
    private fun getAtUserList(content: String): List<String> {
        // Finds each "@" plus the shortest run up to the next whitespace character;
        // substring(start + 1, end - 1) drops the "@" and that whitespace. E.g. "hi @abc ok"
        // matches "@abc " and looks up "abc", while a name ending the text with no whitespace
        // after it is not matched.
        val atList = mutableListOf<String>()
        val pattern = Pattern.compile("@.*?\\s")
        val regexStrSb = StringBuilder()

        val matchers = pattern.matcher(content)
        while (matchers.find()) {

            val start = matchers.start()
            val end = matchers.end()
            if (regexStrSb.isNotEmpty()) {
                regexStrSb.append(",")
            }
            val listName = content.substring(start + 1, end - 1)
            // Requires userCache to be set, or the !! throws; names it cannot resolve are skipped,
            // and a user mentioned twice is added twice.
            val user = Im.getInstance().userCache!!.getUserByName(listName)
            if (user != null) {
                atList.add(user.im_userid.toString())
            }
        }
        return atList
    }

    /**
     * 根据类型区分发送消息
     */
    private fun sendMessage(context: Context, conversation: Conversation?, body: MessageContent) {
        // Only text content is scanned for mentions; MentionedInfo of type PART is set only when
        // at least one name resolved, so other text goes out with no mention data.
        if (body is TextMessage) {
            val content = body.content
            val atList = getAtUserList(content)
            if (atList.isNotEmpty()) {
                //文字消息可以@对象
                val info = MentionedInfo()
                info.mentionedUserIdList = atList
                info.type = MentionedInfo.MentionedType.PART
                body.mentionedInfo = info
            }
        }
        // A null conversation gives a message with null target and type, which is still handed to
        // send.
        val message = Message.obtain(conversation?.targetId, conversation?.conversationType, body)
        send(message)
    }

    /**
     * 获取推送消息内容
     *
     * @param targetId 会话目标id
     * @param message  消息
     * @return 推送内容
     */
    fun getPushContent(targetId: String?, message: Message): String {
        var groupName: String?
        var userName = ""
        // System-conversation text is returned as is, with no sender or group prefix.
        if (message.conversationType == Conversation.ConversationType.SYSTEM && message.content is TextMessage) {
            return (message.content as TextMessage).content
        }
        try {
            // The prefix comes from the current user's realname and, for groups, the cached
            // GroupBak row keyed by targetId; either lookup may throw, which the catches below
            // absorb.
            val im = Im.getInstance()
            val userId = im.preference!!.userId
            val user = im.userCache!!.getUser(userId)
            userName = user?.realname ?: ""
            try {
                val dao = im.dataBaseManager!!.getDao<Dao<GroupBak, Any>, GroupBak>(
                        GroupBak::class.java
                )
                val groupBak = dao.queryForId(targetId)
                groupName = if (groupBak != null) groupBak.group_name else ""
                // Names longer than 10 characters keep their first 10 plus "...", e.g. a
                // 12-character name becomes 13 characters.
                if (!TextUtils.isEmpty(groupName) && groupName!!.length > 10) {
                    groupName = groupName.substring(0, 10) + "..."
                }
                // Groups get "userName(groupName):", e.g. user "Amy" in group "Sales" gives
                // "Amy(Sales):"; every other type uses the bare user name with no colon.
                if (message.conversationType == Conversation.ConversationType.GROUP) {
                    groupName = String.format("$userName(%s)", groupName)
                    groupName = "$groupName:"
                } else {
                    groupName = userName
                }
            } catch (e: Exception) {
                // If the group lookup fails, the prefix falls back to the user name alone.
                e.printStackTrace()
                groupName = userName
            }
        } catch (e: Exception) {
            // The outer catch covers the preference or user lookup failing; userName may then
            // still be empty.
            e.printStackTrace()
            groupName = userName
        }

        // Most types append a fixed label to the prefix. Notification, group-notification and
        // follow content ignore it, recall puts it before its text, and unknown types get a
        // placeholder; e.g. a group TextMessage "hello" gives "Amy(Sales):hello".
        return when (message.content) {
            is TextMessage -> groupName + (message.content as TextMessage).content
            is VoiceMessage -> groupName.toString() + "[语音]"
            is ImageMessage -> groupName.toString() + "[图片]"
            is RichContentMessage -> groupName.toString() + "[链接]"
            is InformationNotificationMessage -> "[系统提示]"
            is ThemeMessageContent -> groupName.toString() + "[话题]" + (message.content as ThemeMessageContent).content
            is HistoryMessageContent -> groupName.toString() + "[聊天记录]"
            is ProjectReportMessageContent -> groupName.toString() + "[项目分析报告]"
            is ProjectVoiceMessageContent -> groupName.toString() + "[语音备忘]"
            is GroupNotificationMessage -> (message.content as GroupNotificationMessage).message
            is FollowMessageContent -> (message.content as FollowMessageContent).title
            is RecallNotificationMessage -> "${groupName}撤回了一条消息"
            else -> "[不能识别的消息]"
        }
    }

    /**
     * 发送 融云消息
     *
     * @param message Message
     */
    fun send(message: Message) {
        // SENDING is posted before the SDK call, and the message's targetId is also passed as the
        // push data argument.
        EventBus.getDefault()
                .post(Event.MessageSentStatusEvent(message.messageId, Message.SentStatus.SENDING))
        RongIMClient.getInstance()
                .sendMessage(
                        message,
                        getPushContent(message.targetId, message),
                        message.targetId,
                        object : IRongCallback.ISendMessageCallback {
                            override fun onAttached(message: Message) {
                                doAttached(message)
                            }

                            override fun onSuccess(message: Message) {
                                doSuccess(message)
                            }

                            override fun onError(message: Message, errorCode: RongIMClient.ErrorCode) {
                                doFail(message)
                            }
                        })
    }

    /**
     * receivedStatus is changed in place before the SDK call, so the in-memory message reads as
     * read even if the update fails; ReadReceiptEvent is posted only on success. A null message
     * throws at the !! below.
     */
    fun setMessageRead(message: Message?) {
        val receivedStatus = message?.receivedStatus
        receivedStatus!!.setRead()
        RongIMClient.getInstance()
                .setMessageReceivedStatus(
                        message!!.messageId, message.receivedStatus,
                        object : RongIMClient.ResultCallback<Boolean>() {
                            override fun onSuccess(aBoolean: Boolean?) {
                                EventBus.getDefault().post(Event.ReadReceiptEvent(message))
                            }

                            override fun onError(errorCode: RongIMClient.ErrorCode) {}
                        })
    }

    /**
     * Handles the SDK's onAttached for both send paths by posting OnAttachMessage.
     */
    private fun doAttached(message: Message) {
        Log.d("***************", "onAttached")
        EventBus.getDefault().post(Event.OnAttachMessage(message))
    }

    /**
     * Posts OnMessageSendSuccess for both send paths; the log line is diagnostic only.
     */
    private fun doSuccess(message: Message) {
        Log.d("***************", "send success")
        EventBus.getDefault().post(Event.OnMessageSendSuccess(message))
    }

    /**
     * Failure is reported as a FAILED status event rather than its own event type, and the error
     * code is dropped.
     */
    private fun doFail(message: Message) {
        EventBus.getDefault().post(Event.MessageSentStatusEvent(message.messageId, Message.SentStatus.FAILED))
    }

    /**
     * 撤回
     *
     * @param message message
     */
    fun recallMessage(message: Message?) {
        // A null message or missing sentTime is checked as time 0; whether that counts as overtime
        // is up to DateUtils. Overtime messages only get a dialog on Im.getInstance().mCtx, which
        // must be non-null here, and no recall is attempted.
        if (DateUtils.isMessageOvertime(message?.sentTime ?: 0L)) {
            val mCtx_im = Im.getInstance().mCtx
            AlertDialog.Builder(mCtx_im!!)
                    .setCancelable(true)
                    .setTitle("温馨提示")
                    .setMessage("发送时间超过两分钟的消息，不能被撤回")
                    .setPositiveButton("确定", null)
                    .create()
                    .show()
            return
        }
        RongIMClient.getInstance()
                .recallMessage(
                        message,
                        "",
                        object : RongIMClient.ResultCallback<RecallNotificationMessage>() {
                            // If message was null, the recall event carries id 0.
                            override fun onSuccess(recallNotificationMessage: RecallNotificationMessage) {
                                EventBus.getDefault()
                                        .post(Event.MessageRecallEvent(message?.messageId ?: 0, recallNotificationMessage, true))
                            }

                            override fun onError(errorCode: RongIMClient.ErrorCode) {
                                // The failure toast uses Im.getInstance().mCtx, not a
                                // caller-provided context.
                                ToastUtils.alert(Im.getInstance().mCtx, "撤回失败")
                            }
                        })
    }

    /**
     * 获取缩略图的地址
     *
     * @param imageMessage imageMessage
     * @return uri
     */
    fun getImageMessageUrl(imageMessage: ImageMessage): Uri? {
        // Preference order is the local file if it still exists, then the thumbnail, then the
        // remote uri; a localUri whose file is gone falls through.
        if (imageMessage.localUri != null) {
            val file = File(imageMessage.localUri.path ?: "")
            if (file.exists()) {
                return imageMessage.localUri
            }
        }
        if (imageMessage.thumUri != null) {
            return imageMessage.thumUri
        }
        return if (imageMessage.remoteUri != null) {
            imageMessage.remoteUri
        } else null
    }

    /**
     * 获取大图的地址
     *
     * @param imageMessage imageMessage
     * @return uri
     */
    fun getImageMessageBigUrl(imageMessage: ImageMessage): Uri? {
        // Unlike getImageMessageUrl, the thumbnail is skipped, so only the full local file or the
        // remote uri is returned, or null.
        if (imageMessage.localUri != null) {
            val file = File(imageMessage.localUri.path ?: "")
            if (file.exists()) {
                return imageMessage.localUri
            }
        }
        return if (imageMessage.remoteUri != null) {
            imageMessage.remoteUri
        } else null
    }

    /**
     * 处理图片
     *
     * @param context      context
     * @param conversation conversation
     * @param file         data
     * @return 图片消息
     */
    private fun handleImage(context: Context, conversation: Conversation?, file: String): Observable<Message?> {
        // The work runs inside flatMap on the subscribing thread, which is the new thread in
        // sendPhotoList.
        return Observable.just(file)
                .flatMap(Function { t: String? ->
                    val oldFile = File(t!!)
                    if (!oldFile.exists()) return@Function Observable.empty<Message?>()
                    // File names are the MD5 of the current milliseconds plus a suffix, so thumb
                    // and source differ from each other.
                    val stampThumb = Md5.getMD5(System.currentTimeMillis().toString() + "thumb")!!
                    val thumb = "$stampThumb.jpg"
                    val stampSource = Md5.getMD5(System.currentTimeMillis().toString() + "source")!!
                    val source = "$stampSource.jpg"
                    val mTmpTakePhotoPath = File(context.cacheDir, source)
                    val mTmpTakePhotoPathThumb = File(context.cacheDir, thumb)
                    var fis: FileInputStream? = null
                    var fiscompress: FileOutputStream? = null
                    var fosThumb: FileOutputStream? = null
                    var bitmap: Bitmap? = null
                    var bitmapThumb: Bitmap? = null
                    try {
                        //画质压缩
                        fis = FileInputStream(t)
                        val options = BitmapFactory.Options()
                        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888 and keeps no
                        // alpha, halving the decoded bitmap's memory.
                        options.inPreferredConfig = Bitmap.Config.RGB_565
                        bitmap = BitmapFactory.decodeStream(fis, null, options)


                        //原图
                        mTmpTakePhotoPath.createNewFile()
                        fiscompress = FileOutputStream(mTmpTakePhotoPath)
                        // Re-encodes the full-size decoded bitmap at quality 100; a null decode
                        // result throws at the !!, is caught, and the photo is dropped.
                        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, fiscompress)

                        //缩略图
                        val scale = bitmap.height / bitmap.width.toFloat()
                        val matrix = Matrix()
                        matrix.setRectToRect(
                                RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()),
                                RectF(0f, 0f, 240f, 240 * scale),
                                Matrix.ScaleToFit.CENTER
                        )
                        bitmapThumb =
                                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                        //压缩
                        mTmpTakePhotoPathThumb.createNewFile()
                        fosThumb = FileOutputStream(mTmpTakePhotoPathThumb)
                        // The thumbnail is written at quality 60, lower than the 100 used for the
                        // full image.
                        bitmapThumb!!.compress(Bitmap.CompressFormat.JPEG, 60, fosThumb)
                        // The thumbnail uri goes first and the full-size copy second, both
                        // pointing at the new cache files.
                        val imageMessage =
                                ImageMessage.obtain(
                                        Uri.fromFile(mTmpTakePhotoPathThumb),
                                        Uri.fromFile(mTmpTakePhotoPath)
                                )
                        // finally still runs after this return; the message refers only to the
                        // written files, so the bitmaps can be recycled there.
                        return@Function Observable.just<Message?>(Message.obtain(
                                conversation?.targetId,
                                conversation?.conversationType,
                                imageMessage
                        ))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        try {
                            fis?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        try {
                            fiscompress?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        try {
                            fosThumb?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        // recycle releases both bitmaps' pixel memory whether or not conversion
                        // succeeded.
                        bitmap?.recycle()
                        bitmapThumb?.recycle()
                    }
                    // Reached only after an exception; the photo is dropped from the batch and no
                    // error reaches the subscriber.
                    Observable.empty<Message?>()
                })
    }

    /**
     * 设置消息已读
     *
     * @param conversation conversation
     */
    fun clearMessageUnreadStatus(conversation: Conversation?) {
        // A null conversation does nothing; the SDK result is ignored either way.
        if (conversation == null) {
            return
        }
        RongIMClient.getInstance()
                .clearMessagesUnreadStatus(
                        conversation.conversationType,
                        conversation.targetId,
                        object : RongIMClient.ResultCallback<Boolean?>() {
                            override fun onSuccess(aBoolean: Boolean?) {}
                            override fun onError(errorCode: RongIMClient.ErrorCode) {}
                        })
    }

    /**
     * 删除会话（同时删除消息）
     *
     * @param conversation conversation
     * @return bool
     */
    fun removeGroupAndMessage(conversation: Conversation?): Boolean {
        // result starts false and is written from the SDK callbacks; the type passed to both calls
        // is always GROUP, whatever conversationType the argument has.
        var result = false
        RongIMClient.getInstance()
                .clearMessages(
                        Conversation.ConversationType.GROUP,
                        conversation?.targetId,
                        object : RongIMClient.ResultCallback<Boolean?>() {
                            override fun onSuccess(aBoolean: Boolean?) {
                                result = aBoolean!!
                            }

                            override fun onError(errorCode: RongIMClient.ErrorCode?) {}
                        })
        // The removal is issued right after clearMessages, without waiting for its callback.
        RongIMClient.getInstance()
                .removeConversation(
                        Conversation.ConversationType.GROUP,
                        conversation?.targetId,
                        object : RongIMClient.ResultCallback<Boolean?>() {
                            override fun onSuccess(aBoolean: Boolean?) {
                                result = aBoolean!!
                                // Only a successful removal clears the unread status, using the
                                // conversation's own type, and calls returnMessageCount;
                                // exceptions from that call are printed and ignored.
                                if (result) {
                                    RongIMClient.getInstance()
                                            .clearMessagesUnreadStatus(
                                                    conversation?.conversationType,
                                                    conversation?.targetId,
                                                    object : RongIMClient.ResultCallback<Boolean>() {
                                                        override fun onSuccess(aBoolean: Boolean?) {}
                                                        override fun onError(errorCode: RongIMClient.ErrorCode?) {}
                                                    })
                                    try {
                                        Im.getInstance().returnMessageCount()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }

                            override fun onError(errorCode: RongIMClient.ErrorCode?) {}
                        })
        return result
    }
}
