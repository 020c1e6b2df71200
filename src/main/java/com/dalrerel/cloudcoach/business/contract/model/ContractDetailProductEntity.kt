/*
 * Maps a contract detail response into nullable fields: the contract record in data, a morebutton
 * list and two top-level flags. Jackson fills these fields, and any whose key is missing stays
 * null. The @field: target puts each JsonProperty on the backing field, which keeps the JSON key
 * exact for names starting with "is", since their Kotlin accessors are named differently. Neither
 * class implements Serializable, so instances can't go through Java serialization.
 */
package com.dalrerel.cloudcoach.business.contract.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceDetailDataEntity

@JsonIgnoreProperties(ignoreUnknown = true)
class ContractDetailProductEntity{
    var data:DataEntity? = null
    var morebutton:ArrayList<InvoiceDetailDataEntity.MorebuttonEntity>? = null

    @field:JsonProperty("is_more")
    var is_more:Int? = null

    @field:JsonProperty("is_uplode")
    var is_uplode:Int? = null

    /**
     * Ignores unknown keys, so extra fields in the contract record don't fail the parse.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataEntity{
        var id:String? = null
        @field:JsonProperty("is_auto_contractnum")
        var is_auto_contractnum:String? = null
        var contractnum:String? = null
        var proid:String? = null
        var proname:String? = null
        var contracttitle:String? = null
        var contractamount:String? = null
        var returnstatus:String? = null
        var begintime:String? = null
        var endtime:String? = null
        var principalid:String? = null
        var principalname:String? = null
        var statusname:String? = null
        var status:String? = null
        var type:String? = null
        var canedit:Int? = null
        @field:JsonProperty("is_revoke")
        var is_revoke:String? = null
        var remark:String? = null
        var updatetime:String? = null
        var updateusername:String? = null
        /**
         * Declared Any because the JSON type of this value isn't fixed; Jackson fills it with a
         * map, list or boxed scalar to match.
         */
        var updateuserid:Any? = null
        var createtime:String? = null
        var createusername:String? = null
        var createuserid:String? = null
        var project_product:Any? = null
        var begintimestamp:String? = null
        var endtimestamp:String? = null
        var corpid:String? = null
        var payid:String? = null
        var ispayment:String? = null
        @field:JsonProperty("is_invoiced")
        var is_invoiced:String? = null
        @field:JsonProperty("is_display")
        var is_display:String? = null
        var islock:String? = null
        var lockname:String? = null
        var unedit:Int? = null

        @field:JsonProperty("is_owner")
        var is_owner:Int? = null
        var clientid:String? = null
        var clientname:String? = null
        var isdeleted:String? = null
        var department:String? = null

    }

}
