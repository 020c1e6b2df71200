package com.dalrerel.cloudcoach.im

import com.dalrerel.cloudcoach.im.manager.DataBaseManager
import com.dalrerel.cloudcoach.im.model.GroupUser
import com.dalrerel.cloudcoach.im.model.User
import java.sql.SQLException

/**
 * Looks users up in the chat database (filled by the sync).
 */
class UserCache(private val client: ImClient) {

    private fun query(column: String, value: String?): User? {
        val dataBaseManager: DataBaseManager = client.dataBaseManager ?: return null
        if (value == null) return null
        return try {
            dataBaseManager.getDao(User::class.java).queryBuilder().where().eq(column, value).queryForFirst()
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
    }

    fun getUser(userId: String?): User? = query("userid", userId)

    fun getUserByImUserId(imUserId: String?): User? = query("im_userid", imUserId)

    fun getUserByName(name: String?): User? = query("realname", name)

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
