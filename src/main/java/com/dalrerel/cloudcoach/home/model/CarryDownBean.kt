/*
 * Pairs a carry-down name with its number. carry_down is 0 when absent.
 */
package com.dalrerel.cloudcoach.home.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class CarryDownBean : Serializable {
    var carry_down_name: String? = null
    var carry_down: Int? = 0
}
