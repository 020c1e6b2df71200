/*
 * Serializable holder for one picked contact and its client, kept as flat snake_case strings;
 * Jackson ignores unknown keys when reading it.
 */
package com.dalrerel.cloudcoach.contact.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ContactSelectedItem : Serializable {

    var contact_id: String? = null
    var contact_name: String? = null
    var contact_phone: String? = null
    var contact_position: String? = null
    var client_id: String? = null
    var client_name: String? = null

}
