/*
 * Maps a competitor JSON response into a list of ListDTO records plus an is_edit_del integer. Each
 * @JsonProperty binds a snake_case key to a camelCase property, and any field missing from the
 * JSON stays null.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class Competitor : Serializable {
    @JsonProperty("list")
    var list: List<ListDTO>? = null

    /**
     * This is a nullable Int, so an absent key gives null rather than 0.
     */
    @JsonProperty("is_edit_del")
    var isEditDel: Int? = null

    /**
     * Kotlin nested classes are static by default, so Jackson can create ListDTO without a
     * Competitor instance, and each element of list becomes one of these.
     */
    class ListDTO : Serializable {
        @JsonProperty("url")
        var url: String? = null

        /**
         * Counts and amounts such as total_num are held as String, so any arithmetic on them must
         * parse them first.
         */
        @JsonProperty("total_num")
        var totalNum: String? = null

        @JsonProperty("addr")
        var addr: String? = null

        @JsonProperty("amount")
        var amount: String? = null

        @JsonProperty("brand")
        var brand: String? = null

        @JsonProperty("com_id")
        var comId: String? = null

        @JsonProperty("com_power")
        var comPower: String? = null

        @JsonProperty("com_style")
        var comStyle: String? = null

        @JsonProperty("history")
        var history: String? = null

        @JsonProperty("id")
        var id: String? = null

        @JsonProperty("market_ranking")
        var marketRanking: String? = null

        @JsonProperty("name")
        var name: String? = null

        @JsonProperty("price_cl")
        var priceCl: String? = null

        @JsonProperty("product")
        var product: String? = null

        @JsonProperty("production_view")
        var productionView: String? = null

        @JsonProperty("sales_cl")
        var salesCl: String? = null

        @JsonProperty("salesman")
        var salesman: String? = null
    }
}
