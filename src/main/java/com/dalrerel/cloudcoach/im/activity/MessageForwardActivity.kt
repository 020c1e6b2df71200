/*
 * Routes the user from a notification or an IM message to the right screen, then closes itself.
 * onCreate shows a loading dialog and waits asynchronously for the IM service. On success it
 * starts data sync and hands the launch intent to parseIntent. Push links with the "rong" scheme
 * are decoded from the JSON in the "options" extra and dispatched by sender id and appData type.
 * Any other intent goes to parseBundle, which dispatches a parcelled Message by conversation type.
 * Detail screens are opened through IntentUtils, with the message center as the fallback;
 * onNewIntent repeats the routing for a reused instance.
 */
package com.dalrerel.cloudcoach.im.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.api.CallBack
import com.dalrerel.cloudcoach.im.manager.MessageManager
import com.dalrerel.cloudcoach.im.model.FollowMessageContent
import com.dalrerel.cloudcoach.im.service.ImService
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.push.RongPushClient
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity never calls setContentView; the loading dialog is its only UI. Every successful
 * route ends in finish(), so it acts as a pass-through between the notification and the target
 * screen.
 */
class MessageForwardActivity : AppCompatActivity() {

    companion object {
        /**
         * Tag for the push-path logs; the lifecycle and bundle logs use a literal tag instead.
         */
        private const val TAG = "MessageForwardActivity"
    }

    /**
     * Stores this activity as the Im context before anything else, so IM calls made during routing
     * have a context. The dialog shown here is dismissed in both callbacks. On failure the error
     * is shown and the activity closes without routing. Routing happens only after the service
     * callback arrives, so parseIntent never runs on an unready service from this path.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Im.instance.mCtx = this
        Log.d("**********", "MessageForwardActivity:OnCreate")
        LoadingDialog.getInstance(this).show()
        Im.instance.getImService(this, object : CallBack<ImService> {
            override fun onSuccess(data: ImService) {
                Im.instance.startSyncData()
                hideDialog()
                Log.d("**********", "初始化融云onSuccess")
                // Uses the activity's current intent, which is the one that first launched it;
                // later intents arrive through onNewIntent.
                parseIntent(intent)
            }

            override fun onFail(message: String?) {
                hideDialog()
                ToastUtils.alert(this@MessageForwardActivity, message)
                finish()
            }
        })
    }


    /**
     * Only a "rong" URI that carries an isFromPush query parameter takes the push path, and that
     * path always returns after finish(). A non-rong URI, no URI, or a rong URI without the
     * parameter falls through to parseBundle.
     */
    private fun parseIntent(intent: Intent) {
        if (intent.data != null && "rong" == intent.data?.getScheme()) {
            if (intent.data?.getQueryParameter("isFromPush") != null) {
                // If isFromPush has any value other than "true", nothing is opened and the
                // activity just finishes at the end of this branch.
                if (intent.data?.getQueryParameter("isFromPush") == "true") {
                    // The "options" string is expected to hold a JSON object with an optional "rc"
                    // object (sender and push metadata) and an optional "appData" string (the
                    // routing payload).
                    val options = intent.getStringExtra("options")
                    try {
                        val json = JSONObject(options)
                        // Both stay empty when "rc" is missing; then no sender branch below can
                        // match, and only the message center opens.
                        var fromUserId = ""
                        var conversationType = ""
                        if (json.has("rc")) {
                            val jsonObject = json.getJSONObject("rc")
                            Log.d(TAG, "rc:$jsonObject")
                            // getString throws JSONException when a key is missing. The exception
                            // skips all routing and lands in the catch below, which opens the
                            // message center.
                            fromUserId = jsonObject.getString("fromUserId")
                            conversationType = jsonObject.getString("conversationType")
                            val pushId = jsonObject.getString("id")
                            if (!TextUtils.isEmpty(pushId)) { //上报回执
                                RongPushClient.recordNotificationEvent(pushId)
                                Log.d(TAG,"pushId:$pushId")
                            }
                            // The ext object is only logged; it plays no part in routing.
                            if (jsonObject.has("ext")) {
                                if (jsonObject.getJSONObject("ext") != null) {
                                    val ext = jsonObject.getJSONObject("ext").toString()
                                    Log.d(TAG,"ext:$ext")
                                }
                            }
                        }
                        if (json.has("appData")) {//当用户自定义数据存在时
                            Log.d(TAG,"pushData:" + json.getString("appData"))
                            val appData = json.getString("appData")
                            // Each sender branch needs fromUserId to match and the conversation
                            // type to equal the SYSTEM enum's string form. The checks are separate
                            // ifs, but since fromUserId holds one value, at most one branch body
                            // runs.
                            if (fromUserId == "systemScheduleMessage" && conversationType ==
                                Conversation.ConversationType.SYSTEM.toString()) {
                                val json = JSONExtension.parseMap(appData)
                                var s = ""
                                // Only a String "type" is used; any other value leaves s empty, so
                                // no type check below matches and the branch opens nothing.
                                when (val any = json?.get("type")) {
                                    is String -> s = any
                                }
                                if (s.equals("schedule", true)) {
                                    // The nested "data" value is serialised back to JSON text and
                                    // parsed again to get a map; every branch reads its ids the
                                    // same way.
                                    val map =
                                        JSONExtension.parseMap(JSONExtension.toJSONString(json?.get("data")))
                                    var id = map.get("id").toString()
                                    IntentUtils.gotoScheduleDetail(this, id)
                                }
                            }
                            if (fromUserId == "systemCommentMessage" && conversationType ==
                                Conversation.ConversationType.SYSTEM.toString()) {
                                val json = JSONExtension.parseMap(appData)
                                var s = ""
                                when (val any = json?.get("type")) {
                                    is String -> s = any
                                }
                                if (s.equals("comment", true)) {
                                    val map =
                                        JSONExtension.parseMap(JSONExtension.toJSONString(json?.get("data")))
                                    var id = map.get("id").toString()
                                    var messageid = map.get("messageid").toString()
                                    IntentUtils.pushGotoCommentDetail(this,id.toString(),messageid)
                                }

                                // For comment replies on clues, clients and projects, a present id
                                // opens the matching detail, and a missing or empty id falls back
                                // to the message center. Plain "comment" passes its id on without
                                // this check.
                                if (s.equals("comment_clue", true)) {   //线索回复
                                    val map =
                                        JSONExtension.parseMap(JSONExtension.toJSONString(json?.get("data")))
                                    var id = map.get("id")?.toString() ?: ""
                                    var messageid = map.get("messageid").toString()
                                    // An absent id becomes an empty string and, like an empty id,
                                    // reaches gotoMessageCenter.
                                    if (!TextUtils.isEmpty(id)){
                                        IntentUtils.gotoPushClueFollowUpActivityDetail(this,id ?: "",messageid )
                                    }else{
                                        gotoMessageCenter()
                                    }

                                }
                                if (s.equals("comment_client", true)) {//客户回复
                                    val map =
                                        JSONExtension.parseMap(JSONExtension.toJSONString(json?.get("data")))
                                    var id = map.get("id")?.toString() ?: ""
                                    var messageid = map.get("messageid").toString()
                                    if (!TextUtils.isEmpty(id)){
                                        IntentUtils.gotoPushClineFollowUpActivityDetail(this,id ?: "",messageid )
                                    }else{
                                        gotoMessageCenter()
                                    }
                                }
                                if (s.equals("comment_project", true)) {//商机回复
                                    val map =
                                        JSONExtension.parseMap(JSONExtension.toJSONString(json?.get("data")))
                                    var id = map.get("id")?.toString() ?: ""
                                    var messageid = map.get("messageid").toString()
                                    if (!TextUtils.isEmpty(id)){
                                        IntentUtils.gotoPushProjectDetail(this,id ?: "",messageid )
                                    }else{
                                        gotoMessageCenter()
                                    }
                                }


                            }
                            if (fromUserId == "systemResMessage" && conversationType ==
                                Conversation.ConversationType.SYSTEM.toString()) {
                                val json = JSONExtension.parseMap(appData)
                                var s = ""
                                when (val any = json?.get("type")) {
                                    is String -> s = any
                                }
                                if (s.equals("res", true)) {
                                    val map =
                                        JSONExtension.parseMap(JSONExtension.toJSONString(json?.get("data")))
                                    var id = map.get("id").toString()
                                    IntentUtils.gotoResDetail(this, id)
                                }
                            }
                            if (fromUserId == "systemProjectMessage" && conversationType ==
                                Conversation.ConversationType.SYSTEM.toString()) {
                                val json = JSONExtension.parseMap(appData)
                                Log.d("json=****",json.toString())
                                var s = ""
                                when (val any = json?.get("type")) {
                                    is String -> s = any
                                }
                                // The "project" type opens the audit detail. "project_close" and
                                // "project_partners" both open the project detail with the same
                                // three values: id, data type and messageid.
                                if (s.equals("project", true)) {
                                    val map =
                                        JSONExtension.parseMap(JSONExtension.toJSONString(json?.get("data")))
                                    var id = map.get("id").toString()
                                    var ftype = map.get("type").toString()
                                    var messageid = map.get("messageid").toString()
                                    IntentUtils.gotoProjectAuditDetail(this,id,ftype,messageid)
                                }
                                if (s.equals("project_close", true)) {
                                    val map =
                                        JSONExtension.parseMap(JSONExtension.toJSONString(json?.get("data")))
                                    var id = map.get("id").toString()
                                    var ftype = map.get("type").toString()
                                    var messageid = map.get("messageid").toString()
                                    IntentUtils.gotoProjectDetail(this,id,ftype,messageid)
                                }
                                if (s.equals("project_partners", true)) {
                                    val map =
                                        JSONExtension.parseMap(JSONExtension.toJSONString(json?.get("data")))
                                    var id = map.get("id").toString()
                                    var ftype = map.get("type").toString()
                                    var messageid = map.get("messageid").toString()
                                    IntentUtils.gotoProjectDetail(this,id,ftype,messageid)
                                }
                            }
                            if (fromUserId == "systemInvoiceMessage" && conversationType ==
                                Conversation.ConversationType.SYSTEM.toString()) {
                                val json = JSONExtension.parseMap(appData)
                                Log.d("json=****",json.toString())
                                var s = ""
                                when (val any = json?.get("type")) {
                                    is String -> s = any
                                }
                                if (s.equals("invoice", true)) {
                                    val map =
                                        JSONExtension.parseMap(JSONExtension.toJSONString(json?.get("data")))
                                    var id = map.get("id").toString()
                                    var ftype = map.get("type").toString()
                                    var messageid = map.get("messageid").toString()
                                    IntentUtils.gotoInvoicePushDetail(this,id,ftype,messageid)
                                }
                                if (s.equals("payment", true)) {
                                    val map =
                                        JSONExtension.parseMap(JSONExtension.toJSONString(json?.get("data")))
                                    var id = map.get("id").toString()
                                    var ftype = map.get("type").toString()
                                    var messageid = map.get("messageid").toString()
                                    IntentUtils.gotoPaymentPushDetail(this,id,ftype,messageid)
                                }
                            }

                            // Unlike the branches above, the clue, client and summary branches do
                            // not check appData's "type". Any payload from these senders is routed
                            // by its data id and messageid.
                            if (fromUserId == "systemClueMessage" && conversationType ==
                                Conversation.ConversationType.SYSTEM.toString()) {
                                val json = JSONExtension.parseMap(appData)
                                Log.d("json=****",json.toString())

                                    val map =
                                        JSONExtension.parseMap(JSONExtension.toJSONString(json?.get("data")))
                                    var id = map.get("id").toString()
                                    var messageid = map.get("messageid").toString()
                                    IntentUtils.gotoCluePushDetail(this,id,messageid)

                            }


                            if (fromUserId == "systemClientMessage" && conversationType ==
                                Conversation.ConversationType.SYSTEM.toString()) {
                                val json = JSONExtension.parseMap(appData)
                                Log.d("json=****",json.toString())

                                val map =
                                    JSONExtension.parseMap(JSONExtension.toJSONString(json?.get("data")))
                                var id = map.get("id").toString()
                                var messageid = map.get("messageid").toString()
                                IntentUtils.gotoClientPushDetail(this,id,messageid)

                            }

                            if (fromUserId == "systemSummeryMessage" && conversationType ==
                                Conversation.ConversationType.SYSTEM.toString()) {
                                val json = JSONExtension.parseMap(appData)
                                Log.d("json=****",json.toString())

                                val map =
                                    JSONExtension.parseMap(JSONExtension.toJSONString(json?.get("data")))
                                var id = map.get("id").toString()
                                var messageid = map.get("messageid").toString()
                                IntentUtils.gotoSummeryDetail(this,id,messageid)

                            }



                        }
                        // Runs after any of the sender branches above. The message center is
                        // started even when a detail screen was already started, and it is the
                        // only screen opened when nothing matched or "appData" is absent.
                        gotoMessageCenter()
                    } catch (e: JSONException) {
                        Log.d(TAG, e.message)
                        gotoMessageCenter()
                    }
                }
                // Finishes on the push path whatever isFromPush held. The return keeps parseBundle
                // from also running on the same intent.
                finish()
                return
            }
        }
        parseBundle(intent.getExtras())
    }


    /**
     * Reads the Message parcelled under Constants.MESSAGE. Private, system and group conversations
     * each have their own router, and any other type goes to the message center. With a null
     * bundle no screen is started at all.
     */
    private fun parseBundle(bundle: Bundle?) {
        Log.d("**********", "parseBundle")
        if (bundle != null) {
            val message = bundle.getParcelable<Message>(Constants.MESSAGE)
            if (message != null) {
                when (message.conversationType) {
                    Conversation.ConversationType.PRIVATE -> {
                        gotoPrivateMessage(message)
                    }
                    Conversation.ConversationType.SYSTEM -> {
                        gotoSystemMessage(message)
                    }
                    Conversation.ConversationType.GROUP -> {
                        gotoGroupMessage(message)
                    }
                    else -> {
                        gotoMessageCenter()
                    }
                }
            } else {
                gotoMessageCenter()
            }
        }
        // The activity finishes on every path here, including a null bundle, as it does on the
        // push-link path above.
        finish()
    }


    /**
     * Marks the local received status as read before routing, when a status is present. The route
     * is chosen by senderUserId. Most cases parse an id from the message through MessageManager,
     * open the detail screen when the id is non-empty, and fall back to the message center
     * otherwise. Unknown senders go straight to the message center.
     */
    private fun gotoSystemMessage(message: Message) {
        if (message.receivedStatus != null) {
            message.receivedStatus.setRead()
        }
        when (message.senderUserId) {
            "systemProjectMessage" -> {
                // For project messages the three parse calls run, but the route is always the
                // message center.
                MessageManager.messageParseMessageType(message)
                MessageManager.messageParseProjectId(message)
                MessageManager.messageParseMessageId(message)
                gotoMessageCenter()
            }
            "system1" -> {
                gotoMessageCenter()
            }
            "system2" -> { //咨询
                val consultId = MessageManager.messageParseConsultId(message)
                if (!TextUtils.isEmpty(consultId)) {
                    IntentUtils.gotoConsultDetail(this, consultId ?: "")
                } else {
                    gotoMessageCenter()
                }
            }
            "systemScheduleMessage" -> { //日程
                val schedultId = MessageManager.messageParseScheduleId(message)
                if (!TextUtils.isEmpty(schedultId)) {
                    IntentUtils.gotoScheduleDetail(this, schedultId ?: "")
                } else {
                    gotoMessageCenter()
                }
            }
            "systemAtMessage" -> { //At
                // With an empty followId this case starts nothing, and parseBundle still finishes
                // the activity afterwards.
                val followId = MessageManager.messageParsefollowupId(message)
                if (!TextUtils.isEmpty(followId)) {
                    IntentUtils.startViewFollowDetail(this, followId ?: "")
                }
            }
            "systemResMessage" -> {        //素材
                val resId = MessageManager.messageParseResId(message)
                if (!TextUtils.isEmpty(resId)) {
                    IntentUtils.gotoResDetail(this, resId ?: "")
                } else {
                    gotoMessageCenter()
                }
            }
            "systemClientMessage" -> {  //客户
                val clientId = MessageManager.messageParseClientId(message)
                val clientMessageId = MessageManager.messageParseClientMessageId(message)
                if (!TextUtils.isEmpty(clientId)) {
                    IntentUtils.gotoClientPushDetail(this, clientId ?: "", clientMessageId)
                } else {
                    gotoMessageCenter()
                }
            }
            "systemCommentMessage" -> {       //评论
                // Routed by the parsed message type. A type other than the four listed starts
                // nothing, and the activity still finishes afterwards.
                val type = MessageManager.messageParseMessageType(message)
                when (type) {
                    "comment" -> {
                        val id = MessageManager.messageParseCommentId(message)
                        // The detail message id is passed without an emptiness check; only the
                        // comment id decides between detail and message center.
                        val messageDetailId = MessageManager.messageParseVistDetailMessageId(message)
                        if (!TextUtils.isEmpty(id)){
                            IntentUtils.pushGotoCommentDetail(this,id.toString(),messageDetailId)
                        }else{
                            gotoMessageCenter()
                        }
                    }

                    "comment_project" -> { //商机
                        val projectId = MessageManager.messageParseComment_projectId(message)
                        val projectMessageid = MessageManager.messageParseProjectFollowUpMessageId(message)
                        if (!TextUtils.isEmpty(projectId)){
                            IntentUtils.gotoPushProjectDetail(this,projectId ?: "",projectMessageid)
                        }else{
                            gotoMessageCenter()
                        }
                    }
                    "comment_client" -> {  //客户
                        val clineFollowUpId = MessageManager.messageParseFollowUp_cline(message)
                        val clineMessageid = MessageManager.messageParseClineFollowUpMessageId(message)
                        if (!TextUtils.isEmpty(clineFollowUpId)){
                            IntentUtils.gotoPushClineFollowUpActivityDetail(this,clineFollowUpId ?: "",clineMessageid)
                        }else{
                            gotoMessageCenter()
                        }
                    }
                    "comment_clue" -> { //线索
                        val clueFollowId = MessageManager.messageParseClue_FollowUp(message)
                        val clueMessageId = MessageManager.messageParseClueFollowUpMessageId(message)
                        if (!TextUtils.isEmpty(clueFollowId)){
                            IntentUtils.gotoPushClueFollowUpActivityDetail(this,clueFollowId ?: "",clueMessageId)
                        }else{
                            gotoMessageCenter()
                        }
                    }

                }
            }
            "systemTaskMessage" -> { //任务
                val taskId = MessageManager.messageParseTaskId(message)
                if (!TextUtils.isEmpty(taskId)) {
                    IntentUtils.gotoTaskDetail(this, taskId ?: "")
                } else {
                    gotoMessageCenter()
                }
            }
            "systemPraiseMessage" -> {  //点赞
                // Praise messages reuse the comment-id parser and open the non-push comment detail
                // with only that id.
                val commentId = MessageManager.messageParseCommentId(message)
                if (!TextUtils.isEmpty(commentId)) {
                    IntentUtils.gotoCommentDetail(this, commentId ?: "")
                } else {
                    gotoMessageCenter()
                }

            }

            "systemSummeryMessage" -> {  //总结
                // The summary id is read with the task-id parser, and its message id with the
                // clue-message-id parser. A null message id is passed on as an empty string.
                val summeryId = MessageManager.messageParseTaskId(message)
                val summeryMessageId = MessageManager.messageParseClueMessageId(message)
                if (!TextUtils.isEmpty(summeryId)) {
                    IntentUtils.gotoSummeryDetail(this, summeryId ?: "", summeryMessageId ?: "")
                } else {
                    gotoMessageCenter()
                }

            }

            "systemClockMessage" -> {  //打卡
                // The id is checked first, then the message type picks the screen. For example, a
                // non-empty id with type "clock_leave" opens the leave detail. An unlisted type
                // such as "clock_in" falls to the message center, as does an empty id.
                val clockId = MessageManager.messageParseClockId(message)
                val clockMessageId = MessageManager.messageParseClockMessageId(message)
                val clockType = MessageManager.messageParseMessageType(message)
                if (!TextUtils.isEmpty(clockId)) {
                    when (clockType) {
                        "clock_out2" -> {
                            IntentUtils.gotoCloclPushDetail(this, clockId ?: "", clockMessageId)
                        }

                        "clock_out3" -> {
                            IntentUtils.gotoClock_outPushDetail(this, clockId ?: "", clockMessageId)
                        }
                        "clock_leave" -> {
                            IntentUtils.gotoClock_leavePushDetail(this, clockId ?: "", clockMessageId)
                        }

                        else -> {
                            gotoMessageCenter()
                        }


                    }


                } else {
                    gotoMessageCenter()

                }

            }

            "systemClueMessage" -> {  //线索
                val clueId = MessageManager.messageParseClueId(message)
                val cluecMessageId = MessageManager.messageParseClueMessageId(message)
                if (!TextUtils.isEmpty(clueId)) {
                    IntentUtils.gotoCluePushDetail(this, clueId ?: "", cluecMessageId)
                } else {
                    gotoMessageCenter()
                }
            }

            else -> {
                gotoMessageCenter()
            }
        }
    }

    /**
     * Follow content takes priority: its id opens the follow detail and returns, so no group
     * lookup happens. Otherwise the group is looked up by targetId. Type 1 opens a theme
     * conversation and any other type a group conversation, using an empty title when the name is
     * null. An unknown group leads to the message center.
     */
    private fun gotoGroupMessage(message: Message) {
        if (message.content is FollowMessageContent) {
            IntentUtils.startViewFollowDetail(this, (message.content as FollowMessageContent).id)
            return
        }
        val group = ViewModel(this).getGroup(message.targetId)
        if (group != null) {
            if (group.type == 1) { //话题
                Im.instance.openThemeConversation(this, message.targetId, group.group_name ?: "")
            } else {
                Im.instance.openGroupConversation(this, message.targetId, group.group_name ?: "")
            }
        } else {
            gotoMessageCenter()
        }
    }


    /**
     * The title comes from the user cache by sender id. If the cache or the user is missing, the
     * conversation still opens with an empty title. hideDialog is called again here; its exception
     * guard means a dialog already dismissed in onSuccess causes no crash.
     */
    private fun gotoPrivateMessage(message: Message) {
        val userCache = Im.instance.userCache
        val user = userCache?.getUserByImUserId(message.senderUserId)
        Im.instance.openPrivateConversation(this, message.senderUserId, user?.realname ?: "")
        hideDialog()
    }

    /**
     * Every fallback sends a new, empty Bundle, so the message center gets no context about the
     * message that triggered it.
     */
    private fun gotoMessageCenter() {
        IntentUtils.gotoMessageCenter(this, Bundle())
    }


    /**
     * Uses the dialog instance created with a context in onCreate. Any exception from dismissing
     * is printed and swallowed, so repeated calls are harmless.
     */
    private fun hideDialog() {
        try {
            LoadingDialog.getInstance().dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The new intent is passed in explicitly because getIntent() keeps returning the original
     * launch intent unless setIntent is called. This path neither shows the loading dialog nor
     * waits for the IM service before routing.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d("**********", "MessageForwardActivity:onNewIntent")
        parseIntent(intent)
    }
}
