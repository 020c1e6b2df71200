/*
 * Contacts linked to one client, plus a permission object that decides whether they may be edited
 * or deleted.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClientContactList : Serializable {
    var client_id: String? = null
    var client_name: String? = null
    var list: ArrayList<ContactItem>? = null

    var jurisdiction: ClientDetailJurisdiction? = null
    /**
     * Returns true only when jurisdiction is present and del_client_contact equals 1; a missing
     * jurisdiction or the default 0 gives false, and it never returns null.
     */
    fun canEditDel(): Boolean? {
        return jurisdiction != null && jurisdiction!!.del_client_contact == 1
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ContactItem : Serializable {
        var contact_id: String? = null
        var client_name: String? = null
        var contact_name: String? = null
        var dep: String? = null

        @JsonProperty("is_del")
        var is_del: String? = null
        /**
         * Kotlin callers use is_del(), while Java sees it as delMark(); it returns the same string
         * as the property.
         */
        @JvmName("delMark") fun is_del() = is_del
        /**
         * Both the list and its elements may be null.
         */
        var phone_arr: List<String?>? = null
        var position_id: String? = null
        var position_name: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ClientDetailJurisdiction : Serializable {
        /**
         * 删除关联联系人
         */
        var del_client_contact = 0
    }
}
