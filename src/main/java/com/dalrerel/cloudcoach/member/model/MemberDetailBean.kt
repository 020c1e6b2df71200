/*
 * Holds a member's detail data read from JSON, where unknown fields are skipped, and derives
 * summary totals from the sales funnel stages. Set pro_funnel_list and checkedStageMap before
 * calling convert(). convert() then sums the numbers and collects the projects of every stage
 * whose name is a key in checkedStageMap. It takes the win figures from the funnel's last stage.
 */
package com.dalrerel.cloudcoach.member.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.NoSuchElementException

@JsonIgnoreProperties(ignoreUnknown = true)
class MemberDetailBean:Serializable{
    var auth:Int = 0
    var member:MemberEntity?=null
    var pro_funnel_list:List<ProFunnelListEntity>?=null
    var results_map:List<ResultsMapEntity>?=null
    var results_list:List<ResultsListEntity>?=null
    var performance_completion_rate:PerformanceCompletionRateEntity?=null
    var amount_closerate:Int = 0 //赢单转化率
    var down_payment_closerate:Int = 0 //首付转化率
    var allProjectCount:Int = 0
    var allProjectAmount:Int = 0
    var winAmount:Int = 0
    var winDownPayment:Int = 0
    var allProjectGap:Int = 0
    var allProjectList = ArrayList<ProjectListSub>()

    /**
     * Only the keys are read, by convert(), to pick which funnel stages count, and the values are
     * ignored here. A stage with a null name matches only if the map holds a null key.
     */
    var checkedStageMap = HashMap<String,String>()

    /**
     * Every derived field is reset first, so calling this again after checkedStageMap changes
     * gives fresh totals rather than adding to old ones. For example, checked stages with amounts
     * 100 and 250 give allProjectAmount 350.
     */
    fun convert(){
        allProjectCount = 0
        allProjectAmount = 0
        allProjectGap = 0
        down_payment_closerate = 0
        amount_closerate = 0
        winAmount = 0
        winDownPayment = 0
        allProjectList.clear()
        pro_funnel_list?.forEach {
            if(checkedStageMap.containsKey(it.name)){
                it.list?.let { list-> allProjectList.addAll(list)}
                allProjectCount += it.pro_num
                allProjectAmount += it.amount
                allProjectGap += it.down_payment
                // Close rates are added, not averaged: checked stages at 20 and 30 give 50.
                down_payment_closerate += it.down_payment_closerate
                amount_closerate += it.amount_closerate
            }
        }
        // last() throws NoSuchElementException on an empty list, which is caught so both win
        // values stay 0. A null list also yields 0 through the elvis operator. The last stage is
        // used whether or not it is checked.
        try {
            winAmount = pro_funnel_list?.last()?.amount?: 0
            winDownPayment = pro_funnel_list?.last()?.down_payment ?: 0
        }catch (e:NoSuchElementException){
            //ignore
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class MemberEntity:Serializable{
        var dep_name:String? = null
        var email:String? = null
        var head:String? = null
        var im_userid:String? = null
        var mobile:String? = null
        var realname:String? = null
        var userid:String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ProFunnelListEntity:Serializable{
        var name:String? = null
        var pro_num = 0 // 阶段项目数
        var amount:Int = 0
        var down_payment = 0
        var amount_closerate = 0
        var down_payment_closerate = 0
        var list: List<ProjectListSub>? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ResultsMapEntity: Serializable{
        var completion_rate = 0.0 //达成指标值
        var down_payment = 0
        var month = 0
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ResultsListEntity: Serializable{
        var dealtime:String? = null
        var edittime:String? = null
        var id:String? = null
        var meet_requirement = 0.0
        var name:String? = null
        var total_performance = 0.0
        var amount:String? = null
        var down_payment:String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class PerformanceCompletionRateEntity:Serializable{
        var completion_rate = 0.0
        var planamount:String? = null
        var win_down_payment:String? = null
    }
}
