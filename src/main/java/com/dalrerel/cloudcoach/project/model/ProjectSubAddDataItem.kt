/*
 * Carries the people picked when adding to a project. Partners and observers each come as a list
 * plus an id string, and other contacts come as a list only.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.comm.model.CommMember
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectSubAddDataItem: Serializable {
    var partnersList: List<CommMember>? = null
    var partnersAllId: String? = null
    var observerList: List<CommMember>? = null
    var observerAllId: String? = null
    var otherContactList: List<CommMember>? = null

}
