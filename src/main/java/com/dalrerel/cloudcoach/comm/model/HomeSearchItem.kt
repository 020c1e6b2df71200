/*
 * One Jackson bean carries every kind of search row, so most fields stay null for any one kind;
 * type_id is sent as a string. The two int constants, 1 and 2, tell result rows from hint rows.
 */
package com.dalrerel.cloudcoach.comm.model

import com.dalrerel.cloudcoach.contact.model.ContactClientItem
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * A row of the home search: a client, contact, project or coaching hit, or a recent search.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class HomeSearchItem : Serializable {
    var id: String? = null
    var type_id: String? = null
    var name: String? = null
    var name_two: String? = null
    var amount: String? = null
    var client_name: String? = null
    /**
     * client_count defaults to 0 when absent while client_all stays null; they are separate fields
     * and may disagree.
     */
    var client_count: Int = 0
    var client_all: ArrayList<ContactClientItem>? = null
    var dealtime: String? = null
    var dep_name: String? = null
    var phone: String? = null
    var phone_arr: ArrayList<String>? = null
    var project_name: String? = null
    var realname: String? = null
    var stage: String? = null
    var stagename: String? = null

    companion object {
        const val ITEM_TYPE_RESULT = 1
        const val ITEM_TYPE_HINT = 2
    }
}
