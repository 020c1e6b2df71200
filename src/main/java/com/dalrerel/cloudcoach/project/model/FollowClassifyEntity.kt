/*
 * Describes a follow-up category read from JSON, with the server fields kept as nullable strings,
 * including flags such as is_on and is_del.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class FollowClassifyEntity : Serializable{
    var id: String? = null
    var name: String? = null
    var userid: String? = null
    var corpid: String? = null
    var is_custom: String? = null
    var addtime: String? = null
    var is_del: String? = null
    var is_on: String? = null
    /**
     * These three non-null flags start false and stay false unless the JSON or a caller sets them.
     */
    var addType:Boolean = false
    var selectedType:Boolean = false
    var editDelType:Boolean = false
}
