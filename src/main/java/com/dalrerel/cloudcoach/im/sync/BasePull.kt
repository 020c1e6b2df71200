/*
 * Passes a list of row maps to the given Pull importer; a null importer makes the call do nothing.
 */
package com.dalrerel.cloudcoach.im.sync

import com.dalrerel.cloudcoach.im.manager.DataBaseManager
import java.sql.SQLException

class BasePull {
    @Throws(SQLException::class)
    fun doImport(dataBaseManager: DataBaseManager?, pull: Pull?, dataList: ArrayList<Map<String, Any?>>?) {
        pull?.doImport(dataBaseManager, dataList)
    }
}
