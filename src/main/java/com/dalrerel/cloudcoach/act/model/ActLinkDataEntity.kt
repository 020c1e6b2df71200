/*
 * Holds the link data nested inside an activity detail: a list of link entries, each bound by
 * Jackson with unknown JSON keys ignored. Each entry carries the link's channel, its required and
 * optional fields, its assignment and duplicate-check settings, its owner and its counters. Coded
 * settings are kept as the strings received.
 */
package com.dalrerel.cloudcoach.act.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ActLinkDataEntity : Serializable {
    /**
     * Stays null when the JSON has no list, so a null list and an empty list must both be handled.
     */
    var list: List<ListEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var id: String? = null

        //线索链接名称
        var name: String? = null

        //线索渠道
        var putchannelid: String? = null

        var putchannel: String? = null

        var putname: String? = null

        //必填字段
        var requiredfields: String? = null

        //可选字段
        var optionalfields: String? = null

        var qrcode: String? = null

        var linkurl: String? = null
        var linkscript: String? = null
        var userid: String? = null
        var realname: String? = null
        var dep_id: String? = null
        var corpid: String? = null
        var addtime: String? = null
        var warnmsg: String? = null
        var projectid: String? = null
        var tourl: String? = null
        var headinfo: String? = null
        var is_del: String? = null
        var stamp: String? = null


        //是否分配给指定人:  1否  2是
        var assignmark: String? = null

        var templateid: String? = null

        var templatename: String? = null
        var groupids: String? = null
        var activityid: String? = null

        //是否查重:  1查重   2不查重
        var gonghai: String? = null

        //线索领取设置: 1员工自己领取     2指定员工
        var assignuser: String? = null
        var domains: String? = null
        var creadate: String? = null

        /**
         * Defaults to 0 when missing from the JSON, as do lookcount and qx.
         */
        var cluecount = 0
        var lookcount = 0
        var zhrate: String? = null

        //线索权限
        var qx = 0
    }
}
