/*
 * Turns each row map into a User through a JSON round trip and inserts or updates it by its id.
 * Unparsable rows, a null dataBaseManager or a null DAO skip the write, and null or empty input
 * does nothing.
 */
package com.dalrerel.cloudcoach.im.sync

import com.dalrerel.cloudcoach.im.manager.DataBaseManager
import com.dalrerel.cloudcoach.im.model.User
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import java.sql.SQLException

class PullUser : Pull {
    @Throws(SQLException::class)
    override fun doImport(dataBaseManager: DataBaseManager?, data: List<Map<String, Any?>>?) {
        if (data == null) return
        if (data.isEmpty()) return
        for (map in data) {
            val user: User? = JSONExtension.parseObject(JSONExtension.toJSONString(map), User::class.java)
            if (user != null && dataBaseManager != null) {
                val userDao = dataBaseManager.getDao(User::class.java) ?: continue
                userDao.createOrUpdate(user)
            }
        }
    }
}
