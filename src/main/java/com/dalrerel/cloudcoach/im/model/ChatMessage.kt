package com.dalrerel.cloudcoach.im.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A stored AI chat message: type 1 is the user's, 2 the bot's.
 */
@DatabaseTable(tableName = "chatMessage")
class ChatMessage {
    @DatabaseField(generatedId = true)
    var id: Int = 0
    @DatabaseField
    var content: String? = null
    @DatabaseField
    var type: Int = 0
    @DatabaseField
    var updatetime: Long = 0
}
