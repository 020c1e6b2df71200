/*
 * Describes one recharge-card record as JSON returns it: permission flags, an audit block with its
 * approval steps and history, and the record's detail fields. Jackson fills each class through its
 * mutable properties. Because of ignoreUnknown, it skips any key that no property names. Each
 * class shown here implements Serializable.
 */
package com.dalrerel.cloudcoach.rechargecard.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.checkwork.model.AskOfLeaveDetailEntity
import com.dalrerel.cloudcoach.project.model.ProjectCheckDetailEntity
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class RechargeCardDetailEntity : Serializable {
    /**
     * These flags are held as Int, while AuditEntity carries flags with the same names as Boolean.
     * The two sets come from different JSON levels, and nothing here links them.
     */
    var canedit: Int? = null
    var canapply: Int? = null
    var canrecall: Int? = null

    var audit: AuditEntity? = null

    var detail: DetailsEntity? = null


    @JsonIgnoreProperties(ignoreUnknown = true)
    class DetailsEntity : Serializable {

        /**
         * The "" defaults only cover absent keys. An explicit JSON null still stores null, so
         * readers must handle both cases.
         */
        var corpid: String? = ""
        var clock_type: String? = ""
        var addtime: String? = ""
        var date: String? = ""
        var dep_id: String? = ""
        var audit_status: String? = ""
        var type_name: String? = ""
        var type: String? = ""
        var clock_id: String? = ""
        var dep_name: String? = ""
        var create_userid: String? = ""
        var bn_number: String? = ""
        var id: String? = ""
        var userid: String? = ""
        var realname: String? = ""
        var reason: String? = ""
        /**
         * Attachments reuse the picture type from the leave-request model.
         */
        var files_arr: MutableList<AskOfLeaveDetailEntity.PicDTO>? = null
    }

   @JsonIgnoreProperties(ignoreUnknown = true)
    class AuditEntity : Serializable {


        var audit_list: MutableList<AuditEntity_2>? = null

        var canedit: Boolean? = false
        var canapply: Boolean? = false
        var canrecall: Boolean? = false
        var candel: Boolean? = false

        /**
         * Entries deserialize as ProjectCheckDetailEntity.HistoryEntity, not as the nested
         * HistoryEntity declared below. That other class therefore decides which keys are kept.
         */
        var history: MutableList<ProjectCheckDetailEntity.HistoryEntity>? = null

        @JsonIgnoreProperties(ignoreUnknown = true)
        class HistoryEntity : Serializable {
            var id: String? = null
            var user_id: String? = null
            var username: String? = null
            var log: String? = null
            var form_key: String? = null
            var status: String? = null
            var check_realname: String? = null
            var gname: String? = null
            var task_id: String? = null
            var assembly_name: String? = null
            var content: String? = null
            var add_time: String? = null
        }

       @JsonIgnoreProperties(ignoreUnknown = true)
        class AuditEntity_2 : Serializable {
            var task_id: String? = null
            var title: String? = null
        }
    }
}
