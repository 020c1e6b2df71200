/*
 * Seven nullable strings bound to same-named JSON keys; amount and dealtime stay as the server's
 * text, with no number or date parsing.
 */
package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** A project row behind a home-screen tip. */
@JsonIgnoreProperties(ignoreUnknown = true)
class TipInfoItem : Serializable {
    var id: String? = null
    var name: String? = null
    var amount: String? = null
    var client_name: String? = null
    var dealtime: String? = null
    var stage: String? = null
    var role: String? = null
}
