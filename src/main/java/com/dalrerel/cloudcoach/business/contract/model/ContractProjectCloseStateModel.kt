/*
 * A close status for a project: one key paired with the title shown for it.
 */
package com.dalrerel.cloudcoach.business.contract.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class ContractProjectCloseStateModel {
    var status_key : String? = null
    var status_title: String? = null

}
