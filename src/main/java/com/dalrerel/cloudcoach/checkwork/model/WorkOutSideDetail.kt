/*
 * Jackson-bound detail of one clock audit. The audit flow steps and approval buttons reuse
 * ProjectAuditDetailEntity's DTOs, clock_audit holds the single audited record, and clock_list
 * holds the individual clock points with their sites and coordinates. Properties without
 * @JsonProperty bind under their Kotlin names, so project_node_type, clock_audit,
 * project_audit_flow and clock_list must match the JSON keys exactly. Unknown keys are ignored at
 * every level, and absent keys leave fields null.
 */
package com.dalrerel.cloudcoach.checkwork.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalrerel.cloudcoach.visit.model.ProjectAuditDetailEntity

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class WorkOutSideDetail : Serializable {

    /**
     * project_audit_flow : [{"type":1,"name":"发起外勤","text":"组长 已发起该外勤","status":-1,"time":"10-30 10:05"}]
     * project_node_type : 1
     * clock_list : [{"key":"0920","id":"57","clockId":"14","site":"澳门特别行政区","inputtime":"1603722327","input_date_str":"2020-10-26 17:32","longitude":113.5390630000000101973461126908659934997558593750,"latitude":22.1855969999999999818015595410205423831939697265625},{"inputtime":"1603722589","site":"香港特别行政区","input_date_str":"2020-10-26 17:36","latitude":22.28552,"longitude":114.157692,"key":"0905","clockId":"14","id":"59"}]
     * clock_audit : {"id":"14","clock_id":"14","latitude":"22.28552","site":"香港特别行政区","longitude":"114.157692","re_submit":"0","audit_status":"1","inputtime":"20201026173638","input_date_str":"2020-10-26 17:36","work_type":"外出","type":"1","begintime":"0920","endtime":"0905","returnText":"","audit_text":"通过","audit_date_str":"2020-10-26 17:38","auditId":"9","relType":"9","siteStr":"香港特别行政区->"}
     * is_create_user : 1
     * approval_btn : [{"status":2,"text":"拒绝"},{"status":1,"text":"同意"}]
     */
    @JsonProperty("is_create_user")
    var isCreateUser: Int? = null;

    var project_node_type: String? = null;

    var clock_audit: ClockAuditDTO? = null;

    /**
     * This is a MutableList, unlike the other lists here, so holders of the object can add or
     * remove flow steps after parsing.
     */
    var project_audit_flow: MutableList<ProjectAuditDetailEntity.ProjectAuditFlowDTO>? = null;

    /**
     * Only isCreateUser and approvalBtn carry explicit JSON names; the other outer properties rely
     * on the Kotlin property name matching the key.
     */
    @JsonProperty("approval_btn")
    var approvalBtn: List<ProjectAuditDetailEntity.ApprovalBtnDTO>? = null;

    var clock_list: List<ClockListDTO>? = null;

    /**
     * Every field is a String except returnText. latitude and longitude arrive here as text,
     * unlike the Double coordinates in ClockListDTO, so comparing the two needs a conversion.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ClockAuditDTO : Serializable {
        /**
         * id : 14
         * clock_id : 14
         * latitude : 22.28552
         * site : 香港特别行政区
         * longitude : 114.157692
         * re_submit : 0
         * audit_status : 1
         * inputtime : 20201026173638
         * input_date_str : 2020-10-26 17:36
         * work_type : 外出
         * type : 1
         * begintime : 0920
         * endtime : 0905
         * returnText :
         * audit_text : 通过
         * audit_date_str : 2020-10-26 17:38
         * auditId : 9
         * relType : 9
         * siteStr : 香港特别行政区->
         */
        var id: String? = null;

        var clock_id: String? = null;

        var latitude: String? = null;

        var site: String? = null;

        var longitude: String? = null;

        var re_submit: String? = null;

        var audit_status: String? = null;

        var inputtime: String? = null;

        var input_date_str: String? = null;

        var work_type: String? = null;

        var type: String? = null;

        var begintime: String? = null;

        var endtime: String? = null;

        /**
         * Typed Any? so the key parses whatever JSON type the server sends; callers must check the
         * runtime type before using it.
         */
        var returnText: Any? = null;

        var audit_text: String? = null;

        var audit_date_str: String? = null;

        var auditId: String? = null;

        /**
         * create_realname is not in the sample and remains null when the response omits it.
         */
        var create_realname: String? = null;

        var relType: String? = null;

        var siteStr: String? = null;
    }

    /**
     * A single clock point. site_str is bound alongside site but is absent from the sample, so it
     * may be null while site is set.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ClockListDTO : Serializable {
        /**
         * key : 0920
         * id : 57
         * clockId : 14
         * site : 澳门特别行政区
         * inputtime : 1603722327
         * input_date_str : 2020-10-26 17:32
         * longitude : 113.5390630000000101973461126908659934997558593750
         * latitude : 22.1855969999999999818015595410205423831939697265625
         */
        var key: String? = null;

        var id: String? = null;

        var clockId: String? = null;

        var site: String? = null;

        var site_str: String? = null;

        var inputtime: String? = null;

        var input_date_str: String? = null;

        /**
         * As Doubles, the long sample literals are rounded to the nearest double value when
         * parsed.
         */
        var longitude: Double? = null;

        var latitude: Double? = null;
    }
}
