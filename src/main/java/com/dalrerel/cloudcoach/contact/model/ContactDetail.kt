/*
 * Holds a contact's full record as parsed from JSON, plus two helpers. canEdit reads the
 * jurisdiction flag, and convert makes the phone string and the phone list agree.
 */
package com.dalrerel.cloudcoach.contact.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** A contact's detail (pp.contact.contact_particulars, pp.clientContact.contact_one). */
@JsonIgnoreProperties(ignoreUnknown = true)
class ContactDetail : Serializable {
    var id: String? = null
    var parent_id: String? = null
    var client_id: String? = null
    var client_name: String? = null
    var name: String? = null
    var realname: String? = null
    var phone: String? = null
    var phone_arr: List<String>? = null
    var tel: String? = null
    var fax: String? = null
    var email: String? = null
    var qq: String? = null
    var wechat: String? = null
    var sex: String? = null
    var birthday: String? = null
    var addr: String? = null
    var postcode: String? = null
    var dep: String? = null
    var position_name: String? = null
    var more: String? = null
    var file_url: String? = null
    var auth_type: String? = null
    var auth_member: List<AuthMember>? = null
    var set_auth: String? = null
    var del_auth: String? = null
    var can_del: String? = null
    var project_is_add: String? = null
    /**
     * Nullable, so a missing key is told apart from 0; only exactly 1 lets canEdit return true.
     */
    var jurisdiction: Int? = null
    /**
     * Plain Int fields default to 0 when the JSON has no such key.
     */
    var can_add_jlsf: Int = 0
    var follow_add: Int = 0

    /**
     * Pins the JSON key to is_share_user, so the name Jackson binds does not depend on how the JVM
     * names this property's accessor.
     */
    @JsonProperty("is_share_user")
    var is_share_user: String? = null
    /**
     * Java callers reach this as shareUser(); it returns the same value as the property.
     */
    @JvmName("shareUser") fun is_share_user() = is_share_user

    fun canEdit(): Boolean = jurisdiction == 1

    /** Fills phone_arr from the comma-separated phone, or phone from phone_arr, whichever is missing. */
    fun convert() {
        if (phone_arr.isNullOrEmpty() && !phone.isNullOrEmpty()) {
            // Blank pieces are dropped but the rest are not trimmed, so "138, ,139" gives ["138",
            // "139"] and "1, 2" gives ["1", " 2"].
            phone_arr = phone!!.split(",").filter { it.isNotBlank() }
        } else if (phone.isNullOrEmpty() && !phone_arr.isNullOrEmpty()) {
            // ["138", "139"] becomes "138,139". When both fields are filled or both are empty,
            // neither branch runs and nothing changes.
            phone = phone_arr!!.joinToString(",")
        }
    }

    /**
     * One member named in auth_member, with just an id and a display name.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class AuthMember : Serializable {
        var id: String? = null
        var name: String? = null
    }
}
