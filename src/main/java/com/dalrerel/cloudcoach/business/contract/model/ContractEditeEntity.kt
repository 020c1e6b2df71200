/*
 * Jackson fills this model when contract data is read for editing: contractdata takes one
 * DataEntity, gatherdata a list of GatherData rows and productdata a list of DetailProjectModel
 * entries. Every field starts as null and stays null when its key is missing from the JSON, so
 * readers must check before use. Each annotated class skips unknown keys instead of failing the
 * whole parse.
 */
package com.dalrerel.cloudcoach.business.contract.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable
import java.util.ArrayList

@JsonIgnoreProperties(ignoreUnknown = true)
class ContractEditeEntity : Serializable {

    /**
     * A single nested object, not a list; dates come both as text and as separate timestamp
     * strings, all kept as String.
     */
    var contractdata: DataEntity? = null
    var gatherdata: ArrayList<GatherData>? = null
    /**
     * Typed with DetailProjectModel, so the nested ProductData class below is not what Jackson
     * builds for this key.
     */
    var productdata: ArrayList<DetailProjectModel>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataEntity {

        var id: String? = null
        var clientid: String? = null
        var clientname: String? = null
        var begintime: String? = null
        var begintimestamp: String? = null
        var endtime: String? = null
        var endtimestamp: String? = null
        var corpid: String? = null
        var status: String? = null
        var returnstatus: String? = null
        var createuserid: String? = null
        var createtime: String? = null
        var updatetime: String? = null
        var updateuserid: String? = null
        var isdeleted: String? = null
        var remark: String? = null
        var proid: String? = null
        var contractamount: String? = null
        var contractnum: String? = null
        var contracttitle: String? = null
        var is_auto_contractnum: String? = null
        var ispayment: String? = null
        var proname: String? = null
        var createusername: String? = null
        var updateusername: String? = null
        var payid: String? = null
        var islock: String? = null
        /**
         * Typed Any so Jackson accepts any JSON shape here, such as object, array or string;
         * callers must cast after checking the runtime type.
         */
        var project_product: Any? = null
        var client_name: String? = null
        var dep_name: String? = null
        var principalid: String? = null
        /**
         * Also Any, so it may arrive as a string, null or another JSON value depending on the
         * reply.
         */
        var principalname: Any? = null
        var dep_id: String? = null
        var department: String? = null
    }

    /**
     * Carries the same six fields as ContractPaymentPlanEntity, so one JSON row fits either class.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class GatherData {

        var contractid: String? = null
        var order: String? = null
        var gtime: String? = null
        var gamount: String? = null
        var scale: String? = null
        var gtime_notice: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ProductData {

        var association: String? = null
        var number: String? = null
        var amount: String? = null
        var type: String? = null
        var type_id: String? = null
        var type_name: String? = null
        var audittime_str: String? = null
        var addtime_str: String? = null
        var create_name: String? = null
    }
}
