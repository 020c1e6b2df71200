/*
 * Groups a visit's preparation sections, each a ReadyInfoEntity, together with the visit id and
 * contact name as Jackson maps them. Any section missing from the input stays null.
 */
package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class VisitReadyEntity:Serializable{
    var id: String? = null
    var visit_contacts: String? = null   // 联系人名称

    var expect: ReadyInfoEntity? = null     // 期望达成
    var actionpromise: ReadyInfoEntity? = null    // 已有承诺
    var visitreason: ReadyInfoEntity? = null   // 拜访缘由
    var unknownlist: ReadyInfoEntity? = null   // 未知列表
    var specialadvantage: ReadyInfoEntity? = null   // 特殊优势

}
