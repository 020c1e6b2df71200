/*
 * Holds the decoded JSON of a contract detail response. Jackson builds a ContractDetailEntity with
 * its no-arg constructor, then fills the contract record in data, the principal-change record in
 * change_principaldata, the morebutton list and two top-level flags. Every field is nullable and
 * starts as null, so any key missing from the payload stays null and callers must null-check. The
 * outer class and both nested types implement Serializable, so Java serialization of the object
 * succeeds only if the morebutton elements are serializable too.
 */
package com.dalrerel.cloudcoach.business.contract.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceDetailDataEntity
import java.io.Serializable

/**
 * Unknown keys in the payload are skipped instead of making deserialization throw.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ContractDetailEntity:Serializable{
    var data:DataEntity? = null
    var change_principaldata:ChangeData? = null
    var morebutton:ArrayList<InvoiceDetailDataEntity.MorebuttonEntity>? = null

    /**
     * Kotlin names the getter of a property starting with "is" after the property itself and the
     * setter by swapping "is" for "set", so the annotation pins the JSON key to is_more.
     */
    @JsonProperty("is_more")
    var is_more:Int? = null

    @JsonProperty("is_uplode")
    var is_uplode:Int? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataEntity:Serializable{
        var id:String? = null
        @JsonProperty("is_auto_contractnum")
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
        @JsonProperty("is_more")
        var is_more:String? = null
        @JsonProperty("is_revoke")
        var is_revoke:String? = null
        var remark:String? = null
        var updatetime:String? = null
        var updateusername:String? = null
        /**
         * Typed Any so Jackson accepts whatever JSON shape arrives, mapping objects to maps,
         * arrays to lists and scalars to boxed values.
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
        @JsonProperty("is_invoiced")
        var is_invoiced:String? = null
        @JsonProperty("is_display")
        var is_display:String? = null
        var islock:String? = null
        var lockname:String? = null
        var unedit:Int? = null

        @JsonProperty("is_owner")
        var is_owner:Int? = null
        var clientid:String? = null
        var clientname:String? = null
        var isdeleted:String? = null
        var department:String? = null

    }



    @JsonIgnoreProperties(ignoreUnknown = true)
    class ChangeData:Serializable{
         var optime:String? =  null
         var operator:String? =  null
         var operatorname:String? =  null
         var operatorid:String? =  null

    }


}
