/*
 * Opens app screens with Android intents and suppresses the transition animation where it can.
 * Screens inside this module are started by explicit class through startActivity, which picks the
 * launch flags from the context type and then calls setAnim. Detail and notification-list screens
 * are found by implicit action strings. Those methods pack ids, types and message ids into a
 * Bundle under keys the receiving activity must read under the same names, and they catch any
 * launch exception and show its message through ToastUtils.alert. The object holds no state, so
 * calls can be made in any order.
 */
package com.dalrerel.cloudcoach.im.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dalrerel.cloudcoach.im.activity.ConversationActivity
import com.dalrerel.cloudcoach.im.activity.ConversationListActivity
import com.dalrerel.cloudcoach.im.activity.MessageCenterActivity
import com.dalrerel.cloudcoach.im.activity.SelectConversationActivity
import com.dalrerel.cloudcoach.im.activity.ViewHistoryMessageActivity
import io.rong.imlib.model.Message

/**
 * A singleton object with no fields, so every method is a pure launch helper and it does not
 * matter which thread or screen set up earlier calls, as long as each is made where starting an
 * activity is allowed.
 */
object IntentUtils {
    /**
     * Launches the explicit class cls, copying bundle into the intent extras when it is present.
     * All the explicit-class helpers below (gotoConversationList, gotoMessageCenter,
     * gotoConversation, gotoForward and startViewHistory) funnel through here. Unlike the
     * action-based methods, it has no try/catch, so a launch exception reaches the caller.
     */
    fun startActivity(context: Context?, bundle: Bundle?, cls: Class<*>) {

        val intent = Intent()

        // Android only allows an activity to be started from a non-Activity context, such as an
        // Application or Service, when FLAG_ACTIVITY_NEW_TASK is set, so that flag is added only
        // in the else branch. Both branches set NO_ANIMATION so the new screen appears without a
        // transition.
        if (context is Activity) {
            intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        } else {
            intent.flags =
                Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // setClass makes the intent explicit, so Android skips intent-filter matching and cls must
        // be an activity declared in the manifest.
        intent.setClass(context!!, cls)
        // A null bundle just means the target starts with no extras; putExtras copies the bundle's
        // entries into the intent's own extras.
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        context.startActivity(intent)
        // overridePendingTransition only affects the transition just requested, so setAnim has to
        // run after context.startActivity and not before it.
        setAnim(context)
    }

    /**
     * Only an Activity has overridePendingTransition; for a null context or any other context type
     * the safe call does nothing. Passing (0, 0) means no enter or exit animation resources, so
     * the switch is instant.
     */
    private fun setAnim(context: Context?) {
        val activity = if (context is Activity) context else null
        activity?.overridePendingTransition(0, 0)
    }

    /**
     * Starts cls from an Activity so that the result comes back to that activity's
     * onActivityResult tagged with requestCode. No flags are set here, because the caller is
     * always an Activity, and setAnim still removes the transition.
     */
    fun startActivityForResult(
        activity: Activity,
        bundle: Bundle?,
        cls: Class<*>,
        requestCode: Int
    ) {
        val intent = Intent()
        intent.setClass(activity, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        activity.startActivityForResult(intent, requestCode)
        setAnim(activity)
    }

    /**
     * Fragment overload: calling fragment.startActivityForResult routes the result to this
     * fragment's onActivityResult, not to the host activity. setAnim is not called here, so the
     * default transition plays.
     */
    fun startActivityForResult(
        fragment: Fragment,
        bundle: Bundle?,
        cls: Class<*>,
        requestCode: Int
    ) {
        val intent = Intent()
        // requireContext throws IllegalStateException if the fragment is not attached, so the
        // fragment must be added to an activity before this is called.
        intent.setClass(fragment.requireContext(), cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * Opens SelectConversationActivity with the messages chosen for forwarding, the forward type
     * and the source group id, all packed into one Bundle.
     */
    fun gotoForward(
        context: Context,
        groupId: String?,
        forwardType: Int?,
        messageList: ArrayList<Message>?
    ) {
        val bundle = Bundle()
        // A null messageList is stored as a null entry under the key, so the receiver has to cope
        // with a missing list.
        bundle.putParcelableArrayList(Constants.SELECTMESSAGE, messageList)
        // A Bundle cannot hold a null Int, so a null forwardType becomes 0. For example,
        // gotoForward(ctx, "g1", null, list) stores FORWARD_TYPE = 0.
        bundle.putInt(Constants.FORWARD_TYPE, forwardType ?: 0)
        bundle.putString(Constants.GROUP_ID_KEY, groupId)
        startActivity(context, bundle, SelectConversationActivity::class.java)
    }

    /**
     * The bundle is passed through unchanged, so the keys it holds are whatever the caller and
     * ConversationListActivity agree on.
     */
    fun gotoConversationList(context: Context?, bundle: Bundle?) {
        startActivity(context, bundle, ConversationListActivity::class.java)
    }

    fun gotoMessageCenter(context: Context?, bundle: Bundle?) {
        startActivity(context, bundle, MessageCenterActivity::class.java)
    }

    /**
     * ConversationActivity receives the caller's bundle as is; this method adds no keys of its
     * own.
     */
    fun gotoConversation(context: Context?, bundle: Bundle?) {
        startActivity(context, bundle, ConversationActivity::class.java)
    }

    /**
     * Sends a single Message as a Parcelable under Constants.MESSAGE to
     * ViewHistoryMessageActivity; a null message is stored as a null entry.
     */
    fun startViewHistory(context: Context?, message: Message?) {
        val bundle = Bundle()
        bundle.putParcelable(Constants.MESSAGE, message)
        IntentUtils.startActivity(context, bundle, ViewHistoryMessageActivity::class.java)
    }

    /**
     * 进入跟进详情页面
     */
    fun startViewFollowDetail(context: Context?, id: String?) {
        // Every action-based method below follows this pattern: build an implicit intent, attach
        // extras, start it, remove the animation, and turn any exception into a toast. No NEW_TASK
        // flag is added, so these expect an Activity context.
        try {
            val intent = Intent()
            val bundle = Bundle()
            // Android resolves this action against the manifest intent filters. For an implicit
            // startActivity it also adds CATEGORY_DEFAULT, so the target's filter must declare
            // that category to match.
            intent.action = "com.dalrerel.cloudcoach.intent.action.followdetail"
            bundle.putString(Constants.ID, id)
            intent.putExtras(bundle)
            // With a null context the safe call skips the launch, and setAnim then does nothing,
            // so the method returns without any effect or message.
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /**
     * 进入评估明细详情
     */
    fun gotoConsultDetail(context: Context?, id: String) {
        // Same flow as startViewFollowDetail but on the coachdetail action; the id goes under
        // Constants.ID.
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.coachdetail"
            bundle.putString(Constants.ID, id)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /**
     * The target reads the id under the literal key "comment_id", not Constants.ID, so a rename on
     * either side breaks the lookup.
     */
    fun gotoCommentDetail(context: Context?, id: String) {
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.commentetail"
            bundle.putString("comment_id", id)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /**
     * Uses the same action as gotoCommentDetail and adds "messageid", which lets one receiving
     * screen serve both direct and push-originated opens.
     */
    fun pushGotoCommentDetail(context: Context?, id: String, messageid: String?) {
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.commentetail"
            bundle.putString("comment_id", id)
            bundle.putString("messageid", messageid)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /**
     * 进入调研明细详情
     */
    fun gotoVisitDetail(context: Context?, id: String) {
        // Visit detail uses Constants.ID as its key, like the follow and consult detail methods.
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.visitdetail"
            bundle.putString(Constants.ID, id)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    //进入审批详情
    fun gotoResDetail(context: Context?, id: String) {
        // From here on, several methods write the literal "id" rather than Constants.ID; the
        // receiver's key must match whichever spelling each method uses.
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.resdetail"
            bundle.putString("id", id)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    //进入行程详情
    fun gotoScheduleDetail(context: Context?, id: String) {
        // Schedule detail carries only the literal "id" key and no message id.
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.scheduledetail"
            bundle.putString("id", id)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    //进入总结详情
    fun gotoSummeryDetail(context: Context?, id: String, messageid: String) {
        // messageid is non-null in this signature, so callers must always supply a message id for
        // summary detail.
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.summerydetail"
            bundle.putString("id", id)
            bundle.putString("messageid", messageid)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    //进入任务详情
    fun gotoTaskDetail(context: Context?, id: String) {
        // Task detail sends only the literal "id" key.
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.taskdetail"
            bundle.putString("id", id)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /**
     * Passes type through as given. A null type or messageid is stored as a null entry, which
     * getString on the receiver returns as null.
     */
    fun gotoProjectDetail(context: Context?, id: String, type: String?, messageid: String?) {
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.gotoProjectDetail"
            bundle.putString("id", id)
            bundle.putString("type", type)
            bundle.putString("messageid", messageid)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            setAnim(context)

        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /**
     * Same action as gotoProjectDetail but with type fixed to "followUp", so
     * gotoPushProjectDetail(ctx, "7", m) equals gotoProjectDetail(ctx, "7", "followUp", m).
     */
    fun gotoPushProjectDetail(context: Context?, id: String, messageid: String?) {
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.gotoProjectDetail"
            bundle.putString("id", id)
            bundle.putString("type", "followUp")
            bundle.putString("messageid", messageid)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            setAnim(context)

        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /**
     * The id is sent under "client_id" rather than "id", so the receiving activity must read that
     * key.
     */
    fun gotoPushClineFollowUpActivityDetail(context: Context?, id: String, messageid: String?) {
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.followUPRecordAcitvity"
            bundle.putString("client_id", id)
            bundle.putString("messageid", messageid)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /**
     * Shares the gotoClueDetail action with gotoCluePushDetail and differs only by adding type
     * "followUp", so the receiver tells the two cases apart by that extra.
     */
    fun gotoPushClueFollowUpActivityDetail(context: Context?, id: String, messageid: String?) {
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.gotoClueDetail"
            bundle.putString("id", id)
            bundle.putString("type", "followUp")
            bundle.putString("messageid", messageid)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /**
     * Project audit detail forwards id, type and messageid unchanged under literal keys.
     */
    fun gotoProjectAuditDetail(context: Context?, id: String, type: String?, messageid: String?) {
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.projectAuditdetail"
            bundle.putString("id", id)
            bundle.putString("type", type)
            bundle.putString("messageid", messageid)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            setAnim(context)

        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /**
     * Invoice detail takes the same three extras as the audit and payment methods; only the action
     * string differs.
     */
    fun gotoInvoicePushDetail(context: Context?, id: String, type: String?, messageid: String?) {
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.gotoInvoiceDetail"
            bundle.putString("id", id)
            bundle.putString("type", type)
            bundle.putString("messageid", messageid)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /**
     * Payment detail uses the same literal keys "id", "type" and "messageid".
     */
    fun gotoPaymentPushDetail(context: Context?, id: String, type: String?, messageid: String?) {
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.gotoPaymentDetail"
            bundle.putString("id", id)
            bundle.putString("type", type)
            bundle.putString("messageid", messageid)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /*
     * 行程通知
     */
    fun gotoScheduleMessageList(context: Context?) {
        // The notification-list methods carry no extras; the action string alone chooses the
        // screen.
        try {
            val intent = Intent()
            intent.action = "com.dalrerel.cloudcoach.intent.action.schedulemessagelist"
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /*
     * 总结通知
     */
    fun gotoSummeryMessageList(context: Context?) {
        try {
            val intent = Intent()
            intent.action = "com.dalrerel.cloudcoach.intent.action.summerymessagelist"
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /*
     * @通知
     */
    fun gotoAtMessageList(context: Context?) {
        try {
            val intent = Intent()
            intent.action = "com.dalrerel.cloudcoach.intent.action.atmessagelist"
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /*
     *任务
     */
    fun gotoTaskMessageList(context: Context?) {
        try {
            val intent = Intent()
            intent.action = "com.dalrerel.cloudcoach.intent.action.taskmessagelist"
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }


    /*
    *
    * 项目通知列表
    * */
    fun gotoProjectList(context: Context?) {
        // Nothing is attached to the intent here, so the project message list opens with no
        // extras.
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.projectmessagelist"
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /*
   *
   * 回款通知列表
   * */
    fun gotoInvoiceList(context: Context?) {
        // Opens the list bound to the businessmessagelist action with no extras.
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.businessmessagelist"
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    //寄件箱推荐收藏
    fun gotoRecommendList(context: Context?) {
        // Opens the list bound to the recommendmessagelist action with no extras.
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.recommendmessagelist"
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /*
    *
    *审批通知列表
     */
    fun gotoResMessageList(context: Context?) {
        // Approval message list, selected by its action alone.
        try {
            val intent = Intent()
            intent.action = "com.dalrerel.cloudcoach.intent.action.resmessagelist"
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    // 跳转线索
    fun gotoClueMessageList(context: Context?) {
        // Clue message list, selected by its action alone.
        try {
            val intent = Intent()
            intent.action = "com.dalrerel.cloudcoach.intent.action.cluemessagelist"
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    // 跳转进站
    fun gotoStationMessageList(context: Context?) {
        // Station message list, selected by its action alone.
        try {
            val intent = Intent()
            intent.action = "com.dalrerel.cloudcoach.intent.action.stationmessagelist"
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }
    // 跳转客户
    fun gotoClientMessageList(context: Context?) {
        // Client message list, selected by its action alone.
        try {
            val intent = Intent()
            intent.action = "com.dalrerel.cloudcoach.intent.action.clientmessagelist"
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    //公告
    fun gotoAnnounceMessageList(context: Context?) {
        // Announcement list, selected by its action alone.
        try {
            val intent = Intent()
            intent.action = "com.dalrerel.cloudcoach.intent.action.announcemessagelist"
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    //行政打卡
    fun gotoClockMessageList(context: Context?) {
        // Clock-in list, selected by its action alone.
        try {
            val intent = Intent()
            intent.action = "com.dalrerel.cloudcoach.intent.action.clockmessagelist"
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /**
     * 进入评论通知列表
     */
    fun gotoCommentMessageList(context: Context?) {
        // Comment notification list, selected by its action string with no extras.
        try {
            val intent = Intent()
            intent.action = "com.dalrerel.cloudcoach.intent.action.commentssagelist"
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /**
     * Without a "type" extra this opens the same clue detail action that
     * gotoPushClueFollowUpActivityDetail opens with type "followUp".
     */
    fun gotoCluePushDetail(context: Context?, id: String, messageid: String?) {
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.gotoClueDetail"
            bundle.putString("id", id)
            bundle.putString("messageid", messageid)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /**
     * Client detail from a push message, sent with literal "id" and "messageid" keys.
     */
    fun gotoClientPushDetail(context: Context?, id: String, messageid: String?) {
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.gotoClientDetail"
            bundle.putString("id", id)
            bundle.putString("messageid", messageid)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /**
     * The id goes under "clock_id" while the message id uses Constants.MESSAGE_ID, so this
     * receiver mixes a literal key with a constant key.
     */
    fun gotoCloclPushDetail(context: Context?, id: String, messageid: String?) {
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.gotoClockDetail"
            bundle.putString("clock_id", id)
            bundle.putString(Constants.MESSAGE_ID, messageid)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }

    /**
     * Leave detail uses the constants for both keys, Constants.ID and Constants.MESSAGE_ID.
     */
    fun gotoClock_leavePushDetail(context: Context?, id: String, messageid: String?) {
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.gotoClockLeaveDetail"
            bundle.putString(Constants.ID, id)
            bundle.putString(Constants.MESSAGE_ID, messageid)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }


    /**
     * The go-out detail passes the same two constant keys as the leave detail but resolves through
     * the gotoGoOutDetail action.
     */
    fun gotoClock_outPushDetail(context: Context?, id: String, messageid: String?) {
        try {
            val intent = Intent()
            val bundle = Bundle()
            intent.action = "com.dalrerel.cloudcoach.intent.action.gotoGoOutDetail"
            bundle.putString(Constants.ID, id)
            bundle.putString(Constants.MESSAGE_ID, messageid)
            intent.putExtras(bundle)
            context?.startActivity(intent)
            setAnim(context)
        } catch (e: Exception) {
            ToastUtils.alert(context, e.message)
        }
    }


}
