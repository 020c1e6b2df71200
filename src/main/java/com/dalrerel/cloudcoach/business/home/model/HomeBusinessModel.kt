/*
 * Holds the business home reply: payment totals, per-kind record counts, a search list of id/name
 * pairs and an untyped cancellist. All figures arrive as strings, so callers must parse them
 * before doing arithmetic.
 */
package com.dalrerel.cloudcoach.business.home.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** Business home figures (PP.AppIndex.BusinessFlow). */
@JsonIgnoreProperties(ignoreUnknown = true)
class HomeBusinessModel : Serializable {
    var paymentcount: PaymentcountDTO? = null
    /**
     * Typed Any, so Jackson fills it with whatever generic structure the JSON holds (map, list,
     * scalar or null). Readers must check the type before they use it.
     */
    var cancellist: Any? = null
    var allstatistical: AllstatisticalDTO? = null
    var searchlist: List<SearchlistDTO>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PaymentcountDTO : Serializable {
        var key: String? = null
        var count: String? = null
        var total: String? = null
        var paymentmoney: String? = null
        var unpaymentmoney: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class AllstatisticalDTO : Serializable {
        var contract: String? = null
        var invoice: String? = null
        var payment: String? = null
        var project: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class SearchlistDTO : Serializable {
        var id: String? = null
        var name: String? = null
    }
}
