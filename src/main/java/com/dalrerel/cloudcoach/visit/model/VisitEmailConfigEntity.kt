package com.dalrerel.cloudcoach.visit.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * The mail account that sends visit reports.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class VisitEmailConfigEntity : Serializable {
    var email: String? = null
    var epass: String? = null
    var smtp_url: String? = null
    var sendtype: Int? = null
}
