/*
 * Imports theme rows into the same Group and GroupBak tables that PullGroup fills, adding consult
 * details before each save. saveToLocal serializes a map once, parses it as both types, calls
 * getImageJson_2 on each, copies consult_info fields for consult rows, and then inserts or updates
 * both. Because it sits in the companion, a single map can be saved without a PullTheme instance.
 * Null or empty lists do nothing.
 */
package com.dalrerel.cloudcoach.im.sync

import com.dalrerel.cloudcoach.im.manager.DataBaseManager
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.GroupBak
import com.dalrerel.cloudcoach.im.utils.ConvertUtils
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import java.sql.SQLException

class PullTheme : Pull {
    @Throws(SQLException::class)
    override fun doImport(dataBaseManager: DataBaseManager?, data: List<Map<String, Any?>>?) {
        if (data == null) return
        if (data.isEmpty()) return
        for (map in data) {
            saveToLocal(dataBaseManager, map)
        }
    }

    companion object {
        @Throws(SQLException::class)
        fun saveToLocal(dataBaseManager: DataBaseManager?, dataMap: Map<String, Any?>?) {
            val jsonString = JSONExtension.toJSONString(dataMap)
            var group: Group? = JSONExtension.parseObject(jsonString, Group::class.java)
            if (group != null) {
                group!!.getImageJson_2()
                setThemeConsultInfo(group, dataMap)
                if (dataBaseManager != null) {
                    val dao = dataBaseManager.getDao(Group::class.java)
                    dao?.createOrUpdate(group)
                }
            }
            val bak: GroupBak? = JSONExtension.parseObject(jsonString, GroupBak::class.java)
            if (bak != null) {
                bak.getImageJson_2()
                // GroupBak is passed where a Group is expected, so it is a subtype of Group and
                // receives the same consult fields.
                setThemeConsultInfo(bak, dataMap)
                if (dataBaseManager != null) {
                    val dao = dataBaseManager.getDao(GroupBak::class.java)
                    dao?.createOrUpdate(bak)
                }
            }
        }

        private fun setThemeConsultInfo(group: Group?, dataMap: Map<String, Any?>?) {
            if (group == null) return
            // Rows with is_consult 0 keep whatever consult fields parsing gave them.
            if (group!!.is_consult == 0) return
            // A null dataMap or a missing consult_info also leaves the parsed fields unchanged.
            val consult = (if (dataMap == null) null else dataMap!!["consult_info"]) ?: return
            // consult_info must be a map; any other type fails this cast with a non-SQL exception.
            group!!.consult_id = JSONExtension.optString(consult as Map<String, Any>?, "consult_id")
            // Start and end times are read as strings and converted to longs; the status is
            // converted to an int.
            group!!.consult_beginTime = ConvertUtils.getLongFromString(
                    JSONExtension.optString(
                        consult as Map<String, Any>?,
                        "real_begintime"
                    )
                )
            group!!.consult_endTime = ConvertUtils.getLongFromString(
                    JSONExtension.optString(
                        consult as Map<String, Any>?,
                        "real_endtime"
                    )
                )
            group!!.consult_status = ConvertUtils.getIntFromString(
                    JSONExtension.optString(
                        consult as Map<String, Any>?,
                        "consult_status"
                    )
                )
            // The teacher id is copied from teacher_sso_userid.
            group!!.consult_teacherid = JSONExtension.optString(consult as Map<String, Any>?, "teacher_sso_userid")
        }
    }
}
