/*
 * Holds one message as nullable strings that Jackson maps from JSON keys of the same names.
 * Unknown keys are dropped.
 */
package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * 消息中心详情基类
 */

@JsonIgnoreProperties(ignoreUnknown = true)
class MessageCenterChildItem : Serializable {
    var msg_id: String? = null
    var corpid: String? = null
    var receive_userid: String? = null
    var receive_corpid: String? = null
    var msg_type: String? = null
    var data_url: String? = null
    var data_type: String? = null
    /**
     * Status, type and time fields stay raw strings, and no value is checked or converted here.
     */
    var read_status: String? = null
    var subject: String? = null
    /**消息内容*/
    var content: String? = null
    var summary: String? = null
    var custom: String? = null
    var userid: String? = null
    /**发布消息时间*/
    var addtime: String? = null
    /**最后编辑时间*/
    var edittime: String? = null
    var push_type: String? = null
    /**消息域名*/
    var domains: String? = null
    /**来自那个域名*/
    var from_domain: String? = null
    var appids: String? = null
    /**图片url*/
    var img: String? = null
    var data_id: String? = null
}
