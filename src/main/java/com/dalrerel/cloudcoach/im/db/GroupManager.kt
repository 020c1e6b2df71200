/*
 * Fetches the messaging SDK's conversation list, waits for it on the calling thread, then rewrites
 * each entry's title and portrait from local database records before returning the same list.
 * loadList blocks on a latch until a callback fires, then hands the list to handleGroupList.
 * handleGroupList runs three lookups, queryMyGroupData, queryGroupInfoData and queryUserInfo,
 * against all conversations first, then walks the list and edits or removes entries by
 * conversation type. Because it awaits, it must run off the main thread.
 */
package com.dalrerel.cloudcoach.im.db

import android.content.Context
import android.text.TextUtils
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.GroupBak
import com.dalrerel.cloudcoach.im.model.User
import io.rong.imkit.RongIM
import io.rong.imkit.userinfo.RongUserInfoManager
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import java.sql.SQLException
import java.util.concurrent.CountDownLatch

class GroupManager(context: Context) : CommGroupManager(context) {


    /**
     * Returns null when the SDK reports an error or delivers a null list; otherwise returns the
     * SDK's list after it has been edited and filtered in place.
     */
    fun loadList(): List<Conversation>? {

        var dataTemp: MutableList<Conversation>? = null
        // The list may arrive later on another thread, so the caller's (background) thread waits
        // for either callback before reading it.
        val latch = CountDownLatch(1)
        RongIM.getInstance()
            .getConversationList(object : RongIMClient.ResultCallback<MutableList<Conversation>?>() {
                override fun onSuccess(t: MutableList<Conversation>?) {
                    dataTemp = t
                    latch.countDown()
                }

                override fun onError(e: RongIMClient.ErrorCode?) {
                    latch.countDown()
                }
            })
        // Blocks until either callback counts down; onError leaves dataTemp null, and
        // handleGroupList then returns at once.
        latch.await()

        handleGroupList(dataTemp)

        return dataTemp
    }

    /**
     * Builds a map from im_userid to User for every conversation target id, group and system ids
     * included, so a key matches only where a local user row exists. A SQLException is printed and
     * yields an empty map.
     */
    private fun queryUserInfo(conversations: List<Conversation>?): MutableMap<String, User> {
        val userMap = HashMap<String, User>()
        val userIdList = conversations?.map {
            it.targetId
        }
        try {
            val databaseHelper = Im.getInstance().getDataBaseManager()!!
            val dao = databaseHelper.getDao(User::class.java)
            val builder = dao.queryBuilder()
            val where = builder.where()
            where.`in`("im_userid", userIdList)
            val temList = builder.query()
            for (tem in temList) {
                if (tem !is User) {
                    continue
                }
                // The key is built with a string template so it compares against
                // conversation.targetId as a string, e.g. im_userid 42 becomes "42".
                userMap["${tem.im_userid}"] = tem
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return userMap
    }

    private fun handleGroupList(conversations: MutableList<Conversation>?){

        if (null == conversations) {
            return
        }

        if (conversations.isEmpty()) {
            return;
        }

        // All three maps are built from the full list before any entry is removed.
        val myGroup = queryMyGroupData(conversations)
        val groupInfo = queryGroupInfoData(conversations)
        val userMap = queryUserInfo(conversations)

        // Walk backwards so removing an entry keeps the remaining indices valid
        for (inx in conversations.indices.reversed()) {
            val conversation = conversations[inx]

            when (conversation.conversationType) {
                Conversation.ConversationType.NONE -> TODO()
                Conversation.ConversationType.PRIVATE -> {
                    // A local user row wins for both title and portrait; otherwise the SDK's own
                    // title is kept, and only an empty one is replaced by the name from the SDK's
                    // user cache, which may itself be null.
                    if (userMap.containsKey(conversation.targetId)) {

                        conversation.conversationTitle = userMap[conversation.targetId]?.realname
                        conversation.portraitUrl = userMap[conversation.targetId]?.avater

                    } else {
                        if (TextUtils.isEmpty(conversation.conversationTitle)) {
                            conversation.conversationTitle = RongUserInfoManager.getInstance().getUserInfo(conversation.targetId)?.name
                        }
                    }
                }
                Conversation.ConversationType.DISCUSSION -> TODO()
                Conversation.ConversationType.GROUP -> {

                    // Runs before the groupInfo check, so a group conversation missing from
                    // myGroup gets cancelTop even if it is removed just below.
                    if(!myGroup.containsKey(conversation.targetId)){
                        cancelTop(conversation)
                    }

                    if(groupInfo.containsKey(conversation.targetId)){
                        conversation.conversationTitle = groupInfo[conversation.targetId]?.group_name
                        conversation.portraitUrl = groupInfo[conversation.targetId]?.icon_url
                    }else{
                        // A group with no local GroupBak record is dropped from the list the
                        // caller receives.
                        conversations.removeAt(inx)
                    }

                }
                Conversation.ConversationType.CHATROOM -> TODO()
                Conversation.ConversationType.CUSTOMER_SERVICE -> TODO()
                Conversation.ConversationType.SYSTEM -> {
                    // Matching ignores case; "system2" gets its own title, while "system1" and any
                    // other system id share the same title.
                    if (conversation.targetId.equals("system1", ignoreCase = true)) {
                        conversation.conversationTitle = "系统消息"
                    } else if (conversation.targetId.equals("system2", ignoreCase = true)) {
                        conversation.conversationTitle = "在线辅导"
                    } else {
                        conversation.conversationTitle = "系统消息"
                    }
                }
                Conversation.ConversationType.APP_PUBLIC_SERVICE -> TODO()
                Conversation.ConversationType.PUBLIC_SERVICE -> TODO()
                Conversation.ConversationType.PUSH_SERVICE -> TODO()
            }
        }
    }

    /**
     * Looks up GroupBak rows whose groupid is among the ids from getIdList and turns them into a
     * map via group2Map. An empty id list or a SQLException gives an empty map, so handleGroupList
     * then removes every group conversation.
     */
    private fun queryGroupInfoData(conversations: List<Conversation>): MutableMap<String, Group> {

        val groupMap = HashMap<String, Group>()

        val groupIdList = getIdList(conversations)

        if(!groupIdList.isNullOrEmpty()){

            try {

                val databaseHelper = Im.getInstance().getDataBaseManager()!!
                val dao = databaseHelper.getDao(GroupBak::class.java)

                val queryBuilder = dao.queryBuilder()

                val where =queryBuilder.where()

                where.`in`("groupid",groupIdList)

                val data = queryBuilder.query()
                return group2Map(data as List<GroupBak>)
            }catch (exception: SQLException) {
                exception.printStackTrace()
            }
        }

        return groupMap

    }
}
