/*
 * Models the JSON body of a project list response as mutable Jackson-bound classes. The top level
 * carries three string fields plus nested objects: a DataDTO page whose list holds one ListDTO per
 * row, ColsDTO column definitions, CountDTO totals and an OrderstatusDTO key/value pair. Jackson
 * creates each object with its no-argument constructor and fills it through the setters, matching
 * JSON keys by the @JsonProperty names rather than the Kotlin names. Every field starts as null
 * and stays null when its key is absent, so readers must null-check each level. All classes
 * implement Serializable, so a parsed tree can be written with Java serialization as a whole.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Keys with no matching property are skipped instead of failing the parse. The annotation is
 * repeated on every nested class because each nested class is a separate type and does not inherit
 * it. No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * removing a field makes earlier serialized instances unreadable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectListEntity : Serializable {
    /**
     * auths, buttons and filterModule bind as plain strings. An object or array under these keys
     * cannot map to String, so the whole parse fails.
     */
    @JsonProperty("auths")
    var auths: String? = null

    @JsonProperty("buttons")
    var buttons: String? = null

    @JsonProperty("filter_module")
    var filterModule: String? = null

    /**
     * Holds the page of rows and the paging figures. It is null when the data key is missing or is
     * JSON null.
     */
    @JsonProperty("data")
    var data: DataDTO? = null

    /**
     * Jackson builds this list in the order of the JSON array, so its order follows the response
     * and not showOrder.
     */
    @JsonProperty("cols")
    var cols: List<ColsDTO>? = null

    @JsonProperty("count")
    var count: CountDTO? = null

    /**
     * Bound as a single object, so a JSON array under orderstatus fails to bind under Jackson's
     * default settings.
     */
    @JsonProperty("orderstatus")
    var orderstatus: OrderstatusDTO? = null


    @JsonIgnoreProperties(ignoreUnknown = true)
    class DataDTO : Serializable {

        /**
         * Rows of the current page, one ListDTO per array element.
         */
        @JsonProperty("list")
        var list: List<ListDTO>? = null

        /**
         * pageCount and pageNum are Int, so Jackson's default scalar coercion also accepts numeric
         * text such as "3". Non-numeric text fails the whole parse.
         */
        @JsonProperty("pageCount")
        var pageCount: Int? = null

        @JsonProperty("pageNum")
        var pageNum: Int? = null

        /**
         * Kept as text while pageCount is numeric, so callers must parse it before doing
         * arithmetic or comparisons.
         */
        @JsonProperty("dataCount")
        var dataCount: String? = null

        @JsonProperty("first_time")
        var firstTime: Int? = null
        /**
         * contracttotal, invoicetotal and total are untyped. Jackson stores whatever JSON arrives:
         * a String, a number type, a Boolean, a LinkedHashMap for an object or an ArrayList for an
         * array. Readers must therefore check the runtime type before casting.
         */
        @JsonProperty("contracttotal")
        var contracttotal: Any? = null
        @JsonProperty("invoicetotal")
        var invoicetotal: Any? = null
        @JsonProperty("total")
        var total: Any? = null


        /**
         * One row of the project list. Every value is nullable and mostly text, including ids,
         * amounts, rates and times, so sums, sorting and date handling need explicit parsing.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        class ListDTO : Serializable {
            /**
             * Untyped, like temp_status, note, competitor, contacts, loss_reason and item_coding
             * in this row. Its runtime class depends on the JSON shape received for that row and
             * can differ from one row to the next.
             */
            @JsonProperty("activitytime")
            var activitytime: Any? = null

            /**
             * Amounts such as this and sum_cost stay text, so numeric work needs a parse that
             * handles null and malformed values.
             */
            @JsonProperty("amount")
            var amount: String? = null

            @JsonProperty("prior_period_pro")
            var priorPeriodPro: String? = null

            @JsonProperty("funnel_model_id")
            var funnelModelId: String? = null

            @JsonProperty("deal_date")
            var dealDate: String? = null

            @JsonProperty("client_id")
            var clientId: String? = null

            @JsonProperty("stageorder")
            var stageorder: String? = null

            @JsonProperty("success_rate")
            var successRate: String? = null

            @JsonProperty("down_payment")
            var downPayment: String? = null

            @JsonProperty("stagevalue")
            var stagevalue: String? = null

            @JsonProperty("stage")
            var stage: String? = null

            @JsonProperty("edittime")
            var edittime: String? = null

            @JsonProperty("sum_cost")
            var sumCost: String? = null

            @JsonProperty("dep_name")
            var depName: String? = null

            @JsonProperty("trade_id")
            var tradeId: String? = null

            @JsonProperty("config_id")
            var configId: String? = null

            @JsonProperty("source")
            var source: String? = null

            @JsonProperty("other_contact_ids")
            var otherContactIds: String? = null

            @JsonProperty("concerns")
            var concerns: String? = null

            @JsonProperty("clue_id")
            var clueId: String? = null

            @JsonProperty("closerate")
            var closerate: String? = null

            @JsonProperty("level_id")
            var levelId: String? = null

            @JsonProperty("send_back_status")
            var sendBackStatus: String? = null

            @JsonProperty("observer")
            var observer: String? = null

            @JsonProperty("return_message")
            var returnMessage: String? = null

            @JsonProperty("create_date")
            var createDate: String? = null

            @JsonProperty("temp_status")
            var tempStatus: Any? = null

            @JsonProperty("userid")
            var userid: String? = null

            @JsonProperty("dep_id")
            var depId: String? = null

            @JsonProperty("note")
            var note: Any? = null

            @JsonProperty("client_name")
            var clientName: String? = null

            @JsonProperty("addtime")
            var addtime: String? = null

            @JsonProperty("analyse_update_time")
            var analyseUpdateTime: String? = null

            @JsonProperty("edit_date")
            var editDate: String? = null

            @JsonProperty("funnel_model_name")
            var funnelModelName: String? = null

            @JsonProperty("chief_contact")
            var chiefContact: String? = null

            @JsonProperty("source_id")
            var sourceId: String? = null

            @JsonProperty("is_del")
            var isDel: String? = null

            @JsonProperty("name")
            var name: String? = null

            @JsonProperty("partner_name")
            var partnerName: String? = null

            /**
             * This property is separate from closerate above. The two JSON keys differ and bind to
             * different properties, so either may be null while the other is set.
             */
            @JsonProperty("close_rate")
            var closeRate: String? = null

            @JsonProperty("inspection_status")
            var inspectionStatus: String? = null

            @JsonProperty("createuserid")
            var createuserid: String? = null

            @JsonProperty("createusername")
            var createusername: String? = null

            @JsonProperty("funnel_stage_name")
            var funnelStageName: String? = null

            @JsonProperty("audit_status")
            var auditStatus: String? = null

            @JsonProperty("observers_name")
            var observersName: String? = null

            @JsonProperty("chief_contact_id")
            var chiefContactId: String? = null

            @JsonProperty("stagename")
            var stagename: String? = null

            @JsonProperty("jigou")
            var jigou: String? = null

            /**
             * The row id is text. A numeric JSON id is still accepted, because Jackson converts
             * scalar numbers to their text form for String targets.
             */
            @JsonProperty("id")
            var id: String? = null

            @JsonProperty("competitor")
            var competitor: Any? = null

            @JsonProperty("create_name")
            var createName: String? = null

            @JsonProperty("data_catalog")
            var dataCatalog: String? = null

            @JsonProperty("group_id")
            var groupId: String? = null

            @JsonProperty("project_external_code")
            var projectExternalCode: String? = null

            @JsonProperty("funnel_stage_id")
            var funnelStageId: String? = null

            @JsonProperty("consult_style")
            var consultStyle: String? = null

            @JsonProperty("trade_name")
            var tradeName: String? = null

            @JsonProperty("coachs")
            var coachs: String? = null

            @JsonProperty("create_time")
            var createTime: String? = null

            @JsonProperty("corpid")
            var corpid: String? = null

            @JsonProperty("realname")
            var realname: String? = null

            @JsonProperty("contacts")
            var contacts: Any? = null

            @JsonProperty("dealtime")
            var dealtime: String? = null

            @JsonProperty("step")
            var step: String? = null

            @JsonProperty("loss_reason")
            var lossReason: Any? = null

            @JsonProperty("level_name")
            var levelName: String? = null

            @JsonProperty("new_consult_id")
            var newConsultId: String? = null

            @JsonProperty("carry_down")
            var carryDown: String? = null

            @JsonProperty("custom_trade_id")
            var customTradeId: String? = null

            @JsonProperty("stamp")
            var stamp: String? = null

            @JsonProperty("importance")
            var importance: String? = null

            @JsonProperty("businesstime")
            var businesstime: String? = null

            /**
             * Untyped, so a scalar code and a structured value can both arrive here without
             * breaking the parse.
             */
            @JsonProperty("item_coding")
            var itemCoding: Any? = null

            @JsonProperty("create_pro_audit_status")
            var createProAuditStatus: String? = null

            @JsonProperty("partners_name")
            var partnersName: String? = null

            @JsonProperty("op_source")
            var opSource: String? = null

            @JsonProperty("op_id")
            var opId: String? = null

            @JsonProperty("fail_reason")
            var failReason: String? = null

            @JsonProperty("stage_str")
            var stageStr: String? = null

            @JsonProperty("partners")
            var partners: String? = null

            @JsonProperty("go_on_message")
            var goOnMessage: String? = null

            @JsonProperty("is_apportion")
            var isApportion: String? = null

            @JsonProperty("source_name")
            var sourceName: String? = null

            @JsonProperty("security_classification")
            var securityClassification: String? = null

            @JsonProperty("chief_contact_phone")
            var chiefContactPhone: String? = null

            @JsonProperty("close_status")
            var closeStatus: String? = null

            @JsonProperty("close_status_str")
            var closeStatusStr: String? = null

            @JsonProperty("project_type")
            var projectType: String? = null

            @JsonProperty("is_send_back")
            var isSendBack: String? = null

            @JsonProperty("group")
            var group: String? = null

            @JsonProperty("last_refresh")
            var lastRefresh: String? = null

            @JsonProperty("stage_change_time")
            var stageChangeTime: String? = null

            @JsonProperty("apportion_rate")
            var apportionRate: String? = null

            @JsonProperty("apportion_user_name")
            var apportionUserName: String? = null

            @JsonProperty("username")
            var username: String? = null

            @JsonProperty("apportion_reason")
            var apportionReason: String? = null

            @JsonProperty("last_stage_str")
            var lastStageStr: String? = null

            /**
             * The only Int field in a row. The same coercion as pageCount applies, so a
             * non-numeric string here fails parsing of the entire list, not just this row.
             */
            @JsonProperty("is_concern")
            var isConcern: Int? = null

            @JsonProperty("clue_add_user")
            var clueAddUser: String? = null

            @JsonProperty("businesstime_str")
            var businesstimeStr: String? = null

            @JsonProperty("apportion_user_id")
            var apportionUserId: String? = null

            @JsonProperty("product")
            var product: String? = null
        }
    }

    /**
     * Both totals arrive as text, unlike the numeric paging fields in DataDTO.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class CountDTO : Serializable {

        @JsonProperty("subtotal")
        var subtotal: String? = null

        @JsonProperty("total")
        var total: String? = null
    }

    /**
     * Column values are stored exactly as received. Nothing here sorts by showOrder or filters on
     * visible or search, so callers must do that themselves.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ColsDTO : Serializable {
        @JsonProperty("caption")
        var caption: String? = null

        /**
         * visible, search, showOrder and width are Int wrappers, so a missing key yields null
         * rather than zero.
         */
        @JsonProperty("visible")
        var visible: Int? = null

        @JsonProperty("search")
        var search: Int? = null

        @JsonProperty("field")
        var field: String? = null

        @JsonProperty("show_order")
        var showOrder: Int? = null

        /**
         * fixed is a Boolean wrapper, so an absent key gives null rather than false, and a check
         * for false must also handle null.
         */
        @JsonProperty("fixed")
        var fixed: Boolean? = null

        @JsonProperty("width")
        var width: Int? = null
    }

    /**
     * A single pair of strings with no further structure. Both values may be null independently.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class OrderstatusDTO : Serializable {

        @JsonProperty("key")
        var key: String? = null

        @JsonProperty("value")
        var value: String? = null
    }
}
