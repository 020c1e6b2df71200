/*
 * Models one node of a product tree parsed from JSON and exposes it through CommSelectMultistage,
 * mapping a null id, parentid or name to an empty string. A node counts as a parent only when it
 * has at least one child.
 */
package com.dalrerel.cloudcoach.person.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import java.io.Serializable

/**产品列表*/
@JsonIgnoreProperties(ignoreUnknown = true)
class ProductList : Serializable, CommSelectMultistage {
    override fun getParentId(): String = parentid ?: ""
    override fun isParent(): Boolean {
        return !child.isNullOrEmpty()
    }

    override fun getStageId(): String = id ?: ""
    override fun getStageName(): String = name ?: ""

    /**
     * id 是产品列表id一 parentid
     * 是父级id
     * is_cate 是0为大类
     */
    var id: String? = null
    var parentid: String? = null
    var name: String? = null
    var price: Double? = 0.0//报价
    var unit_price: Double? = 0.0//成交单价
    var unit_price_new: Double? = 0.0//现小程序
    /**
     * Amounts default to 0.0 but stay nullable, so an explicit JSON null still overwrites them.
     */
    var count: Double? = 0.0//数量
    var discount: Double? = 0.0//折扣
    var selectChecked = false
    var isChecked = false
    var level = 0L

    @JsonProperty("is_cate")
    var is_cate: String? = null
    var child: List<ProductList>? = null
}
