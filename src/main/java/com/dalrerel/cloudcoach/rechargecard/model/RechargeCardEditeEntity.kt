/*
 * Flat model for a recharge-card record being edited, deserialized by Jackson with unknown keys
 * ignored. Its fields match RechargeCardDetailEntity.DetailsEntity name for name, so the same JSON
 * object maps onto either class.
 */
package com.dalrerel.cloudcoach.rechargecard.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.checkwork.model.AskOfLeaveDetailEntity
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class RechargeCardEditeEntity : Serializable {
    /**
     * String defaults apply only when a key is missing; a JSON null overwrites them.
     */
    var corpid: String? = ""
    var clock_type: String? = ""
    var addtime: String? = ""
    var date: String? = ""
    var dep_id: String? = ""
    var audit_status: String? = ""
    var type_name: String? = ""
    var type: String? = ""
    var clock_id: String? = ""
    var dep_name: String? = ""
    var create_userid: String? = ""
    var bn_number: String? = ""
    var id: String? = ""
    var userid: String? = ""
    var realname: String? = ""
    var reason: String? = ""
    var files_arr: MutableList<AskOfLeaveDetailEntity.PicDTO>? = null
}
