/*
 * Maps the payload for a project's service-stage view: permission values, a header with the
 * current funnel stage id, the current stage's details with its client and sales actions, the
 * stage list, the stage task and per-object standard values. Several Boolean *IsShow fields sit
 * beside the parsed data; they default to false for stage sections and standards and to true for
 * each action.
 */
package com.dalrerel.cloudcoach.project.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * 客户项目详情-客户服务阶段
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ProjectDetailStageEntity : Serializable {
    var auth: AuthEntity? = null
    var header: HeaderEntity? = null

    @JsonProperty("is_apportion")
    var is_apportion: String? = null
    var stage_info: StageInfoEntity? = null
    /**
     * stage_list is a single StageDotEntity object, not an array; the stages themselves are in its
     * list field.
     */
    var stage_list: StageDotEntity? = null
    var stage_task: StageTaskEntity? = null
    var object_standard_actuality: List<ObjectStandardActualityEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class AuthEntity : Serializable {
        /**
         * These nullable Ints default to 0, but a JSON null sets them to null, so reading them
         * with !! can throw.
         */
        var follow_add: Int? = 0
        var go_to_next_stage: Int? = 0

    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    class HeaderEntity : Serializable {
        var funnel_stage_id: String? = null
        var id: String? = null
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    class StageInfoEntity : Serializable {


        /**
         * Day counts and the win rate are Strings here, so any arithmetic on them needs parsing
         * first.
         */
        var benchmark_win_rate: String? = null
        var client_action: List<ClientActionEntity>? = null

        var idle_days: String? = null
        var name: String? = null
        var primary_mission: String? = null
        var protect_days: String? = null
        var recommended_action: String? = null
        var recommended_resources: String? = null
        var remind_days: String? = null
        var sales_action: List<SalesActionEntity>? = null
        var send_back_days: String? = null
        var system_stage_name: String? = null
        /**
         * These three flags start false, so each section starts not shown until the JSON or later
         * code sets them.
         */
        var inforIsShow: Boolean = false
        var taskIsShow: Boolean = false//阶段服务任务显示
        var suggestionIsShow: Boolean = false//销售跟进建议显示

    }

    //客户相关动作
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ClientActionEntity : Serializable {

        /**
         * Unlike the stage-level flags, behaviorIsShow starts true for each action.
         */
        var behaviorIsShow: Boolean = true
        /**
         * Here client_action is one action's text, whereas StageInfoEntity.client_action is a list
         * of these objects and StageTaskEntity.client_action is a single String.
         */
        var client_action: String? = null
        var corpid: String? = null
        var funnel_model_id: String? = null
        var funnel_stage_id: String? = null
        var id: String? = null
        var note: String? = null
        var process: String? = null
    }

    //销售相关动作
    @JsonIgnoreProperties(ignoreUnknown = true)
    class SalesActionEntity : Serializable {
        var corpid: String? = null
        var funnel_model_id: String? = null
        var funnel_stage_id: String? = null
        var id: String? = null
        var note: String? = null
        var process: String? = null

        /**
         * salesIsShow also starts true for each action.
         */
        var salesIsShow: Boolean = true
        var sales_action: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class StageTaskEntity : Serializable {
        var client_action: String? = null
        var primary_mission: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class StageDotEntity : Serializable {

        /**
         * actuality defaults to 0 but becomes null if the JSON sends null.
         */
        var actuality: Int? = 0
        var list: List<StageLeftDotListEntity>? = null


    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    class StageLeftDotListEntity : Serializable {
        var id: String? = null
        /**
         * is_current is a String, not a Boolean, so checks against it must match the exact text
         * the server sends.
         */
        var is_current: String? = null
        var name: String? = null
        var primary_mission: String? = null
        var short_name: String? = null
        var short_primary_mission: String? = null
        /**
         * stage_order is a String, so sorting on it is lexical, for example "10" sorts before "2".
         */
        var stage_order: String? = null

        /**
         * process defaults to 0 and, like actuality, can still end up null.
         */
        var process: Int? = 0
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ObjectStandardActualityEntity : Serializable {
        var name: String? = null
        /**
         * standardIsShow starts false for each object.
         */
        var standardIsShow: Boolean = false

        var support_shortname: String? = null
        var orgresult_shortname: String? = null
        var personalwin_shortname: String? = null
        var feedback_shortname: String? = null


    }


}
