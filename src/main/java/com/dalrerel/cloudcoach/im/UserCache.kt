package com.dalrerel.cloudcoach.im

import com.dalrerel.cloudcoach.im.model.GroupUser
import com.dalrerel.cloudcoach.im.model.User
import java.sql.SQLException

/**
 * The users of the chat database (filled by the sync), kept in memory by id, chat id and name; reloaded after
 * each sync.
 */
class UserCache(private val client: ImClient) {
    private val byId = HashMap<String, User>()
    private val byImUserId = HashMap<String, User>()
    private val byName = HashMap<String, User>()

    /** Reads the users outside the lock: a sync holding the database in a transaction may call this while a reader waits. */
    fun reloadCache() {
        val users = try {
            client.dataBaseManager?.getDao(User::class.java)?.queryForAll()
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        synchronized(this) {
            byId.clear()
            byImUserId.clear()
            byName.clear()
            users?.forEach { user ->
                user.userid?.let { byId[it.lowercase()] = user }
                user.im_userid?.let { byImUserId[it.lowercase()] = user }
                user.realname?.let { byName[it] = user }
            }
        }
    }

    private fun find(map: Map<String, User>, key: String?): User? {
        if (key == null) return null
        if (synchronized(this) { byId.isEmpty() }) reloadCache()
        return synchronized(this) { map[key] }
    }

    fun getUser(userId: String?): User? = find(byId, userId?.lowercase())

    fun getUserByImUserId(imUserId: String?): User? = find(byImUserId, imUserId?.lowercase())

    fun getUserByName(name: String?): User? = find(byName, name)

    companion object {
        /** The IM user ids of a group's members. */
        @JvmStatic
        fun getUserList(groupId: String?): List<String> {
            val list = ArrayList<String>()
            val dataBaseManager = Im.instance.dataBaseManager ?: return list
            try {
                dataBaseManager.getDao(GroupUser::class.java).queryBuilder().where().eq("groupid", groupId).query()
                    .forEach { user -> user.im_userid?.let { list.add(it) } }
            } catch (e: SQLException) {
                e.printStackTrace()
            }
            return list
        }
    }
}
