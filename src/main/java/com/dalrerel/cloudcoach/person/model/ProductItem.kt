/*
 * A product or category row bound by Jackson, which ignores unknown fields. Its parent id links it
 * into a tree.
 */
package com.dalrerel.cloudcoach.person.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ProductItem : Serializable {
    var id: String? = null
    var parentid: String? = null
    var name: String? = null
    /**
     * Binds the JSON key "is_cate" to this property by that exact name.
     */
    @JsonProperty("is_cate")
    var is_cate: String? = null
    var unit_price: String? = null
}
