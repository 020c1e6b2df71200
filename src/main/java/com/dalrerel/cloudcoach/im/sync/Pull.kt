/*
 * Contract for importers that write a list of row maps into the local database.
 */
package com.dalrerel.cloudcoach.im.sync

import com.dalrerel.cloudcoach.im.manager.DataBaseManager
import java.sql.SQLException

interface Pull {
    @Throws(SQLException::class)
    fun doImport(dataBaseManager: DataBaseManager?, data: List<Map<String, Any?>>?)
}
