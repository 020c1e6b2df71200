/*
 * Fetches visit statistics for the current filter and turns each response into a chart option
 * script that is handed to the view. The public filter fields (dep_ids, user_ids, time_type,
 * start, end) must be set before either load method is called, because those methods read them
 * into the request parameters. Each load method posts to its own endpoint and re-parses the
 * response into a map. It then fills a script template's placeholders with the series, the legend
 * names and the x-axis labels. The finished script is stored in barJs or barAndLineJs, and the
 * subscriber's _onNext reads it from there.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.weekly.entity.WeeklyAchievementEntity
import com.dalrerel.cloudcoach.weekly.view.VisitStatisticsCharsView
import java.util.Random

open class VisitStatisticsViewModel constructor(baseView: BaseView):CommFilterViewModel(baseView) {

    private var itemData: WeeklyAchievementEntity?=null
    /**
     * Written inside the map step of loadVistStatisticBarData and read in its _onNext, so it
     * always holds the script from the most recent successful response.
     */
    protected var barJs: String? = null
    /**
     * Filled and read by loadVistEvalChartBarData in the same way that barJs is filled and read by
     * the bar loader.
     */
    protected var barAndLineJs: String? = null

    companion object {
        /**
         * Method names passed to doPostNoDialog; the statistic endpoint feeds the plain bar chart
         * and the eval endpoint feeds the bar-and-line chart.
         */
        const val GET_STATISTICS_VISIT_STATISTIC = "pp.visitstatistic.visit_statistic"
        const val GET_STATISTICS_VISIT_EVAL = "pp.visitstatistic.visit_eval"
        /**
         * Placeholder markers that the handle methods swap out with String.replace; each must
         * occur only at its intended spot in the templates.
         */
        const val TITLE_KEY = "##TITLE##0099"
        const val LEGEND_KEY = "##TITLE##0077"
        const val CONTENT_X_KEY = "##TITLE##0044"
        const val CONTENT_Y_KEY = "##TITLE##0033"
        /**
         * One category x axis and one value y axis, so every series is drawn against the same
         * scale.
         */
        const val BAR_CHART_JS =
                "option = {\n" +
                "  title: {\n" +
                "        text: '$TITLE_KEY',\n" +
                "  },\n" +
                "  backgroundColor:'#f4f4f4',\n" +
                "  tooltip: {\n" +
                "    trigger: 'axis'\n" +
                "  },\n" +
                "  legend: {\n" +
                "         data:[$LEGEND_KEY]\n" +
                "  },\n" +
                "  grid: {\n" +
                "    left: '3%',\n" +
                "    right: '4%',\n" +
                "    bottom: '3%',\n" +
                "    containLabel: true\n" +
                "  },\n" +
                "  xAxis: {\n" +
                "    type: 'category',\n" +
                "      data: [$CONTENT_X_KEY]\n" +
                "  },\n" +
                "  yAxis: {\n" +
                "    type: 'value'\n" +
                "  },\n" +
                "   series: [$CONTENT_Y_KEY]\n" +
                "};"
        /**
         * Declares two y axes, with the second one hidden; line series select it through
         * yAxisIndex:1, so their scale is independent of the bars.
         */
        const val LINE_BAR_CHART_JS =
                "option = {\n" +
                "  title: {\n" +
                "        text: '$TITLE_KEY',\n" +
                "  },\n" +
                "  backgroundColor:'#f4f4f4',\n" +
                "  tooltip: {\n" +
                "    trigger: 'axis',\n" +
                "    axisPointer: {\n" +
                "      type: 'shadow'\n" +
                "    }\n" +
                "  },\n" +
                "  legend: {\n" +
                "         data:[$LEGEND_KEY]\n" +
                "  },\n" +
                "  grid: {\n" +
                "    left: '3%',\n" +
                "    right: '4%',\n" +
                "    bottom: '3%',\n" +
                "    containLabel: true\n" +
                "  },\n" +
                "  xAxis: [\n" +
                "    {\n" +
                "      type: 'category',\n" +
                "      data: [$CONTENT_X_KEY],\n" +
                "      axisTick: {\n" +
                "        alignWithLabel: true\n" +
                "      }\n" +
                "    }\n" +
                "  ],\n" +
                "  yAxis: [\n" +
                "    {\n" +
                "      type: 'value',\n" +
                "      show: true,\n" +
                "    },\n" +
                "    {\n" +
                "      type: 'value',\n" +
                "      show: false,\n" +
                "    }\n" +
                "  ],\n" +
                "   series: [$CONTENT_Y_KEY]\n" +
                "};"
    }

    fun isManager():Boolean{
        // A null itemData makes the safe call yield null, so this returns true only when
        // is_manager is exactly the string "1".
        return  itemData?.is_manager == "1"
    }

    var dep_ids: String = ""
    var user_ids: String = ""
    var time_type:String=""
    var start: String=""
    var end: String=""

    fun loadVistEvalChartBarData() {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        params["token"] = getToken()
        // The literal text "null" is cleared to an empty string in the field itself, so later
        // calls also send "".
        if (time_type == "null") {
            time_type = ""
        }
        params["time_type"] = time_type
        if (user_ids == "null") {
            user_ids = ""
        }
        params["user_ids"] = user_ids
        if (dep_ids == "null") {
            dep_ids = ""
        }
        params["dep_ids"] = dep_ids
        if (start == "null") {
            start = ""
        }
        params["start"] = start
        if (end == "null") {
            end = ""
        }
        params["end"] = end
        // Throws ClassCastException if the view given to the constructor is not a
        // VisitStatisticsCharsView.
        val view = baseView as VisitStatisticsCharsView
        doPostNoDialog(GET_STATISTICS_VISIT_EVAL,
                JSONExtension.toJSONString(params))?.map {
            // Serialising and re-parsing the response normalises it into nested maps and lists
            // that the handler can cast.
            val res = JSONExtension.toJSONString(it)
            Log.d("**************",res)
            val map = JSONExtension.parseMap(res) as HashMap<String, Any>
            barAndLineJs = handleLineAndBarJs(map)
            map
        }?.subscribe(object:RxSubscriber<Any>(){
            override fun _onNext(t: Any?) {
                // _onNext runs after the map step has stored barAndLineJs; the title argument is
                // empty, matching the blank title in the script.
                view.onLineAndBarChartsSuccess("", barAndLineJs)
            }

            override fun _onError(msg: String) {
                view.onLoadFail(msg)
            }

        })
    }
    fun loadVistStatisticBarData() {
        val params = HashMap<String, Any?>()
        params["token"] = getToken()
        params["token"] = getToken()
        if (time_type == "null") {
            time_type = ""
        }
        params["time_type"] = time_type
        if (user_ids == "null") {
            user_ids = ""
        }
        params["user_ids"] = user_ids
        if (dep_ids == "null") {
            dep_ids = ""
        }
        params["dep_ids"] = dep_ids
        if (start == "null") {
            start = ""
        }
        params["start"] = start
        if (end == "null") {
            end = ""
        }
        params["end"] = end
        // Same cast requirement as in the eval loader; the two methods differ only in endpoint,
        // handler and view callback.
        val view = baseView as VisitStatisticsCharsView
        doPostNoDialog(GET_STATISTICS_VISIT_STATISTIC,
                JSONExtension.toJSONString(params))?.map {
            val res = JSONExtension.toJSONString(it)
            Log.d("**************",res)
            val map = JSONExtension.parseMap(res) as HashMap<String, Any>
            barJs = handleBarJs(map)
            map
        }?.subscribe(object:RxSubscriber<Any>(){
            override fun _onNext(t: Any?) {
                // Hands the view an empty title and the bar script built in the preceding map
                // step.
                view.onBarChartsSuccess("", barJs)
            }

            override fun _onError(msg: String) {
                view.onLoadFail(msg)
            }

        })
    }

    private fun handleLineAndBarJs(map:HashMap<String,Any>):String{
        val series=java.lang.StringBuilder()
        val xAxis=java.lang.StringBuilder()
        val legend=java.lang.StringBuilder()
        // The response must contain list values under "xAxis" and "series"; a missing key or a
        // different type makes these casts throw.
        val xAxisData=map["xAxis"] as ArrayList<String>
        val xAxisLength=xAxisData.size
        val serisData=map["series"] as ArrayList<HashMap<String,Any>>
        val serisLength=serisData.size

        // The do-while loops run only after a size check, because their bodies would index element
        // 0 of an empty list.
        if(serisLength>0){
            var start=0
            do{
                val mMap = serisData[start]
                val name = mMap["name"]
                val type = mMap["type"]
                val serisArray = mMap["data"] as ArrayList<Any>

                val serisDoubleArray= arrayListOf<Double>()
                val arrayLength = serisArray.size
                if(arrayLength>0) {
                    var index = 0
                    do {
                        // Each data point must be numeric. Converting to Double makes the list's
                        // toString a valid array literal, e.g. [3, 4.5] becomes "[3.0, 4.5]".
                        val tag = serisArray[index] as Number
                        serisDoubleArray.add(tag.toDouble())
                        index++
                    } while (index < arrayLength)
                }
                // A comma goes before every entry except the first, so three series give
                // "'A','B','C'" in the legend.
                if (start != 0) {
                    legend.append(",")
                    series.append(",")
                    // Names and x labels are escaped and quoted by quoteJs, so quotes, script
                    // text and placeholder keys stay inside the JS string.
                    legend.append(quoteJs(name))
                }else
                {
                    legend.append(quoteJs(name))
                }
                // Only the type "bar" is drawn as a bar on the visible axis; every other type,
                // including null, becomes a line on the hidden second axis.
                if(type=="bar")
                {
                    series.append("{type:'bar',data:$serisDoubleArray" +", name:" + quoteJs(name) + "}")
                }else
                {
                    series.append("{yAxisIndex:1,type:'line',data:$serisDoubleArray" +", name:" + quoteJs(name) + "}")
                }

                start+=1
            }while (start<serisLength)
        }

        if(xAxisLength>0){
            var start=0
            do{
                val data=xAxisData[start]
                if(start != 0){
                    xAxis.append(",")
                    xAxis.append(quoteJs(data))
                }else{
                    xAxis.append(quoteJs(data))
                }
                start+=1
            }while (start<xAxisLength)
        }
        // The title is cleared first; because quoteJs escapes '#', inserted names cannot recreate
        // a marker that a later replace would hit.
        val js = LINE_BAR_CHART_JS.replace(TITLE_KEY,"")
                .replace(LEGEND_KEY,legend.toString())
                .replace(CONTENT_Y_KEY, series.toString())
                .replace(CONTENT_X_KEY, xAxis.toString())
        return js
    }

    private fun handleBarJs(map:HashMap<String,Any>):String{
        val series=java.lang.StringBuilder()
        val xAxis=java.lang.StringBuilder()
        val legend=java.lang.StringBuilder()
        val xAxisData=map["xAxis"] as ArrayList<String>
        val xAxisLength=xAxisData.size
        val serisData=map["series"] as ArrayList<HashMap<String,Any>>
        val serisLength=serisData.size

            if(serisLength>0){
                var start=0
                do{
                    val mMap = serisData[start]
                    val name = mMap["name"]
                    val serisArray = mMap["data"] as ArrayList<Any>

                    val serisDoubleArray= arrayListOf<Double>()
                    val arrayLength = serisArray.size
                    if(arrayLength>0) {
                        var index = 0
                        do {
                            val tag = serisArray[index] as Number
                            serisDoubleArray.add(tag.toDouble())
                            index++
                        } while (index < arrayLength)
                    }
                    if (start != 0) {
                        legend.append(",")
                        series.append(",")
                        legend.append(quoteJs(name))
                    }else
                    {
                        legend.append(quoteJs(name))
                    }
                    // Every series here is a bar, regardless of any type field in the response.
                    series.append("{type:'bar',data:$serisDoubleArray" +", name:" + quoteJs(name) + "}")
                    start+=1
                }while (start<serisLength)
            }

        if(xAxisLength>0){
            var start=0
            do{
                val data=xAxisData[start]
                if(start != 0){
                    xAxis.append(",")
                    xAxis.append(quoteJs(data))
                }else{
                    xAxis.append(quoteJs(data))
                }
                start+=1
            }while (start<xAxisLength)
        }
        // Uses the single-axis template, so no series may refer to a second y axis.
        val js = BAR_CHART_JS.replace(TITLE_KEY,"")
                .replace(LEGEND_KEY,legend.toString())
                .replace(CONTENT_Y_KEY, series.toString())
                .replace(CONTENT_X_KEY, xAxis.toString())
        return js
    }

    /**
     * Wraps the value's string form in single quotes; a null value becomes 'null' because of
     * string interpolation.
     */
    private fun quoteJs(value: Any?): String {
        val out = java.lang.StringBuilder("'")
        for (c in "$value") {
            when {
                // Backslashes are doubled before anything else is added, so escapes written by
                // this method are never escaped again.
                c == '\\' -> out.append("\\\\")
                c == '\'' -> out.append("\\'")
                c < ' ' || c == '<' || c == '>' || c == '#' || c == '"' || c == '\u2028' || c == '\u2029' ->
                    out.append(String.format("\\u%04x", c - '\u0000'))
                else -> out.append(c)
            }
        }
        return out.append("'").toString()
    }
    /**
     * 获取随机颜色
     */

    fun getRanDomColor():String{
        // Produces "#" followed by six hexadecimal digits drawn independently, e.g. "#3fa09c".
        val tag=StringBuffer()
        tag.append("#")
        var num=0
        do{
            val resp=getRandomBeen()
            num+=1
            tag.append(resp)
        }while (num<6)
        return tag.toString()
    }

    fun getRandomBeen():String{
        val resp=getRandom(16)
        // getRandom(16) returns a value from 0 to 15; values above 9 map to the letters a to f,
        // giving one lowercase hex digit.
        return if(resp>9){
            when(resp){
                10 ->{"a"}
                11 ->{"b"}
                12 ->{"c"}
                13 ->{"d"}
                14 ->{"e"}
                15 ->{"f"}
                else -> { "" }
            }
        }else
        {
            "$resp"
        }
    }

    fun getRandom(range:Int?):Int{
        val r= Random()
        // A null range throws at !!, and Random.nextInt throws if the range is zero or negative.
        return r.nextInt(range!!)
    }

    /**
     * Returns an empty parameter map; these methods build their requests from their own fields
     * instead.
     */
    override fun getFilterParams(): HashMap<String, Any> {
        return HashMap<String, Any>()
    }
    /**
     * Returns an empty method name for the inherited filter contract.
     */
    override fun getFilterMethod(): String {
        return ""
    }

}
