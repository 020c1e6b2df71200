/*
 * Holds a reimbursement detail response as mutable, nullable fields that Jackson fills from JSON.
 * Every nested class also ignores unknown keys. The audit state and the finance attachments sit in
 * their own nested objects, and all classes are Serializable.
 */
package com.dalrerel.cloudcoach.reimbursement.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.checkwork.model.AskOfLeaveDetailEntity
import com.dalrerel.cloudcoach.project.model.ProjectCheckDetailEntity
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import java.io.Serializable

/**
 * 报销详情
 */

@JsonIgnoreProperties(ignoreUnknown = true)
class ReimbursementDetailEntity : Serializable {
    /**
     * Defaults to an empty string, so a response that lacks the key leaves "" rather than null.
     */
    @JsonProperty("is_edit")
    var is_edit: String? = ""
    var form_key: String? = ""
    /**
     * The elements of detail and data may themselves be null.
     */
    var detail: List<ProjectCustomBean?>? = null
    var data: List<ProjectCustomBean?>? = null
    /**
     * Top-level attachments use the leave module's picture type, while the finance attachments use
     * the PicDTO nested here.
     */
    var files: List<AskOfLeaveDetailEntity.PicDTO?>? = null
    var audit: AuditEntity? = null
    var caiwu_info: CaiWuEntity? = null

    /**
     * 财务审核的附件信息
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class CaiWuEntity : Serializable {
        var file: List<PicDTO>? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PicDTO : Serializable {
        @JsonProperty("preview_url")
        var preview_url: String? = null
        @JsonProperty("preview_url_small")
        var preview_url_small: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class AuditEntity : Serializable {
        var audit_list: List<AuditEntity_2>? = null
        /**
         * History entries use the project module's history type, not the HistoryEntity declared in
         * this class.
         */
        var history: List<ProjectCheckDetailEntity.HistoryEntity>? = null
        /**
         * Each permission flag stays false when its key is absent, but an explicit JSON null sets
         * it to null.
         */
        var canedit: Boolean? = false
        var canapply: Boolean? = false
        var canrecall: Boolean? = false
        var candel: Boolean? = false

        @JsonIgnoreProperties(ignoreUnknown = true)
        class AuditEntity_2 : Serializable {
            var task_id: String? = null
            var title: String? = null
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        class HistoryEntity : Serializable {
            var add_time: String? = null
            var assembly_name: String? = null
            var check_realname: String? = null
            var content: String? = null
            var form_key: String? = null
            var gname: String? = null
            var id: String? = null
            var log: String? = null
            var status: String? = null
            var task_id: String? = null
            var user_id: String? = null
            var username: String? = null
        }
    }
}
