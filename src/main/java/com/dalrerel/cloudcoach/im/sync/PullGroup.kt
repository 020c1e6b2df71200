/*
 * Saves each row map both as a Group and as a GroupBak, so both tables receive the same server
 * data. Each map is serialized to JSON and parsed once per type, and createOrUpdate inserts a new
 * row or overwrites the one with the same id. Null or empty input writes nothing.
 */
package com.dalrerel.cloudcoach.im.sync

import com.dalrerel.cloudcoach.im.manager.DataBaseManager
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.GroupBak
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import java.sql.SQLException

class PullGroup : Pull {
    @Throws(SQLException::class)
    override fun doImport(dataBaseManager: DataBaseManager?, data: List<Map<String, Any?>>?) {
        if (data == null) return
        if (data.isEmpty()) return
        for (map in data) {
            val group: Group? = JSONExtension.parseObject(JSONExtension.toJSONString(map), Group::class.java)
            if (group != null) {
                // A null dataBaseManager throws here, but only once a map has parsed.
                val groupDao = dataBaseManager!!.getDao(Group::class.java)
                groupDao.createOrUpdate(group)
            }
            val bak: GroupBak? = JSONExtension.parseObject(JSONExtension.toJSONString(map), GroupBak::class.java)
            if (bak != null) {
                val groupBakDao = dataBaseManager!!.getDao(GroupBak::class.java)
                groupBakDao.createOrUpdate(bak)
            }
        }
    }
}
