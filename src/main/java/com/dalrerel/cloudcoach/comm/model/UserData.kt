package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.person.model.OrgData
import java.io.Serializable

/** The login reply: the user and the companies the account belongs to. */
@JsonIgnoreProperties(ignoreUnknown = true)
class UserData : Serializable {
    var userid: String? = null
    var companies: MutableList<OrgData>? = null
}
