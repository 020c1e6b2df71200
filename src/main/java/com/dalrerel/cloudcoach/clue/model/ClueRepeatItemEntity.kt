/*
 * Five nullable strings bound to JSON keys of the same names; unknown keys are skipped, absent
 * ones stay null.
 */
package com.dalrerel.cloudcoach.clue.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ClueRepeatItemEntity : Serializable {
    var name: String? = null
    var trade_name: String? = null
    var realname: String? = null
    var addtime: String? = null
    var userid: String? = null
}
