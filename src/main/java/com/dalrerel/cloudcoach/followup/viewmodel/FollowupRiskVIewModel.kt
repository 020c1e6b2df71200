/*
 * Loads data for a follow-up risk ranking by posting token-bearing JSON requests through
 * doPostNoDialog and handing the parsed results to whichever view interface the base view is cast
 * to. loadFilter fills classList and timerFilterList, one after the other, before the view is
 * told. loadData then sends the filter strings held in the fields, so callers set those first.
 * replaceJs turns a ranking list into chart option script by filling placeholders in
 * RANKING_BASE_JS.
 */
package com.dalrerel.cloudcoach.followup.viewmodel

import android.util.Log
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.followup.model.FollowupRiskEntity
import com.dalrerel.cloudcoach.followup.model.RankingFilterEntity
import com.dalrerel.cloudcoach.followup.model.TimerFilterEntity
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.FollowClassifyEntity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

class FollowupRiskVIewModel(baseView: BaseView) : ViewModel(baseView) {
    companion object {
        const val CLASS_LIST_METHOD = "pp.followup.followup_class_listV2"
        const val TIMER_FILTER_METHOD = "pp.followup.ranking_time_filter_list"
        const val RISK_METHOD = "pp.followup.ranking_new"
        const val DEP_AND_MEMBER_METHOD = "pp.department.get_dep_member_list"
        /**
         * These three tokens are placeholders inside RANKING_BASE_JS. String.replace swaps every
         * occurrence, so a token and the template must be changed together.
         */
        const val VALUE_KEY = "##TITLE##0088"
        const val MAX_VALUE_KEY = "##MAX##0088"
        const val Y_KEY = "##TITLE##0066"
        /**
         * Chart option script kept as a template: the xAxis max, the yAxis category data and the
         * bar series data stay as tokens until replaceJs fills them.
         */
        const val RANKING_BASE_JS = "option = {\n" +
                "    tooltip : {\n" +
                "        trigger: 'axis',\n" +
                "        axisPointer : {             type : 'shadow'        }\n" +
                "    },\n" +
                "    grid: {\n" +
                "        left: '3%',\n" +
                "        right: '4%',\n" +
                "        bottom: '2%',\n" +
                "        top: '1%',\n" +
                "        containLabel: true\n" +
                "    },\n" +
                "    xAxis:  {\n" +
                "max:" + MAX_VALUE_KEY + "," +
                "        axisLine:{show:true," +
                "            lineStyle: {\n" +
                "                color: '#A0A0A0' // 设置X轴颜色\n" +
                "            }},\n" +
                "        axisTick:{show:false},\n" +
                "        splitLine:{show: false},//去除网格线\n" +
                "        type: 'value'\n" +
                "    },\n" +
                "    yAxis: {\n" +
                "        axisLine:{show:true," +
                "            lineStyle: {\n" +
                "                color: '#A0A0A0' // 设置X轴颜色\n" +
                "            }},axisLabel: {\n" +
                "interval:0,\n" +
                "rotate:40\n" +
                "},        axisTick:{show:false},\n" +
                "        splitLine:{show: false},\n" +
                "        type: 'category',\n" +
                "        data: [" + Y_KEY + "]\n" +
                "    },\n" +
                "    series:   " +
                " {\n" +
                "            name:'',\n" +
                "            type:'bar',\n" +
                "barWidth: '20',itemStyle: {normal: {color:'rgb(46,199,201)', label:{show:true}}}," +
                "            data:[" + VALUE_KEY + "]" +
                "        },    dataZoom: [{         type: 'slider',         start: 100,         end: 70,         orient: 'vertical',        right: 10,         handleSize: '10%'     }]};"
    }

    /**
     * Both lists are cleared and refilled inside the loadFilter chain, which runs on a new thread,
     * so views should read them after refreshComplete.
     */
    var classList = ArrayList<FollowClassifyEntity>()
    var timerFilterList = ArrayList<TimerFilterEntity>()

    /**
     * All five start empty and are sent unchanged by loadData. getDepAndMemberData also sends
     * depID, under the filter_dep_id key.
     */
    var classId = ""
    var timerKey = ""
    var depID = ""
    var filter_dep_id = ""
    var filter_member_id = ""

    /**
     * The base view must implement RefreshListView or the cast throws; the parsed
     * FollowupRiskEntity list goes to RiskListSubscriber.
     */
    fun loadData() {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        params["class_id"] = classId
        params["time_filter"] = timerKey
        params["dep_id"] = depID
        params["filter_dep_id"] = filter_dep_id
        params["filter_member_id"] = filter_member_id
        (getBaseView() as RefreshListView<FollowupRiskEntity>)
                .also {
                    // If doPostNoDialog returns null, the safe-call chain stops and the view gets
                    // no callback. Otherwise the request runs on a new thread and results arrive
                    // on the main thread.
                    doPostNoDialog(RISK_METHOD, JSONExtension.toJSONString(params))
                            ?.map {
                                // The response is turned back into JSON and parsed as an array, so
                                // the payload must be a JSON array of risk entries.
                                JSONExtension.parseArray(JSONExtension.toJSONString(it), FollowupRiskEntity::class.java)
                            }?.observeOn(AndroidSchedulers.mainThread())
                            ?.subscribeOn(Schedulers.newThread())
                            ?.subscribe(RiskListSubscriber(it))
                }
    }

    fun getDepAndMemberData() {
        (getBaseView() as LoadListView<RankingFilterEntity>)
                .also {
                    val params = HashMap<String, Any?>()
                    params["token"] = getToken()
                    params["filter_dep_id"] = depID
                    doPostNoDialog(DEP_AND_MEMBER_METHOD, JSONExtension.toJSONString(params))
                            ?.map {
                                val jsonStr = JSONExtension.toJSONString(it)
                                Log.d("**", jsonStr)
                                JSONExtension.parseArray(jsonStr, RankingFilterEntity::class.java)
                            }?.subscribe(DepAndMemberSubscriber(it))
                }
    }

    /**
     * flatMap makes the time-filter request start only after the class list is stored, so the "1"
     * marker reaches refreshComplete only once both lists are filled. An error in the first
     * request ends the chain before the second request is sent.
     */
    fun loadFilter() {
        (getBaseView() as RefreshItemView<String>)
                .also {
                    loadFollowClassify()?.flatMap {
                        return@flatMap loadTimerFilter()
                    }?.observeOn(AndroidSchedulers.mainThread())
                            ?.subscribeOn(Schedulers.newThread())
                            ?.subscribe(RiskFilterSubscriber(it))
                }
    }

    private fun loadFollowClassify(): Observable<String>? {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        return doPostNoDialog(CLASS_LIST_METHOD, JSONExtension.toJSONString(params))
                ?.flatMap {
                    val resList = JSONExtension.parseArray(JSONExtension.toJSONString(it),
                            FollowClassifyEntity::class.java)
                    // Clearing before refilling keeps repeated loads from piling up duplicates.
                    // The locally built entry goes in first, so it is always at index 0 ahead of
                    // the server entries.
                    classList.clear()
                    val allEntity = FollowClassifyEntity()
                    allEntity.name = "全部"
                    allEntity.id = ""
                    classList.add(allEntity)
                    classList.addAll(resList)
                    // The emitted value is only a marker; the real result is left in classList.
                    return@flatMap Observable.just("1")
                }
    }

    private fun loadTimerFilter(): Observable<String>? {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        return doPostNoDialog(TIMER_FILTER_METHOD, JSONExtension.toJSONString(params))
                ?.flatMap {
                    val resList = JSONExtension.parseArray(JSONExtension.toJSONString(it),
                            TimerFilterEntity::class.java)
                    timerFilterList.clear()
                    timerFilterList.addAll(resList)
                    return@flatMap Observable.just("1")
                }
    }

    /**
     * An empty list yields an empty string rather than a script.
     */
    private fun replaceJs(list: List<FollowupRiskEntity>): String {
        if (list.isEmpty()) {
            return ""
        }
        val yValue = StringBuilder()
        // The max is the count of the first element as passed in, with null taken as 0, plus 20;
        // it is read before sorting. For counts [50, 30, 10] the max is 70.
        var max = list[0].count ?: 0
        max += 20
        var result = RANKING_BASE_JS
                .replace(MAX_VALUE_KEY, max.toString())
        // This sorts ascending by count, with null taken as 0, and reorders the caller's list in
        // place. Names and values are then both written in this order, so the i-th label matches
        // the i-th bar; for [50, 30, 10] the data becomes 10,30,50.
        Collections.sort(list) { first, second ->
            (first.count ?: 0).compareTo(second.count ?: 0)
        }
        list.forEach {
            if (yValue.isNotEmpty()) {
                yValue.append(",")
            }
            // Each name is wrapped in single quotes and joined with commas, giving category data
            // such as 'A','B'.
            yValue.append("'${it.name}'")
        }
        result = result.replace(Y_KEY, yValue.toString())
        val value = StringBuilder()
        list.forEach {
            if (value.isNotEmpty()) {
                value.append(",")
            }
            value.append(it.count ?: 0)
        }
        result = result.replace(VALUE_KEY, value.toString())
        return result
    }
}
