/*
 * One product-type row for a project, Serializable so it can be passed whole.
 */
package com.dalrerel.cloudcoach.business.contract.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 @desc 项目产品类型
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ContractProjectTypeModel : Serializable {
    var association: String? = null
    var number: String? = null
    var amount: String? = null
    var type: String? = null
    var type_id: String? = null
    var type_name: String? = null
    var audittime_str: String? = null
    var addtime_str: String? = null
    var create_name: String? = null
    var realname: String? = null
    /**
     * Defaults to 0 when the JSON has no such key.
     */
    var positonIndex: Int? = 0
    /**
     * A non-null Boolean, unlike isHeader and isFooter, so it is never null and starts false.
     */
    var isChecked = false//是否选中
    /**
     * Starts false rather than null, so checks must still allow for a null set later.
     */
    var isHeader: Boolean? = false
    var isFooter: Boolean? = false
    var isSssociation = false
}
