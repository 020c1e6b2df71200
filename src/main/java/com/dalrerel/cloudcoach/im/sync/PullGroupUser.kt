/*
 * Parses each row map into a GroupUser through a JSON round trip and inserts or updates it. Rows
 * that do not parse are skipped. Every row is skipped when dataBaseManager is null, and a null DAO
 * moves on to the next row.
 */
package com.dalrerel.cloudcoach.im.sync

import com.dalrerel.cloudcoach.im.manager.DataBaseManager
import com.dalrerel.cloudcoach.im.model.GroupUser
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import java.sql.SQLException

class PullGroupUser : Pull {
    @Throws(SQLException::class)
    override fun doImport(dataBaseManager: DataBaseManager?, data: List<Map<String, Any?>>?) {
        if (data == null) return
        if (data.isEmpty()) return
        for (map in data) {
            val groupUser: GroupUser? = JSONExtension.parseObject(JSONExtension.toJSONString(map), GroupUser::class.java)
            if (groupUser != null && dataBaseManager != null) {
                val groupUserDao = dataBaseManager.getDao(GroupUser::class.java) ?: continue
                groupUserDao.createOrUpdate(groupUser)
            }
        }
    }
}
