/*
 * Client basic information or details read from JSON. Text fields default to null, while
 * pro_amount and pro_num are primitives that become 0.0 and 0 when the key is absent. Share
 * departments and members are kept as ArrayLists beside the contact list.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.comm.model.ShareDepartmentModel
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import java.io.Serializable

// 客户基本信息 或者是 详情
@JsonIgnoreProperties(ignoreUnknown = true)
class ClientDetail : Serializable {
    var addtime: String? = null
    var dep_id: String? = null
    var id: String? = null
    var member: String? = null
    var name: String? = null
    var return_reason: String? = null
    var trade_first_id: String? = null
    var trade_first_name: String? = null

    var trade_id: String? = null
    var trade_name: String? = null

    /**
     * These are non-null primitives, so a missing key leaves 0.0 and 0 rather than null.
     */
    var pro_amount = 0.0
    var pro_num = 0

    var principal: String? = null
    var affiliated_pool: String? = null
    var userid: String? = null

    var address: String? = null
    var save_auth: String? = null
    var del_client_contact: String? = null
    var authorization_member: Int? = 0
    var authorization_corp: String? = null
    var authorization_deps: String? = null
    var realname: String? = null
    /**
     * This copies authorization_member once at construction, which is 0. Jackson sets properties
     * after construction, so a later authorization_member of 5 leaves allot_num at 0 unless
     * "allot_num" is itself present.
     */
    var allot_num: Int? = authorization_member
    var contact: List<ContactItemBean>? = null
    var create_userid: String? = null
    var ownerString: String? = null
    var ownerDeptString: String? = null
    /**
     * Declared as ArrayList rather than List, so holders can add to it in place.
     */
    var client_dep: ArrayList<ShareDepartmentModel>? = null
    var client_member: ArrayList<ShareMemberModel>? = null
}
