/*
 * Holds one authorization record parsed from JSON; every field is a nullable String except the
 * remaining-user count, which is a nullable Int.
 */
package com.dalrerel.cloudcoach.person.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * Unknown JSON keys are skipped instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class AuthInfoItem : Serializable {
    /**
     * 授权编号
     */
    var authnum: String? = null

    /**
     *授权时间
     */
    var begintime: String? = null

    /**
     *公司编号
     */
    var corpid: String? = null

    /**
     *到期时间
     */
    var endtime: String? = null

    /**
     *剩余用户数
     */
    var remain: Int? = null

    /**
     *授权人数
     */
    var use: String? = null

    /**
     *用户展示地址
     */
    var domain: String? = null

}
