/*
 * Pairs a filter key with its values, which are added to a list that is never reassigned.
 */
package com.dalrerel.cloudcoach.comm.model

import java.io.Serializable

class CommFilterPostEntity : Serializable {

    var filterKey: String? = null
    val filterValue: ArrayList<String> = ArrayList<String>()
}
