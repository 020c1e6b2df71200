/*
 * Binds a participant response: a count kept as text and an ArrayList of member models, with
 * unknown JSON keys skipped.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import java.io.Serializable
import java.util.ArrayList

@JsonIgnoreProperties(ignoreUnknown = true)
class ClientParticipantList : Serializable {
    var count: String? = null
    var list: ArrayList<ShareMemberModel>? = null
}
