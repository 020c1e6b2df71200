package com.dalrerel.cloudcoach.res.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * An applicant choice of the resource list filter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ResourceSearchPersonEntity : Serializable {
    var id: String? = null
    var caption: String? = null
}
