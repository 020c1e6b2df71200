package com.dalrerel.cloudcoach.comm.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * One stored permission: the module, its key and whether it is granted (value "1").
 */
@DatabaseTable(tableName = "auth")
class AuthTableEntity {
    @DatabaseField(id = true)
    var id: String? = null

    @DatabaseField
    var model: String? = null

    @DatabaseField
    var explain: String? = null

    @DatabaseField(columnName = "key")
    var key: String? = null

    @DatabaseField(columnName = "value")
    var value: String? = null
}
