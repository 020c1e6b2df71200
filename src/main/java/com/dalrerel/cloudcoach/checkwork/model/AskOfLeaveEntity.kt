package com.dalrerel.cloudcoach.checkwork.model

/**
 * A leave request as the edit screen sends it; pic is the JSON array of uploaded images.
 */
class AskOfLeaveEntity {
    var id: String? = null
    var type: String? = null
    var start_time: String? = null
    var end_time: String? = null
    var days: String? = null
    var text: String? = null
    var pic: String? = null
    var needCommit: Int = 0
}
