/*
 * Maps one page of resource booking messages from JSON: paging counters plus a list of message
 * entries whose fields are all plain strings. Unknown keys are skipped at both levels. Both
 * classes are Serializable, so a whole page can be serialized together with its list.
 */
package com.dalrerel.cloudcoach.res.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ResMessageEntity : Serializable {


    /**
     * total : 251
     * p : 1
     * page_num : 10
     * list : [{"id":"16011664","resourceid":"2139","inputtime":1567047036,"text":"您的资源预约申请，已提交等待审批","status":"apply","status_text":"已提交","apply_status":"","visit_date":"08月29日 星期四 ","resource_end_time":"today","apply_text":"您的资源预约申请，已提交等待审批","color":"#FFB971"},
     * {"id":"15974370","resourceid":"0","inputtime":1566850575,"text":"12月11日 星期五 13:00 您预约了巡回辅导 已提交等待审批","status":"apply","status_text":"","apply_status":"","visit_date":"08月22日 星期二 ","resource_end_time":"","apply_text":"","color":""},
     * {"id":"15974340","resourceid":"0","inputtime":1566850570,"text":"12月20日 星期一 13:00 您预约了企业交流咨询 已提交等待审批","status":"apply","status_text":"","apply_status":"","visit_date":"08月22日 星期二 ","resource_end_time":"","apply_text":"","color":""},{"id":"15977828","resourceid":"0","inputtime":1566801570,"text":"您预约的2017-12-11巡回辅导资源申请被拒绝\n原因：:hfugfu","status":"reject","status_text":"","apply_status":"","visit_date":"08月22日 星期二 ","resource_end_time":"","apply_text":"","color":""},{"id":"15977829","resourceid":"0","inputtime":1566801570,"text":"您预约的2017-12-20企业交流咨询资源申请被拒绝\n原因：:hfugfu","status":"reject","status_text":"","apply_status":"","visit_date":"08月22日 星期二 ","resource_end_time":"","apply_text":"","color":""},{"id":"15973854","resourceid":"0","inputtime":1566800570,"text":"12月11日 星期五 13:00 您预约了巡回辅导 已提交等待审批","status":"apply","status_text":"","apply_status":"","visit_date":"08月22日 星期二 ","resource_end_time":"","apply_text":"","color":""},{"id":"15973853","resourceid":"0","inputtime":1566800570,"text":"12月20日 星期一 13:00 您预约了企业交流咨询 已提交等待审批","status":"apply","status_text":"","apply_status":"","visit_date":"08月22日 星期二 ","resource_end_time":"","apply_text":"","color":""},{"id":"15970148","resourceid":"2123","inputtime":1566788267,"text":"您的资源预约申请，已通过审批","status":"pass","status_text":"","apply_status":"","visit_date":"08月24日 星期六 ","resource_end_time":"698730","apply_text":"您的资源预约申请，已通过审批","color":""}]
     */

    var total: String? = null
    /**
     * Unlike total, which is kept as text, the page counters are non-null Ints and stay 0 when the
     * response leaves them out.
     */
    var p: Int = 0
    var page_num: Int = 0
    /**
     * Stays null when the key is missing, while an empty JSON array gives an empty list, so
     * callers must check for both.
     */
    var list: List<ListEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        /**
         * id : 16011664
         * resourceid : 2139
         * inputtime : 1567047036
         * text : 您的资源预约申请，已提交等待审批
         * status : apply
         * status_text :
         * apply_status :
         * visit_date : 08月29日 星期四
         * resource_end_time : today
         * apply_text : 您的资源预约申请，已提交等待审批
         * color : #FFB971
         */

        var id: String? = null
        var resourceid: String? = null
        /**
         * The sample sends inputtime as a JSON number such as 1567047036. Jackson stores it here
         * as the text "1567047036", so any date handling must parse it first.
         */
        var inputtime: String? = null
        var text: String? = null
        var status: String? = null
        var status_text: String? = null
        var apply_status: String? = null
        var visit_date: String? = null
        /**
         * The sample holds mixed text here, such as "today", "698730" or an empty string, so the
         * value cannot be assumed to be numeric.
         */
        var resource_end_time: String? = null
        var apply_text: String? = null
        /**
         * The sample holds either a value like "#FFB971" or an empty string, so callers have to
         * handle an empty color.
         */
        var color: String? = null
        /**
         * begin and end do not appear in the sample entries, and they stay null unless the
         * response carries them.
         */
        var begin: String? = null
        var end: String? = null
    }
}
