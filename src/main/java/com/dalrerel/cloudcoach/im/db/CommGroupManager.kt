/*
 * Shared helpers for group and conversation data, built on the reflective base manager. They hold
 * fixed system conversation ids and build the list of system conversations. They also turn group
 * and conversation lists into maps, id lists and id strings, unpin a conversation through the Rong
 * IM client, and load the current user's membership rows for a set of groups. Membership comes
 * from an ORMLite DAO reached through Im.instance, whose preference and database manager must both
 * be set before queryMyGroupData runs.
 */
package com.dalrerel.cloudcoach.im.db

import android.content.Context

import com.j256.ormlite.dao.Dao
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.GroupUser
import com.dalrerel.cloudcoach.im.model.ThemeConversation

import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

import java.sql.SQLException

open class CommGroupManager(context: Context): BaseDBManager<Group>(context) {

    companion object{
        const val SYSTEM_ID = "system1"
        const val CONSULT_SYSTEM_ID = "system2"
        const val GROUP = 0
        const val THEME = 1

        const val SYSTEM_ANNOUNCE_ID = "systemAnnounceMessage"
        const val SYSTEM_COMMENT_ID = "systemCommentMessage"
        const val SYSTEM_PRAISE_ID = "systemPraiseMessage"
        const val SYSTEM_AT_ID = "systemAtMessage"
        const val SYSTEM_SUMMERY_ID = "systemSummeryMessage"
        const val SYSTEM_CLOCK_ID = "systemClockMessage"
        const val SYSTEM_STATION_ID = "systemStationMessage"
        const val SYSTEM_CLIENT_ID = "systemClientMessage"
        const val SYSTEM_SCHEDULE_ID = "systemScheduleMessage"
        const val SYSTEM_CLUE_ID = "systemClueMessage"
        const val SYSTEM_TASK_ID = "systemTaskMessage"
        const val SYSTEM_RES_ID = "systemResMessage"
        const val SYSTEM_PROJECT_ID = "systemProjectMessage"
        const val SYSTEM_INVOICE_ID = "systemInvoiceMessage"
        const val SYSTEM_RECOMMEND_ID = "systemRecommendMessage"

        /**
         * Builds a new list of 15 SYSTEM-type conversations, each with a fixed target id and
         * display title. List order is the add order below, which puts the at conversation second,
         * ahead of comment and praise.
         */
        fun getSystemConversationList(): List<Conversation> {
            val systemConversationList: MutableList<Conversation> = java.util.ArrayList<Conversation>()
            val announceConversation: Conversation = Conversation.obtain(Conversation.ConversationType.SYSTEM, SYSTEM_ANNOUNCE_ID, "公告")
            val commentConversation: Conversation = Conversation.obtain(Conversation.ConversationType.SYSTEM, SYSTEM_COMMENT_ID, "评论")
            val praiseConversation: Conversation = Conversation.obtain(Conversation.ConversationType.SYSTEM, SYSTEM_PRAISE_ID, "赞")
            val atConversation: Conversation = Conversation.obtain(Conversation.ConversationType.SYSTEM, SYSTEM_AT_ID, "@我的")
            val summeryConversation: Conversation = Conversation.obtain(Conversation.ConversationType.SYSTEM, SYSTEM_SUMMERY_ID, "工作汇报")
            val clockConversation: Conversation = Conversation.obtain(Conversation.ConversationType.SYSTEM, SYSTEM_CLOCK_ID, "审核消息")
            val stationConversation: Conversation = Conversation.obtain(Conversation.ConversationType.SYSTEM, SYSTEM_STATION_ID, "站内消息")
            val clientConversation: Conversation = Conversation.obtain(Conversation.ConversationType.SYSTEM, SYSTEM_CLIENT_ID, "客户消息")
            val scheduleConversation: Conversation = Conversation.obtain(Conversation.ConversationType.SYSTEM, SYSTEM_SCHEDULE_ID, "日程消息")
            val clueConversation: Conversation = Conversation.obtain(Conversation.ConversationType.SYSTEM, SYSTEM_CLUE_ID, "线索消息")
            val taskConversation: Conversation = Conversation.obtain(Conversation.ConversationType.SYSTEM, SYSTEM_TASK_ID, "任务消息")
            val resConversation: Conversation = Conversation.obtain(Conversation.ConversationType.SYSTEM, SYSTEM_RES_ID, "资源消息")
            val projectConversation: Conversation = Conversation.obtain(Conversation.ConversationType.SYSTEM, SYSTEM_PROJECT_ID, "项目消息")
            val invoiceConversation: Conversation = Conversation.obtain(Conversation.ConversationType.SYSTEM, SYSTEM_INVOICE_ID, "财务消息")
            val recommendConversation: Conversation = Conversation.obtain(Conversation.ConversationType.SYSTEM, SYSTEM_RECOMMEND_ID, "智能推荐")
            systemConversationList.add(announceConversation)
            systemConversationList.add(atConversation)
            systemConversationList.add(commentConversation)
            systemConversationList.add(praiseConversation)
            systemConversationList.add(summeryConversation)
            systemConversationList.add(clockConversation)
            systemConversationList.add(stationConversation)
            systemConversationList.add(clientConversation)
            systemConversationList.add(scheduleConversation)
            systemConversationList.add(clueConversation)
            systemConversationList.add(taskConversation)
            systemConversationList.add(resConversation)
            systemConversationList.add(projectConversation)
            systemConversationList.add(invoiceConversation)
            systemConversationList.add(recommendConversation)
            return systemConversationList
        }
    }

    /**
     * Keys each group by groupid, with a null id mapped to the empty key. On duplicate ids the
     * later group replaces the earlier one, and null or empty input gives an empty map.
     */
    protected fun group2Map(groupList: List<Group>?):MutableMap<String, Group>{
        val groupMap:MutableMap<String, Group> = HashMap<String, Group>()
        if (!groupList.isNullOrEmpty()) {
            groupList?.forEach{ group ->
                groupMap[group.groupid ?: ""] = group
            }
        }

        return groupMap;
    }

    /**
     * Returns null for null input; target ids keep the conversations' order.
     */
    protected fun getIdList(conversations: List<Conversation>?):List<String?>? {
        return conversations?.map { it.targetId }
    }

    /**
     * Example: target ids a and b give "a,b". Null or empty input gives an empty string, never
     * null.
     */
    protected fun getIdString(conversations: List<ThemeConversation>?): String? {
        val sb:StringBuilder = StringBuilder()
        if (conversations!=null) {
            conversations.forEach{ key ->
                if (sb.isNotEmpty()) {
                    sb.append(",")
                }
                sb.append(key.getTargetId())
            }
        }
        return sb.toString()
    }

    /**
     * Acts only on a non-null, pinned conversation. The request to the IM client is asynchronous,
     * and the local flag is cleared only on success. Errors are ignored, so the local flag stays
     * set.
     */
    protected fun cancelTop(conversation: Conversation?) {
        if (conversation!=null && conversation.isTop) {
            RongIMClient.getInstance().setConversationToTop(conversation.conversationType, conversation.getTargetId(), false, object :RongIMClient.ResultCallback<Boolean?>() {
                override fun onSuccess(aBoolean: Boolean?) {
                    conversation.setTop(false)
                }

                override fun onError(e: RongIMClient.ErrorCode?) {

                }
            })
        }
    }

    /**
     * Synchronized on this manager, so concurrent callers run the query one at a time. The result
     * maps each groupid to the current user's membership row, and a repeated id keeps the last
     * row.
     */
    @Synchronized
    protected fun queryMyGroupData(conversations: List<Conversation>?): MutableMap<String, GroupUser> {
        val result:MutableMap<String, GroupUser> = HashMap<String, GroupUser>()

        val groupIdList:List<String?>? = conversations?.map { it.targetId }
        try{
                // Both !! assertions throw NullPointerException rather than SQLException if
                // Im.instance is not set up, so that failure escapes the catch below.
                val userId = Im.instance.preference!!.userId
                val builder = Im.instance.dataBaseManager!!.getDao<Dao<GroupUser, *>, GroupUser>(GroupUser::class.java).queryBuilder()
                // Filters on the current user and on the conversations' target ids, treating each
                // target id as a group id.
                builder.where().eq("userid", userId).and().`in`("groupid", groupIdList)
                val list:MutableList<GroupUser?> = builder.query()
                list.forEach{ entity ->
                    if (entity is GroupUser) {
                        result[entity.groupid.toString()] = entity
                    }
                }
        }catch (e:SQLException) {
            // The query is the only call here that raises SQLException, so this path returns an
            // empty map.
            e.printStackTrace()
        }
        return result;
    }
}
