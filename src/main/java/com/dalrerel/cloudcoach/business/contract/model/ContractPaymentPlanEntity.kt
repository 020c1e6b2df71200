/*
 * One payment plan row, tied to its contract by contractid; amounts, ratios and dates are all
 * nullable strings.
 */
package com.dalrerel.cloudcoach.business.contract.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 @desc 付款计划
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ContractPaymentPlanEntity {

    var contractid: String? = null
    var order: String? = null
    var gtime: String? = null
    var gamount: String? = null
    var scale: String? = null
    var gtime_notice: String? = null
}
