/*
 * Holds the decoded JSON for one project's check detail: the project's own fields, its approval
 * nodes, the audit tasks, the history log and the button flags. Jackson fills each nullable
 * property from the matching key and skips undeclared keys. Any part missing from the payload
 * stays null, so every reader must handle null. The nested classes mirror the JSON's nested
 * objects and arrays, and all of them are Serializable, so a decoded tree can pass through Java
 * serialization as a whole.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Unknown keys are ignored only for this class. Each nested class carries its own annotation
 * because the setting does not cascade to nested types.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectCheckDetailEntity : Serializable {

    /**
     * 详细的项目信息
     */
    var project_details: ProjectDetailsEntity? = null

    /**
     * 审批流程节点
     */
    var sing_list: List<SingListEntity>? = null

    /**
     * 所有审核流程里关联的任务
     */
    var audit_list: List<AuditListEntity>? = null

    var history: List<HistoryEntity>? = null

    //The button field
    var canedit: Int? = null
    /**
     * The flags are kept as raw Int? values with no mapping to Boolean, so callers compare the
     * numbers themselves and must treat null as an absent flag.
     */
    var canapply: Int? = null
    var canrecall: Int? = null

    //The button list
    var morebtn: List<MorebtnEntity>? = null
    /**
     * This is filled from its own key, and nothing here ties its value to whether morebtn is
     * present or how long it is.
     */
    var is_more: Int? = null


    @JsonIgnoreProperties(ignoreUnknown = true)
    class SingListEntity : Serializable {
        /**
         * 状态
         */
        var status: String? = null

        /**
         * name
         */
        var user_name: String? = null

        /**
         * user_id
         */
        var user_id: String? = null

        /**
         * The order is kept as a String, so comparing nodes by it compares text rather than
         * numbers unless it is converted first.
         */
        var exe_order: String? = null
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    class AuditListEntity : Serializable {
        var title: String? = null
        var task_id: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class HistoryEntity : Serializable {
        /**
         * id
         */
        var id: String? = null
        var add_time: String? = null

        var log: String? = null
        var task_id: String? = null
        var status: String? = null
        var content: String? = null

        var user_id: String? = null

        /**
         * 审核内容里的条款名称
         */
        var gname: String? = null

        /**
         * 审核人的名字
         */
        var check_realname: String? = null

        var assembly_name: String? = null
        var username: String? = null
    }

    /**
     * This mirrors the project object, and most values are Strings, even amounts, rates and times,
     * so callers must parse them before doing arithmetic.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ProjectDetailsEntity : Serializable {
        var last_refresh: String? = null
        var id: String? = null
        var corpid: String? = null
        var name: String? = null
        var client_id: String? = null
        var amount: String? = null
        var funnel_model_id: String? = null
        var funnel_stage_id: String? = null
        var stage: String? = null
        var userid: String? = null
        var step: String? = null
        var create_time: String? = null
        var create_name: String? = null
        var level_id: String? = null
        var group_id: String? = null
        var prior_period_pro: String? = null
        var deps_name: String? = null
        var funnel_model_name: String? = null
        var createuserid: String? = null
        var temp_status: String? = null
        var funnel_show: Int? = null
        var item_coding: String? = null
        var concerns: String? = null
        var product_name: String? = null
        var partner_name: String? = null
        var trade_id: String? = null
        var project_level: String? = null
        /**
         * Properties typed Any? take whatever JSON shape arrives. Jackson binds objects to maps,
         * arrays to lists and scalars to boxed values, so readers must check the runtime type
         * before casting.
         */
        var return_message: Any? = null
        var chief_contact: String? = null
        var chief_contact_phone: String? = null
        var trade_name: String? = null
        var observer: String? = null
        var partners: String? = null
        var new_project_id: String? = null
        var apportion_rate: String? = null
        var project_external_code: String? = null
        /**
         * The annotation pins the JSON key to is_apportion, however accessor names are derived for
         * a property whose name begins with "is". The isapportion property below is a different
         * key with an Int type.
         */
        @JsonProperty("is_apportion")
        var is_apportion: String? = null
        var clue_add_user: String? = null
        var project_type_name: String? = null
        var project_type: String? = null
        var dep_id: String? = null
        var contacts: String? = null
        var apportion_user_name: String? = null
        var observers: String? = null
        var edittime: String? = null
        var stamp: String? = null
        var isapportion: Int? = null
        var addtime: String? = null
        var chief_contact_id: String? = null
        var apportion_user_id: String? = null
        var owner_rate: String? = null
        var config_id: String? = null
        var apportion_reason: String? = null
        var carry_down: String? = null
        var apportion_user: String? = null
        var success_rate: String? = null
        var clue_id: String? = null
        var dealtime: String? = null
        var client_name: String? = null
        var stageorder: Any? = null
        var go_on_message: Any? = null
        var close_status: String? = null
        var down_payment: String? = null
        var group: String? = null
        var jq_amount: Int? = null
        var stagename: Any? = null
        var is_del: String? = null
        var note: Any? = null
        var realname: String? = null
        var other_contact_ids: String? = null
        /**
         * Each array element becomes a ProductdataEntity, which is declared just below.
         */
        var productdata: List<ProductdataEntity>? = null
        var dealtime_str: String? = null
        /**
         * This is a star-projected list with no fixed element type, so Jackson fills it with
         * generic maps, lists or scalars.
         */
        var apportionInfo: List<*>? = null
        var activitytime: String? = null
        var stagevalue: Any? = null
        var security_classification: String? = null

        @JsonIgnoreProperties(ignoreUnknown = true)
        class ProductdataEntity : Serializable {
            var id: String? = null
            var products: String? = null
            var price: String? = null
            var count: String? = null
            var unit_price: String? = null
            /**
             * This is the only numeric field in a product entry. Its price, count and unit_price
             * stay Strings.
             */
            var unit_price_new: Double? = null
        }

        /**
         * These two still belong to ProjectDetailsEntity, because the nested class above sits
         * between its properties without ending them.
         */
        var username: String? = null
        var createusername: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class MorebtnEntity : Serializable {
        var key: String? = null
        var name: String? = null
        var id: String? = null
    }

}
