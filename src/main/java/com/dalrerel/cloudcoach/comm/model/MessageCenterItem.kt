/*
 * Groups one message category with unread and read counts and three lists of
 * MessageCenterChildItem. Counts and lists stay null when absent.
 */
package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * 消息中心基类
 */

@JsonIgnoreProperties(ignoreUnknown = true)
class MessageCenterItem : Serializable {

    var name: String? = null

    /**最新消息内容*/
    var first_conter: String? = null
    var unread_count: Int? = null
    var read_count: Int? = null
    var unread_list: MutableList<MessageCenterChildItem>? = null
    var read_list: MutableList<MessageCenterChildItem>? = null
    var arr_list: MutableList<MessageCenterChildItem>? = null
}
