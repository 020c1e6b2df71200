/*
 * Requests weekly statistics and chart data for a view, and turns the chart response into
 * JavaScript chart option strings. loadStatistics and IdReplaceKey each post one request and pass
 * the mapped result to baseView, cast to the interface that call needs. loadStackData posts the
 * chart request. In its map step it builds the stacked line script and the pie script from the
 * same response into stackJs and pieJs, and its subscriber reads them from there. Both builders
 * fill a fixed template by replacing ##TITLE## placeholders, passing inserted text through
 * jsString and numbers through jsNumber. skipKey picks both the pie's value field and the chart
 * titles.
 */
package com.dalrerel.cloudcoach.weekly.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.weekly.entity.WeeklyStatisticsCharsDataEntity
import com.dalrerel.cloudcoach.weekly.entity.WeeklyStatisticsEntity
import com.dalrerel.cloudcoach.weekly.view.CharsView

class WeeklyStatisticsViewModel(baseView: BaseView) : CommFilterViewModel(baseView) {
    /**
     * Query time for loadStackData, sent exactly as stored, or as an empty string when null;
     * loadStatistics uses its own startTime argument instead of this property.
     */
    var startTime: Long? = null
    /**
     * Option script from the latest loadStackData response; it is written in the map step and read
     * by the subscriber, so each call overwrites the previous value.
     */
    private var pieJs: String? = null
    private var stackJs:String? = null
    /**
     * Matched against the *_KEY constants to pick the pie value field and both chart titles, and
     * also sent as key_value; any other value leaves the titles empty and turns every pie value
     * into null.
     */
    var skipKey:String? = null
    /**
     * Sent as skip_value in the chart request and as data in getFilterParams, with an empty string
     * when null.
     */
    var skipValue:String? = null
    /**
     * Empty means loadStatistics sends no department or member filter; "dep" sends filterId as
     * inquire_dep_id, and any other non-empty value sends it as inquire_member_id.
     */
    var filterType: String = ""
    var filterId: String = "0"
    companion object {
        const val METHOD = "pp.weekly.statistical_weekly"
        const val CHARS_METHOD = "pp.weekly.statistical_weekly_analysis_chart"

        const val ID_PARAM_METHOD = "pp.index.get_param_key"
        /**
         * Values that skipKey is compared with; each one selects one count field of a chart entry
         * in handlePieJs and one pair of titles in loadStackData.
         */
        const val ADD_CLIENT_KEY = "add_client"
        const val ADD_PROJECT_KEY = "add_project"
        const val UPDATE_PROJECT_KEY = "update_project"
        const val PROJECT_PROMOTION_KEY = "project_promotion"
        const val PROJECT_WIN_RATE_KEY = "project_win_rate"
        const val ADD_FOLLOW_KEY = "add_followup"
    }

    override fun getFilterMethod(): String {
        return "pp.filtrate.filtrate_dep"
    }

    fun loadStatistics(
        startTime: Long?,
        endTime: Long?
    ) {
        // The cast happens before the request, so a baseView that is not a RefreshItemView throws
        // here and nothing is sent.
        val rView = baseView as RefreshItemView<WeeklyStatisticsEntity>
        val params = HashMap<String, Any>()
        params["token"] = token
        // Milliseconds are cut to whole seconds by integer division, e.g. 1700000000999 becomes
        // "1700000000"; a null start sends "0".
        params["query_time"] = ((startTime ?: 0L) / 1000).toString()
        if(!TextUtils.isEmpty(filterType)){
            if(filterType == "dep"){
                params["inquire_dep_id"] = filterId
            }else{
                params["inquire_member_id"] = filterId
            }
        }
        // The result chain runs only when doPostNoDialog returns non-null; the response is
        // serialized back to JSON and parsed into WeeklyStatisticsEntity before it reaches
        // refreshComplete.
        doPostNoDialog(METHOD, JSONExtension.toJSONString(params))
            ?.map { obj ->
                val json = JSONExtension.toJSONString(obj)
                Log.d("**************",json)
                JSONExtension.parseObject(json, WeeklyStatisticsEntity::class.java)
            }
            ?.subscribe(object : RxSubscriber<WeeklyStatisticsEntity>() {
                override fun _onNext(t: WeeklyStatisticsEntity) {
                    rView?.refreshComplete(t)
                }
                override fun _onError(msg: String) {
                    rView?.refreshFail(msg)
                }
            })
    }

    /**
     * Filter request body holding only the token and skipValue as data; the endpoint comes from
     * getFilterMethod.
     */
    override fun getFilterParams(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["data"] = skipValue ?: ""
        return params
    }

    /**
     * Posts the ids string (empty when null) and passes the response's toString text to
     * loadComplete; unlike the other loaders it uses doPost rather than doPostNoDialog.
     */
    fun IdReplaceKey(ids: String?) {
        val params = HashMap<String, Any>()
        params["token"] = token
        params["ids"] = ids ?: ""
        val bView = baseView as LoadItemView<String>
        doPost(ID_PARAM_METHOD, JSONExtension.toJSONString(params))
            ?.map { obj ->
                obj.toString()
            }
            ?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String) {
                    bView?.loadComplete(t)
                }
                override fun _onError(msg: String) {
                    bView?.loadFail(msg)
                }
            })
    }
    /**
     * 获取分析数据
     */
    fun loadStackData(){
        val params = HashMap<String, Any>()
        params["token"] = token
        params["skip_value"] = skipValue ?: ""
        params["skip_type"] = "dep"
        params["key_value"] = skipKey ?: ""
        params["query_time"] = startTime ?: ""
        params["filtrate"] = getFilterString()
        // Requires baseView to implement CharsView; otherwise this cast throws before any request
        // is made.
        val bView = baseView as CharsView
        doPostNoDialog(CHARS_METHOD, JSONExtension.toJSONString(params))
            ?.map { obj ->
                val json = JSONExtension.toJSONString(obj)
                Log.d("**",json)
                val data = JSONExtension.parseObject(json, WeeklyStatisticsCharsDataEntity::class.java)
                // Both scripts are built here, before delivery, and stored in fields; the map
                // returns only stackJs, so _onNext reads pieJs from the field written just before.
                stackJs = handleStackJs(data)
                pieJs = handlePieJs(data)
                stackJs
            }
            ?.subscribe(object : RxSubscriber<String?>() {
                override fun _onNext(t: String?) {
                    // Titles are chosen from skipKey when the result arrives, while the pie values
                    // were chosen in the map step; an unknown key gives empty titles but the
                    // charts are still delivered.
                    val stackKey =  when(skipKey){
                        ADD_CLIENT_KEY->"各部门新增客户数"
                        ADD_PROJECT_KEY->"各部门新增项目数"
                        UPDATE_PROJECT_KEY->"各部门项目更新数"
                        PROJECT_PROMOTION_KEY->"各部门项目升迁数"
                        PROJECT_WIN_RATE_KEY->"各部门赢率变化数"
                        ADD_FOLLOW_KEY->"各部门新增跟进数"
                        else ->""
                    }
                    val pieKey =  when(skipKey){
                        ADD_CLIENT_KEY->"各部门新增客户占比"
                        ADD_PROJECT_KEY->"各部门新增项目占比"
                        UPDATE_PROJECT_KEY->"各部门项目更新占比"
                        PROJECT_PROMOTION_KEY->"各部门项目升迁占比"
                        PROJECT_WIN_RATE_KEY->"各部门赢率变化占比"
                        ADD_FOLLOW_KEY->"各部门新增跟进占比"
                        else ->""
                    }
                    // The stack chart is delivered before the pie; a null field is sent as an
                    // empty script.
                    bView?.onStackSuccess(stackKey, stackJs ?: "")
                    bView?.onWeekPieSuccess(pieKey, pieJs ?: "")
                }
                override fun _onError(msg: String) {
                    bView?.onLoadFail(msg)
                }
            })
    }

    /**
     * 处理堆叠图数据
     */
    private fun handleStackJs(data: WeeklyStatisticsCharsDataEntity?): String {
        val colors = arrayOf<String>(
            "#4aceb7",
            "#4bc2b4",
            "#4ace54",
            "#4c84e3",
            "#edcf6f"
        )
        // X-axis labels come only from the first entry's analyze_line_chart, so every series is
        // plotted against the first entry's weeks; if the first entry has week_num values 1 and 2,
        // date becomes '1','2'.
        val allDate = StringBuilder()
        val mChartList = data?.list
        if (!mChartList.isNullOrEmpty()) {
            for (weeklyAnalysis in mChartList[0]?.analyze_line_chart ?: emptyList()) {
                if (allDate.isNotEmpty()) {
                    allDate.append(",")
                }
                allDate.append("'" + jsString(weeklyAnalysis?.week_num) + "'")
            }
        }
        val date = allDate.toString()

        // Placeholders: 0066 holds the x-axis labels, 0077 the legend names, 0088 the series
        // objects and 0099 the title; each appears once and is replaced below.
        var js = "option={\n" +
                "    title: {\n" +
                "              x : 'center',        text: '##TITLE##0099'\n" +
                "    },\n" +
                "    backgroundColor:'#ffffff',\n" +
                "    tooltip: {\n" +
                "        trigger: 'axis',\n" +
                "        axisPointer: {\n" +
                "            type: 'cross',\n" +
                "            label: {\n" +
                "                backgroundColor: '#6a7985'\n" +
                "            }\n" +
                "        }\n" +
                "    },\n" +
                "    legend: {x:'top',    orient : 'horizontal',data: [##TITLE##0077]},    grid: {\n" +
                "        left: '15%',\n" +
                "        right: '0%',\n" +
                "        right: '10%',\n" +
                "        bottom: '10%',\n" +
                "        top: '50%',        align:'bottom',\n" +
                "        lineStyle: {\n" +
                "            color: '#fcfefe'\n" +
                "        }\n" +
                "    },\n" +
                "    xAxis: [\n" +
                "        {\n" +
                "            axisLine: {\n" +
                "                show: false\n" +
                "            },\n" +
                "            axisTick: {\n" +
                "                show: false\n" +
                "            },\n" +
                "            splitLine: {\n" +
                "                show: true,\n" +
                "                lineStyle: {\n" +
                "                    color: '#eef8fa'\n" +
                "                }\n" +
                "            },\n" +
                "            boundaryGap: false,\n" +
                "            data: [##TITLE##0066]}],\n" +
                "    yAxis: [\n" +
                "        {\n" +
                "            axisLine: {\n" +
                "                show: false\n" +
                "            },\n" +
                "            axisTick: {\n" +
                "                show: false\n" +
                "            },\n" +
                "            splitLine: {\n" +
                "                show: true,\n" +
                "                lineStyle: {\n" +
                "                    color: '#eef8fa'\n" +
                "                }\n" +
                "            },\n" +
                "            \n" +
                "        }\n" +
                "    ],\n" +
                "    series: [##TITLE##0088]\n" +
                "};"

        js = js.replace("##TITLE##0066", date)//x轴时间

        val userNames = java.lang.StringBuilder()

        if (null != data) {
            // The legend lists every entry's name in list order, matching the order of the series
            // built next, e.g. 'A','B'.
            for (weeklyAnalysis in data.list ?: emptyList()) {
                if (userNames.isNotEmpty()) {
                    userNames.append(",")
                }
                userNames.append("'" + jsString(weeklyAnalysis!!.name) + "'")
            }
        }
        val dataNames = userNames.toString()
        js = js.replace("##TITLE##0077", dataNames)

        val total = java.lang.StringBuilder()
        if (null != data) {
            for (i in (data.list ?: emptyList()).indices) {
                val mNum = java.lang.StringBuilder()
                // Joins one entry's counts in week order; a count that is null or not a plain
                // number becomes the null literal, so counts 3 and 5 give data [3,5].
                for (j in (data.list!![i]!!.analyze_line_chart ?: emptyList()).indices) {
                    if (mNum.isNotEmpty()) {
                        mNum.append(",")
                    }
                    mNum.append(jsNumber(data.list!![i].analyze_line_chart!![j].count.toString()))
                }

                val name = jsString(data.list!![i]!!.name)
                val counts = mNum.toString()
                val color_str= jsString(data.list!![i].color_str)
                // Every series uses the same stack name, so the lines add up on top of each other.
                // The // remarks inside this literal are JavaScript line comments, and the " \n"
                // appended after each one ends it; without that, smooth and itemStyle would be
                // commented out.
                val str =  "{" +
                        "name: '$name',\n" +
                        "   type: 'line',\n" +
                        "   stack: '总量',\n" +
                        "   areaStyle: {normal: {}},\n" +
                        "   color: '$color_str',\n" + //设置颜色
                        "   symbol:'none',  //这句就是去掉点的 " +
                        " \n" +
                        "   smooth:true,  //这句就是让曲线变平滑的 " +
                        " \n" +
                        "    itemStyle: {normal: {lineStyle: {color: '$color_str'}}},data: [$counts]}"

                if (total.isNotEmpty()) {
                    total.append(",")
                }
                total.append(str)
            }
        }
        // The title is cleared to an empty string; chart titles go to the view separately in
        // loadStackData.
        js = js.replace("##TITLE##0099", "") //标题
        val series = total.toString()
        js = js.replace("##TITLE##0088", series)
        return js
    }

    /**
     * 处理扇形图数据
     */
    private fun handlePieJs(data: WeeklyStatisticsCharsDataEntity?): String {
        // Holds the count field selected by skipKey for the current entry.
        var totalMoney:String?
        val colors = arrayListOf<String>()
        var js = "option = {\n" +
                "    title : {\n" +
                "        text: '##TITLE##0099',\n" +
                "        subtext: '',\n" +
                "        x:'center'\n" +
                "    },\n" +
                "    tooltip : {\n" +
                "        trigger: 'item',\n" +
                "        formatter: \"{a} <br/>{b} : {c} ({d}%)\"\n" +
                "    },\n" +
                "    legend: {\n" +
                "        orient : 'horizontal',\n" +
                "        x : 'top',\n" +
                "        data:[##TITLE##0077]\n" +
                "    },\n" +
                "    toolbox: {\n" +
                "        show : false,\n" +
                "        feature : {\n" +
                "            mark : {show: true},\n" +
                "            dataView : {show: true, readOnly: false},\n" +
                "            magicType : {\n" +
                "                show: true, \n" +
                "                type: ['pie', 'funnel'],\n" +
                "                option: {\n" +
                "                    funnel: {\n" +
                "                        x: '25%',\n" +
                "                        width: '50%',\n" +
                "                        funnelAlign: 'left',\n" +
                "                        max: 1548\n" +
                "                    }\n" +
                "                }\n" +
                "            },\n" +
                "            restore : {show: true},\n" +
                "            saveAsImage : {show: true}\n" +
                "        }\n" +
                "    },\n" +
                "    calculable : true,\n" +
                "    series : [\n" +
                "        {\n" +
                "            name:'##TITLE##0055',\n" +
                "            type:'pie',\n" +
                "            radius : '40%',\n" +
                "            center: ['50%', '75%'],\n" +
                "            data:[##TITLE##0088]\n" +
                "        }\n" +
                "    ]\n" +
                "};"

        // Clears the chart title and the series name, leaving only the legend and slices filled
        // from data.
        js = js.replace("##TITLE##0099", "")
        js = js.replace("##TITLE##0055", "")
        val userNames = java.lang.StringBuilder()
        val realNamesSB = java.lang.StringBuilder()
        if (null != data) {
            for (weeklyAnalysis in data.list ?: emptyList()) {
                 // skipKey picks which count field feeds the slice value; an unmatched key yields
                 // an empty string, which jsNumber turns into null.
                 totalMoney =  when(skipKey){
                    ADD_CLIENT_KEY->weeklyAnalysis!!.client_newly
                    ADD_PROJECT_KEY->weeklyAnalysis!!.this_week_add_project_count
                    UPDATE_PROJECT_KEY->weeklyAnalysis!!.this_week_update_project_count
                    PROJECT_PROMOTION_KEY->weeklyAnalysis!!.this_week_project_promotion_count
                    PROJECT_WIN_RATE_KEY->weeklyAnalysis!!.this_week_project_win_rate_count
                    ADD_FOLLOW_KEY->weeklyAnalysis!!.this_week_add_followup_count
                    else ->""
                }
                // A count of "0" is emitted as value:null rather than value:0, while e.g. "7"
                // stays 7.
                if (totalMoney == "0") {
                    totalMoney = "null"
                }
                val realName = if (totalMoney != null) totalMoney else "null"
                colors.add(realName)

                // One slice object per entry, with value, name and the entry's own color_str, e.g.
                // {value:7, name:'A',itemStyle: { color: '#4aceb7' }}.
                var str = "{" +
                        "value:" + jsNumber(realName) + ", " +
                        "name:'" + jsString(weeklyAnalysis!!.name) + "'," +
                        "itemStyle: { color: '" + jsString(weeklyAnalysis.color_str) + "' }}"
                // Both builders grow together, so each gets a comma only from the second entry on,
                // and slices and legend names stay in the same order.
                if (userNames.isNotEmpty() && realNamesSB.isNotEmpty()) {
                    userNames.append(",")
                    realNamesSB.append(",")
                }
                userNames.append(str)
                realNamesSB.append("'" + jsString(weeklyAnalysis.name) + "'")
            }
        }
        val userNamesStr = userNames.toString()
        js = js.replace("##TITLE##0088", userNamesStr)
        val alldata = realNamesSB.toString()
        js = js.replace("##TITLE##0077", alldata)
        return js
    }

    /**
     * 转义为 JavaScript 字符串字面量内容
     */
    private fun jsString(value: Any?): String {
        // A null value yields the four characters null, since Any?.toString() returns "null"; a
        // null name therefore shows as null.
        val s = value.toString()
        val sb = StringBuilder(s.length + 16)
        for (c in s) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '<' -> sb.append("\\u003c")
                '>' -> sb.append("\\u003e")
                '/' -> sb.append("\\/")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                else -> if (c < ' ') sb.append(String.format("\\u%04x", c.code)) else sb.append(c)
            }
        }
        return sb.toString()
    }

    /**
     * 数值字面量, 非数值时为 null
     */
    private fun jsNumber(value: String?): String {
        val v = value?.trim()
        // Returns the trimmed text only if it parses as a Double and uses only digits, '.', signs
        // and e/E. So " 42 " gives 42, "NaN" and "Infinity" parse but fail the character check,
        // and null, "" or "1,200" also give null.
        return if (v != null && v.toDoubleOrNull() != null && v.all { it.isDigit() || it == '.' || it == '-' || it == '+' || it == 'e' || it == 'E' }) v else "null"
    }


}
