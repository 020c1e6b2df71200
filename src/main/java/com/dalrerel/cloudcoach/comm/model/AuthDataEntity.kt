/*
 * Binds a module name and a list of entries, each an explain text with a key and a value string;
 * unknown keys are skipped and missing ones stay null.
 */
package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** The permissions of one module, as the server sends them. */
@JsonIgnoreProperties(ignoreUnknown = true)
class AuthDataEntity : Serializable {
    var model: String? = null
    var explain: MutableList<ExplainEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ExplainEntity : Serializable {
        var explain: String? = null
        var key: String? = null
        var value: String? = null
    }
}
