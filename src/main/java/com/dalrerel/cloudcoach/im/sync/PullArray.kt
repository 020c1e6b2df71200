/*
 * Contract for importing a list of hash maps, with no database argument.
 */
package com.dalrerel.cloudcoach.im.sync

import java.sql.SQLException

interface PullArray {
    @Throws(SQLException::class)
    fun doImportArray(array: List<HashMap<String?, Any?>>?)
}
