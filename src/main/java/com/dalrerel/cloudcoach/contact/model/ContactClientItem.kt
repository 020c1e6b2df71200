/*
 * Holds one client link of a contact as parsed from JSON. Jackson skips unknown keys, and each
 * field stays null when its key is absent.
 */
package com.dalrerel.cloudcoach.contact.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ContactClientItem : Serializable {
    var contact_id: String? = null
    var client_id: String? = null
    var client_name: String? = null
    var position_name: String? = null
    var dep: String? = null
}
