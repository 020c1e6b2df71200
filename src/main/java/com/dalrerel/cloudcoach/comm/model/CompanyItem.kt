/*
 * Groups nested items and two string lists. Jackson drops unknown JSON keys, and any field missing
 * from the input stays null.
 */
package com.dalrerel.cloudcoach.comm.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class CompanyItem : Serializable {
    var sl: SLBeanItem? = null
    var cc: CCBeanItem? = null
    var cl: CLBeanItem? = null
    var pl: MutableList<String>? = null
    var eva: MutableList<String>? = null
    var tcp: TCPBeanItem? = null
}
