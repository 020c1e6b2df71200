package com.dalrerel.cloudcoach.im.db

import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import com.j256.ormlite.table.DatabaseTableConfig
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.GroupBak
import com.dalrerel.cloudcoach.im.model.GroupUser
import com.dalrerel.cloudcoach.im.model.ThemeConversation
import com.dalrerel.cloudcoach.im.model.User
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import java.sql.SQLException
import java.util.concurrent.CountDownLatch

class ThemeManager(context: Context) : CommGroupManager(context) {
    private val commSql: String
        get() {
            val sb = StringBuilder()
            sb.append("SELECT tcpGroup.groupid as targetId,")
            sb.append("tcpGroup.group_name as conversationTitle,")
                .append("tcpGroup.icon_url as portraitUrl,")
                .append("tcpGroup.inputtime as createTime,")
            sb.append("groupInfo.userCount as userCount,user.realname as createName ")
            // LEFT JOINs keep groups with no owner row or no members; those columns come back
            // null.
            sb.append("FROM tcpGroup LEFT JOIN user ON tcpGroup.owner_id = user.userid ")
                .append("LEFT JOIN (")
                .append("SELECT groupid,count(id) AS userCount FROM groupUser GROUP BY groupid ")
                .append(") groupInfo ON groupInfo.groupid = tcpGroup.groupid")
            return sb.toString()
        }

    fun loadHasJoinList(groupId: String?): List<ThemeConversation> {
        var conversationList: MutableList<Conversation>? = null

        // The list may arrive later on another thread, so the caller's (background) thread waits
        // for either callback before reading it; an error leaves it null and an empty list is
        // returned.
        val latch = CountDownLatch(1)
        RongIM.getInstance()
            .getConversationList(object : RongIMClient.ResultCallback<MutableList<Conversation>?>() {
                override fun onSuccess(list: MutableList<Conversation>?) {
                    conversationList = list
                    latch.countDown()
                }

                override fun onError(errorCode: RongIMClient.ErrorCode) {
                    latch.countDown()
                }

            }
            )
        latch.await()
        // Scoped variant: only conversations whose theme row has parentid equal to groupId are
        // kept, and groupName is not filled in.
        return handleList(conversationList, groupId)
    }

    /**
     * 从融云获取会话列表，过滤掉非共学圈(普通群组)的会话，
     * 再从数据库中查询共学圈所属群组的名称
     */
    fun loadHasJoinList(): List<ThemeConversation> {
        var conversationList: MutableList<Conversation>? = null
        val latch = CountDownLatch(1)
        RongIM.getInstance()
            .getConversationList(object : RongIMClient.ResultCallback<MutableList<Conversation>?>() {
                override fun onSuccess(list: MutableList<Conversation>?) {
                    conversationList = list
                    latch.countDown()
                }

                override fun onError(errorCode: RongIMClient.ErrorCode) {
                    latch.countDown()
                }
            })
        latch.await()
        // Unscoped variant: every type-1 theme conversation is kept, then queryThemeGroup fills
        // groupName.
        return handleList(conversationList)
    }

    //处理会话数据，得到共学圈会话列表
    private fun handleList(conversationList: MutableList<Conversation>?): List<ThemeConversation> {
        val themeConversationList = ArrayList<ThemeConversation>()

        if (conversationList == null) {
            return themeConversationList
        }

        if (conversationList.size == 0) {
            return themeConversationList
        }

        //所有群会话里面的群组信息
        val allThemeInfoMap = queryThemeInfoData(conversationList)
        val userGroupInfoMap = queryMyGroupData(conversationList)
        //不是共学圈的群会话
        filterNotThemeData(conversationList, themeConversationList, allThemeInfoMap, userGroupInfoMap)
        queryThemeGroup(themeConversationList)
        return themeConversationList
    }

    // 查询共学圈所属群组的名称
    private fun queryThemeGroup(themeList: MutableList<ThemeConversation>?) {
        if (themeList == null) {
            return
        }
        if (themeList.isEmpty()) {
            return
        }
        val groupNameMap: MutableMap<String, String?> =
            HashMap()
        val subIdList = themeList.mapNotNull { it.targetId }
        val tableName: String = DatabaseTableConfig.extractTableName(Group::class.java)
        // Self-join: each theme row a is matched to the row b whose groupid is a's parentid, so
        // groupName is the parent's name, or null when there is no parent row.
        val sql = "SELECT a.groupid as themeid,b.group_name as groupName FROM " + tableName + " a left join " +
                "(SELECT  groupid,group_name from " + tableName + ") b on a.parentid=b.groupid " +
                " where a.groupid in(" + placeholders(subIdList.size) + ")"
        var cursor: Cursor? = null
        try {
            cursor = Im.getInstance()
                ?.dataBaseManager?.readableDatabase?.rawQuery(sql, subIdList.toTypedArray())
            while (true) {
                if (cursor?.moveToNext() == true) {
                    groupNameMap.put(
                        cursor.getString(cursor.getColumnIndex("themeid")),
                        cursor.getString(cursor.getColumnIndex("groupName"))
                    )
                } else {
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }

        // Only ids that came back from the query are touched; a theme with no parent still gets
        // groupName set to null because its key is present.
        for (conversation in themeList.filter { groupNameMap.containsKey(it.targetId) }) {
            conversation.groupName = groupNameMap[conversation.targetId]
        }

    }

    /**
     * 根据IMLib查询到的会话和从数据库中查询到的共学圈信息做过滤，
     * 过滤得到和共学圈相关的会话列表
     * @param allThemes 在IMLib查询到的会话列表
     * @param themeList 和共学圈相关的会话列表
     * @param allThemeInfoMap 从数据库查询到的共学圈信息
     */
    private fun filterNotThemeData(
        allThemes: MutableList<Conversation>,
        themeList: MutableList<ThemeConversation>,
        allThemeInfoMap: Map<String, Group>, userGroupInfoMap: Map<String, GroupUser>
    ) {
        // Walks indices from the end so removeAt(i) never shifts an entry not yet visited;
        // non-theme conversations are removed from the caller's list, so the caller's list is
        // changed in place.
        for (i in allThemes.indices.reversed()) {
            val conversation = allThemes[i]
            // Runs before the theme check, so any conversation whose targetId has no entry in
            // userGroupInfoMap has cancelTop called, including ones removed below.
            if (!userGroupInfoMap.containsKey(conversation.targetId)) {
                //取消共学圈的置顶
                cancelTop(conversation)
            }

            if (!allThemeInfoMap.containsKey(conversation.targetId)) {
                //非共学圈
                allThemes.removeAt(i)
            } else {
                val themeInfo: Group? = allThemeInfoMap[conversation.targetId]
                val themeConversation = convertConversation2ThemeConversation(conversation)
                // An empty icon_url keeps the portrait copied from the conversation instead of
                // overwriting it.
                if (!TextUtils.isEmpty(themeInfo?.icon_url)) {
                    themeConversation.portraitUrl = themeInfo?.icon_url
                }
                themeConversation.conversationTitle = themeInfo?.group_name
                // inputtime is kept in seconds, as in convertGroup2ThemeConversation; the theme
                // list scales it to milliseconds.
                themeConversation.createTime = themeInfo?.inputtime ?: 0
                val createUser: User? = Im.getInstance()?.userCache?.getUser(
                    themeInfo?.owner_id ?: ""
                )

                if (createUser != null) {
                    themeConversation.createName = createUser.realname
                }

                themeConversation.hasJoin = true
                // Case-insensitive match; when either side is null, mine stays false.
                if (themeInfo?.owner_id.equals(Im.getInstance()?.preference?.userId, true)) {
                    themeConversation.mine = true
                }
                themeConversation.userCount = themeInfo?.user_num ?: 0
                // Inserting at 0 while walking backwards keeps the kept conversations in their
                // original order, e.g. input [A,B,C] gives [A,B,C], not [C,B,A]. Unread status is
                // then cleared for every kept conversation each time this runs.
                themeList.add(0, themeConversation)

                //清除红点
                RongIMClient.getInstance()
                    .clearMessagesUnreadStatus(themeConversation.conversationType, themeConversation.targetId, object : RongIMClient.ResultCallback<Boolean?>() {
                        override fun onError(p0: RongIMClient.ErrorCode?) {

                        }

                        override fun onSuccess(p0: Boolean?) {

                        }

                    })
            }
        }
    }

    //处理会话数据，得到指定群组下的共学圈会话列表
    private fun handleList(
        conversationList: MutableList<Conversation>?,
        groupId: String?
    ): List<ThemeConversation> {
        val themeConversationList = ArrayList<ThemeConversation>()

        if (conversationList == null) {
            return themeConversationList
        }

        if (conversationList.size == 0) {
            return themeConversationList
        }

        //所有群会话里面的群组信息
        val userGroupInfoMap = queryMyGroupData(conversationList)
        // Besides the groupid list, rows must have type 1 and parentid equal to groupId.
        val allThemeInfoMap = queryThemeInfoData(conversationList, groupId)
        //是共学圈的群会话
        filterNotThemeData(
            conversationList,
            themeConversationList,
            allThemeInfoMap,
            userGroupInfoMap
        )
        return themeConversationList
    }

    private fun queryThemeInfoData(
        allThemeList: List<Conversation>,
        groupId: String?
    ): Map<String, Group> {
        val themeInfos: MutableList<GroupBak>
        val groupInfoMap: MutableMap<String, Group> = HashMap()
        val subIdList = getIdList(allThemeList)
        if (subIdList != null && subIdList.size > 0) {
            try {
                val queryBuilder =
                    Im.getInstance()?.dataBaseManager?.getDao(GroupBak::class.java )?.queryBuilder()
                val groupIds = queryBuilder?.where()?.`in`("groupid", subIdList)
                // The conditions are chained onto the same Where object, so the query below runs
                // with all three.
                groupIds?.and()?.eq("type", 1)?.and()?.eq("parentid", groupId)
                themeInfos = ArrayList()
                for (item in groupIds!!.query()) {
                    if (item is GroupBak) {
                        themeInfos.add(item)
                    }
                }
                return group2Map(themeInfos)
            } catch (e: SQLException) {
                e.printStackTrace()
            }
        }
        return groupInfoMap
    }

    private fun queryThemeInfoData(allThemeList: List<Conversation>): Map<String, Group> {
        val groupBaks: MutableList<GroupBak>
        val groupInfoMap: MutableMap<String, Group> = HashMap()
        val subIdList = getIdList(allThemeList)
        if (subIdList != null && subIdList.isNotEmpty()) {
            try {
                val queryBuilder =
                    Im.getInstance()?.dataBaseManager?.getDao(GroupBak::class.java)?.queryBuilder()
                val groupIds = queryBuilder?.where()?.`in`("groupid", subIdList)
                // Only rows with type 1 are kept; any other type counts as a non-theme
                // conversation.
                groupIds?.and()?.eq("type", 1)
                groupBaks = ArrayList()
                for (o in groupIds!!.query()) {
                    if (o is GroupBak) {
                        groupBaks.add(o)
                    }
                }
                return group2Map(groupBaks)
            } catch (e: SQLException) {
                e.printStackTrace()
            }
        }
        return groupInfoMap
    }

    /**
     * 查询的群组人数
     */
    private fun queryThemeUserCount(commThemeList: List<ThemeConversation>): Map<String, Int> {
        val userCountMap: MutableMap<String, Int> =
            HashMap()
        val groupIds = commThemeList.mapNotNull { it.targetId }
        if (groupIds.isEmpty()) {
            return userCountMap
        }
        // %s becomes one "?" per id, e.g. 3 ids give "in(?,?,?)"; groups with no groupUser rows
        // return no row and are absent from the map.
        val sql = String.format(
            "SELECT groupid,count(id) AS userCount FROM groupUser where groupid in(%s) GROUP BY groupid  ",
            placeholders(groupIds.size)
        )
        var cursor: Cursor? = null
        try {
            cursor = Im.getInstance()!!.dataBaseManager!!.readableDatabase.rawQuery(sql, groupIds.toTypedArray())
            while (cursor?.moveToNext() == true) {
                // Index 0 is groupid and 1 is userCount, matching the SELECT column order.
                userCountMap[cursor.getString(0)] = cursor.getInt(1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return userCountMap
    }

    /**
     * count 3 gives "?,?,?"; count 0 gives an empty string.
     */
    private fun placeholders(count: Int): String = List(count) { "?" }.joinToString(",")

    companion object {
        fun convertConversation2ThemeConversation(conversation: Conversation?): ThemeConversation {
            val themeConversation = ThemeConversation()
            // A null conversation yields an empty ThemeConversation, never null.
            if (conversation == null) {
                return themeConversation
            }
            themeConversation.targetId = conversation.targetId
            themeConversation.conversationTitle = conversation.conversationTitle
            themeConversation.isTop = conversation.isTop
            themeConversation.sentStatus = conversation.sentStatus
            themeConversation.portraitUrl = conversation.portraitUrl
            themeConversation.conversationType = conversation.conversationType
            themeConversation.draft = conversation.draft
            themeConversation.latestMessage = conversation.latestMessage
            themeConversation.mentionedCount = conversation.mentionedCount
            themeConversation.notificationStatus = conversation.notificationStatus
            themeConversation.objectName = conversation.objectName
            themeConversation.receivedStatus = conversation.receivedStatus
            themeConversation.receivedTime = conversation.receivedTime
            themeConversation.senderUserId = conversation.senderUserId
            themeConversation.unreadMessageCount = conversation.unreadMessageCount
            themeConversation.senderUserName = conversation.senderUserName
            return themeConversation
        }

        fun convertGroup2ThemeConversation(group: Group?): ThemeConversation? {
            if (group == null) {
                return null
            }
            val themeConversation = ThemeConversation()
            themeConversation.targetId = group.groupid
            themeConversation.conversationTitle = group.group_name
            themeConversation.isTop = false
            themeConversation.portraitUrl = group.icon_url
            themeConversation.conversationType = Conversation.ConversationType.GROUP
            themeConversation.latestMessage = null
            themeConversation.mentionedCount = 0
            themeConversation.unreadMessageCount = 0
            // Kept in seconds, like the joined themes; the theme list scales it to milliseconds.
            themeConversation.createTime = group.inputtime
            themeConversation.createUserId = group.create_userid
            themeConversation.userCount = group.user_num
            return themeConversation
        }
    }

}
