/*
 * Holds the outstanding-payment total plus per-product amounts and project entries; unknown JSON
 * keys are ignored at both levels.
 */
package com.dalrerel.cloudcoach.business.payment.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.business.contract.model.ContractOtherDataEntity

@JsonIgnoreProperties(ignoreUnknown = true)
class PaymentOtherDataEntity {
var total:String?=null/*总未回款*/
    var productdata:List<ProductdataEntity>?=null
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ProductdataEntity
    {
        var product_name:String?=null/*产品名称*/
        var productid:String?=null
        var returned_money:String?=null/*未回款金额*/
        var total_price:String?=null/*合同金额*/
        var proid:String?=null
        var contractid:String?=null
    }
    /**
     * Items use the contract module's ProjectEntity type rather than a type declared in this
     * payment model.
     */
    var projectdata:List<ContractOtherDataEntity.ProjectEntity>?=null
}
