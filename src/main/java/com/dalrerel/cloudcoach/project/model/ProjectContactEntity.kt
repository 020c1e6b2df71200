/*
 * Extends ContactItemBean with an is_use value, which stays 0 when the key is absent and may be
 * set to null.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.contact.model.ContactItemBean

@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectContactEntity : ContactItemBean() {
  @get:JsonProperty("is_use")
  var is_use: Int? = 0
}
