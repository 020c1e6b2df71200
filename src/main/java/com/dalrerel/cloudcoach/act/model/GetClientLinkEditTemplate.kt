/*
 * Jackson-mapped, Serializable holder for an edit-template response, made of lists of channels,
 * fields, common fields, gonghai entries and templates. Every nested type implements
 * ActSelectMultistage, so one selection UI can show any of these lists through getStageId,
 * getStageName, isSelected and isMust. Id and name getters return "" when the JSON value is null,
 * so callers never get null. Channel, Templates and GongHai always report not selected and not
 * required. ReqField and ComFieldArr keep a mutable selected flag, and each works out "required"
 * in its own way.
 */
package com.dalrerel.cloudcoach.act.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Unknown JSON keys are skipped, so new server fields don't make deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class GetClientLinkEditTemplate : Serializable{
    var channel: List<GetClientLinkEditTemplate.Channel>? =null
    var reqField: List<GetClientLinkEditTemplate.ReqField>? =null
    var comField_arr: List<GetClientLinkEditTemplate.ComFieldArr>? = null
    /**
     * The required and optional lists reuse ReqField, so their entries follow the same is_must
     * rule and selection flag.
     */
    var requiredfields_arr:List<GetClientLinkEditTemplate.ReqField>? = null
    var optionalfields_arr:List<GetClientLinkEditTemplate.ReqField>? = null
    var gonghai:List<GetClientLinkEditTemplate.GongHai>? = null
    var templates: List<GetClientLinkEditTemplate.Templates>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Channel : Serializable, ActSelectMultistage {
        var addtime: String? = null
        var corpid: String? = null
        var id: String? = null
        /**
         * Pins the JSON key to "is_sys" whatever name Jackson would derive from the generated
         * accessors.
         */
        @JsonProperty("is_sys")
        var is_sys: String? = null
        var name: String? = null
        var stamp: String? = null
        var userid: String? = null
        override fun getStageId(): String {
            return id?:""
        }

        override fun getStageName(): String {
            return name?:""
        }

        /**
         * Channel keeps no selection state, so it is never reported as selected or required.
         */
        override fun isSelected(): Boolean {
            return false
        }

        override fun isMust(): Boolean {
            return false
        }

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ReqField: Serializable,ActSelectMultistage {
        var formtype: String? = null
        var id: String? = null
        /**
         * Kept as the raw string from the response; isMust interprets it.
         */
        @JsonProperty("is_must")
        var is_must: String? = null
        var name: String? = null
        /**
         * Selection state starts false and is changed by the code that uses the list.
         */
        var selected = false

        override fun getStageId(): String {
            return id?:""
        }

        override fun getStageName(): String {
            return name?:""
        }

        override fun isSelected(): Boolean {
            return selected
        }

        override fun isMust(): Boolean {
            // Only the exact string "1" counts as required; null, "0" or any other value gives
            // false.
            return is_must == "1"
        }

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ComFieldArr: Serializable,ActSelectMultistage {
        var type: String? = null
        var name: String? = null
        var id: String? = null
        var isrequired: String? = null
        var extconfig: String? = null
        var fieldid: String? = null
        var selected = false

        /**
         * isMust reads only this boolean, which starts false; the isrequired string from JSON does
         * not affect it.
         */
        var ismust = false
        override fun getStageId(): String {
            // ComFieldArr is identified by fieldid, not id; a null fieldid gives "".
            return fieldid?:""
        }

        override fun getStageName(): String {
            return name?:""
        }

        override fun isMust(): Boolean {
            return ismust
        }

        override fun isSelected(): Boolean {
            return selected
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Templates: Serializable,ActSelectMultistage {
        var type: String? = null
        var name: String? = null
        var id: String? = null
        var pic_url: String? = null


        override fun getStageId(): String {
            return id?:""
        }

        override fun getStageName(): String {
            return name?:""
        }

        /**
         * Fixed values: templates never carry selection or required state.
         */
        override fun isSelected(): Boolean {
            return false
        }
        override fun isMust(): Boolean {
            return false
        }

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class GongHai: Serializable,ActSelectMultistage {
        var id: String? = null
        var name: String? = null

        override fun getStageId(): String {
            return id?:""
        }

        override fun getStageName(): String {
            return name?:""
        }

        /**
         * Fixed values: gonghai entries never carry selection or required state.
         */
        override fun isSelected(): Boolean {
            return false
        }
        override fun isMust(): Boolean {
            return false
        }

    }

}
