/*
 * Holds a single nullable name string, and skips unknown reply keys.
 */
package com.dalrerel.cloudcoach.client.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class CompanyCheckItem : Serializable {
    var name: String? = null
}
