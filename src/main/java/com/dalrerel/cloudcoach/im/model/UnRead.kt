package com.dalrerel.cloudcoach.im.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The unread count of a group (id = the group id).
 */
@DatabaseTable(tableName = "unRead")
class UnRead {
    @DatabaseField(id = true)
    var id: String? = null
    @DatabaseField
    var count: Int = 0
}
