/*
 * Carries one chosen filter value under its key, with display text and an optional extra payload.
 */
package com.dalrerel.cloudcoach.comm.model

import java.io.Serializable

class FilterEntity : Serializable {

    /**筛选key*/
    var filter_key: String = ""
    /**筛选value*/
    var filter_value: Any = ""
    /**筛选方式*/
    var filter_type: String = ""
    /**显示内容*/
    var showValue: String = ""
    var filter_value_data: Any? = null
    /**
     * Only the key and value are set here; filter_type and showValue stay empty strings.
     */
    constructor(key: String , value: Any) {
        this.filter_key = key
        this.filter_value = value
    }
}
