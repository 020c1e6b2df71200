/*
 * Holds one paged JSON response read by Jackson: two total strings, a list of ListEntity rows and
 * a PageEntity of paging counts. The outer class and both nested classes ignore unknown JSON keys,
 * so extra server fields are dropped instead of failing deserialization. Each row exposes its id
 * through CommIdEntity, so code written against that interface can identify rows.
 */
package com.dalrerel.cloudcoach.business.writeoff.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.comm.model.CommIdEntity

@JsonIgnoreProperties(ignoreUnknown = true)
class WriteOffDataEntity {
	var writeofftotal: String? = null
	var unwriteofftotal: String? = null
	var list: List<ListEntity>? = null
	var page: PageEntity? = null

	@JsonIgnoreProperties(ignoreUnknown = true)
	class PageEntity {
        var page_total: Int? = null
        var list_all_count: Int? = null
        var page_num: Int? = null
        var page_count: Int? = null
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	class ListEntity: CommIdEntity {
        /**
         * Returns an empty string rather than null when id is absent, so callers of getCommId
         * never get null.
         */
        override fun getCommId(): String = id?:""

        var id: String? = null
        var contractid: String? = null
        var invoice_id: String? = null
        /**
         * Typed Any? so Jackson accepts any JSON shape here (string, number, array or object);
         * readers must check the runtime type before use.
         */
        var proid: Any? = null
        var clientid: String? = null
        var payment_num: String? = null
        var payment_type: String? = null
        var payment_date: String? = null
        var writeoff: String? = null

        var createuserid: String? = null
        var departmentid: String? = null
        var contractnum: String? = null
        var contractname: String? = null
        var clientname: String? = null
        /**
         * Also Any?, for the same reason as proid, so it can hold any JSON value.
         */
        var proname: Any? = null
        var kpnum: String? = null
        var iamount: String? = null
        var types: String? = null
        var returned_money: String? = null

        var noreturned_money: String? = null
        var principalid: String? = null
        var principalname: String? = null
        var depname: String? = null
        var invoicetime: String? = null
        var is_payment: String? = null
        var audit_status: String? = null
        var writeofftime: String? = null
        var kpname: String? = null
	}
}
