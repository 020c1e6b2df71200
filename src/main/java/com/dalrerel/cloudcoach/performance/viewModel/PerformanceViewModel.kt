/*
 * Loads performance chart data from the server and turns each metric into a JavaScript chart
 * script by filling placeholder tokens in the template constants, then hands each script to the
 * view. loadLineData posts the month, department and user filters. Inside the Rx map step it
 * parses the reply into a map and fills ten script fields using three builders: bar, smooth line
 * and polar bar. The subscriber's onNext then reads those fields, so the builders must run before
 * the view is called. loadTempData is a separate request whose JSON text goes to an AddView, and
 * the random helpers build hex color strings.
 */
package com.dalrerel.cloudcoach.performance.viewModel

import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.im.utils.parseMap
import com.dalrerel.cloudcoach.im.utils.toJSONString
import com.dalrerel.cloudcoach.weekly.entity.WeeklyAchievementEntity
import com.dalrerel.cloudcoach.weekly.view.PerformanceCharsView
import java.util.Random

/**
 * Open so subclasses can override the loaders. baseView must be a PerformanceCharsView for
 * loadLineData and an AddView for loadTempData, otherwise the cast in that method throws
 * ClassCastException.
 */
open class PerformanceViewModel(baseView: BaseView) : CommFilterViewModel(baseView) {

    /**
     * Each script field is null until a load's map step assigns it. onNext dereferences every one
     * with !!, so each must be set by the same pass before the view callbacks run.
     */
    protected var rjdcJs: String? = null
    protected var ydlJS: String? = null
    protected var yymzlJS: String? = null
    protected var pjbfxgJS: String? = null
    protected var sjfxbJS: String? = null
    protected var rjbfcsJS: String? = null
    protected var xszqJS: String? = null
    protected var djjssJS: String? = null
    protected var xssrJs: String? = null
    protected var mddcJS: String? = null
    private var itemData: WeeklyAchievementEntity? = null

    /**
     * True only when itemData's is_manager equals the string "1". It is false when itemData is
     * null.
     */
    val isManager: Boolean
        get() = itemData?.is_manager=="1"

    /**
     * Filter values sent with the chart request. Each is converted with Any?.toString(), so a null
     * here is sent as the text "null", not omitted.
     */
    var begin_month: String? = ""
    var end_month: String? = ""
    var post_user_id: String? = ""
    var post_dep_id: String? = ""

    /**
     * One request fills all ten chart scripts. A missing metric key or list in the reply fails the
     * cast in its builder.
     */
    open fun loadLineData() {
        val params = hashMapOf<String, Any>()
        params["token"] = token

        params["begin_month"] = begin_month.toString()
        params["end_month"] = end_month.toString()
        params["post_dep_id"] = post_dep_id.toString()
        params["post_user_id"] = post_user_id.toString()
        // The cast happens before the request, so a wrong view type fails before anything is
        // posted.
        val view = baseView as PerformanceCharsView
        (doPostNoDialog(GET_CHART_DATA, params.toJSONString())?.map {
            // The reply object is serialized back to JSON and parsed into a map so that the
            // builders can look up metrics by key.
            val jsonString = it.toJSONString()
            Log.d("**************", jsonString)

            // This relies on parseMap producing a HashMap with nested HashMap and ArrayList
            // values, because the builders cast to those concrete types.
            val mapParams = jsonString.parseMap() as HashMap<String, Any>
            // Bar builder for sales_income, role_count_avg and p_visit_count_avg. Line builder for
            // people_production_avg, sales_round and production_unit. Polar builder for win_rate,
            // visit_avg, business_analysis_ratio and appointment_agree_rate. apply returns
            // mapParams, which becomes the value emitted to the subscriber.
            mapParams.apply {
                xssrJs = handleXssrJs(this, "sales_income")
                rjdcJs = handleRjdcJs(this, "people_production_avg")
                ydlJS = handleYdlJs(this, "win_rate")
                xszqJS = handleRjdcJs(this, "sales_round")
                mddcJS = handleRjdcJs(this, "production_unit")
                pjbfxgJS = handleYdlJs(this, "visit_avg")
                sjfxbJS = handleYdlJs(this, "business_analysis_ratio")
                djjssJS = handleXssrJs(this, "role_count_avg")
                yymzlJS = handleYdlJs(this, "appointment_agree_rate")
                rjbfcsJS = handleXssrJs(this, "p_visit_count_avg")

            }
        })?.subscribe(object : RxSubscriber<Any>() {
            // info is the parsed map emitted by the map step. The per-chart callbacks then receive
            // the script strings built from it.
            override fun _onNext(info: Any) {
                view.onSucess(info)
                view.onChartsSuccess("", xssrJs!!)
                view.onRjdcChartsSuccess("", rjdcJs!!)
                view.onYDLChartsSuccess("", ydlJS!!)
                view.onXSZQChartsSuccess("", xszqJS!!)
                view.onMDDCChartsSuccess("", mddcJS!!)
                view.onPJBFXGChartsSuccess("", pjbfxgJS!!)
                view.onSJFXBChartsSuccess("", sjfxbJS!!)
                view.onDJJSSChartsSuccess("", djjssJS!!)
                view.onYYMZLChartsSuccess("", yymzlJS!!)
                view.onRJBFCSChartsSuccess("", rjbfcsJS!!)
            }

            // Request or processing errors reach the view only as a message; the script fields
            // keep whatever a previous load set.
            override fun _onError(message: String) {
                view.onLoadFail(message)
            }
        })
    }

    /**
     * Posts only the token to IS_SET_TEMP and passes the reply's JSON text to the AddView
     * unchanged.
     */
    open fun loadTempData() {
        val params = hashMapOf<String, Any>()
        params["token"] = token

        val view = baseView as AddView
        (doPostNoDialog(IS_SET_TEMP, params.toJSONString())?.map {
            val jsonString = it.toJSONString()
            Log.d("**************", jsonString)
            // Returning the JSON string makes the stream emit String, which matches the
            // RxSubscriber<String> below.
            jsonString
        })?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(info: String) {
                view.onAddSuccess(info)
            }

            override fun _onError(message: String) {
                view.onAddFail(message)
            }
        })
    }

    // Builds the bar chart script for the entry under keyStr: first legend uses cur_data, the others target_data
    private fun handleXssrJs(params: HashMap<String, Any>, keyStr: String): String {
        var seriesDatas: StringBuilder = StringBuilder()
        var xAxisDatas: StringBuilder = StringBuilder()
        var legendDatas: StringBuilder = StringBuilder()
        // The entry must hold the lists xAxis, target_data, cur_data and legend. A missing key
        // makes a cast of null fail.
        val dataMap = params.get(keyStr) as HashMap<String, Any>
        val xAxis = dataMap.get("xAxis") as ArrayList<String>
        val target_data = dataMap.get("target_data") as ArrayList<Double>
        val cur_data = dataMap.get("cur_data") as ArrayList<Double>
        val legend = dataMap.get("legend") as ArrayList<String>
        val legendSize = legend.size
        val xAxisSize = xAxis.size
        if (legendSize > 0) {
            // One series per legend label. Index 0 takes cur_data and every later index takes
            // target_data at the same positions. Both lists need at least xAxis.size items or get
            // throws IndexOutOfBoundsException. Example: legend [A,B], xAxis [Jan,Feb], cur_data
            // [3.0,5.0], target_data [4.0,6.0] gives legend 'A','B', series data [3.0, 5.0] named
            // 'A' and [4.0, 6.0] named 'B', and x labels 'Jan','Feb'.
            for (i in 0 until legendSize) {
                val curData = ArrayList<Double>()
                val label = legend.get(i)
                if (xAxisSize > 0) {
                    for (j in 0 until xAxisSize) {
                        curData.add(if (i == 0) cur_data.get(j) else target_data.get(j))
                    }
                }
                // A comma goes before every item except the first, so the legend and series lists
                // have no leading or trailing comma.
                if (i != 0) {
                    legendDatas.append(",")
                    seriesDatas.append(",")
                    legendDatas.append(jsString(label))
                } else {
                    legendDatas.append(jsString(label))
                }
                // $curData relies on ArrayList.toString giving "[3.0, 5.0]", which is a valid JS
                // array literal. The first series is a narrow red bar. The others are wider
                // translucent white bars, and their negative barGap places them over the first
                // bar's slot.
                val seriesStr =
                        if (i == 0) "{color:'#a64840',type:'bar',barWidth:'30%',data:$curData, name:" + jsString(label) + "}" else "{color:'rgba(255, 255, 255, 0.8)',type:'bar',barWidth:'50%',barGap:'-130%'" + ",data:$curData, name:" + jsString(label) + "}"
                seriesDatas.append(seriesStr)
            }
        }
        // X-axis labels are joined the same way, each quoted by jsString.
        if (xAxisSize > 0) {
            for (j in 0 until xAxisSize) {
                val xAxisStr = xAxis.get(j)
                if (j != 0) {
                    xAxisDatas.append(",")
                    xAxisDatas.append(jsString(xAxisStr))
                } else {
                    xAxisDatas.append(jsString(xAxisStr))
                }
            }
        }
        // Only these three keys set a title. Any other key leaves the TITLE_KEY token text in the
        // script.
        var xssrJs = LINE_CHART_JS_XSSR
        when (keyStr) {
            "sales_income" -> {
                xssrJs = xssrJs.replace(TITLE_KEY, "销售收入")
            }
            "p_visit_count_avg" -> {
                xssrJs = xssrJs.replace(TITLE_KEY, "人均拜访次数")
            }
            "role_count_avg" -> {
                xssrJs = xssrJs.replace(TITLE_KEY, "单均角色数")
            }
        }
        // The placeholders are distinct and equal in length, so none matches inside another and
        // the replacement order does not matter.
        xssrJs = xssrJs.replace(LEGEND_KEY, legendDatas.toString())
        xssrJs = xssrJs.replace(CONTENT_Y_KEY, seriesDatas.toString())
        xssrJs = xssrJs.replace(CONTENT_X_KEY, xAxisDatas.toString())
        return xssrJs
    }

    // Builds the smooth line chart script for the entry under keyStr
    private fun handleRjdcJs(params: HashMap<String, Any>, keyStr: String): String {
        var seriesDatas: StringBuilder = StringBuilder()
        var xAxisDatas: StringBuilder = StringBuilder()
        var legendDatas: StringBuilder = StringBuilder()
        val dataMap = params.get(keyStr) as HashMap<String, Any>
        val xAxis = dataMap.get("xAxis") as ArrayList<String>
        val target_data = dataMap.get("target_data") as ArrayList<Double>
        val cur_data = dataMap.get("cur_data") as ArrayList<Double>
        val legend = dataMap.get("legend") as ArrayList<String>
        val legendSize = legend.size
        val xAxisSize = xAxis.size
        if (legendSize > 0) {
            for (i in 0 until legendSize) {
                val curData = ArrayList<Double>()
                val label = legend.get(i)
                if (xAxisSize > 0) {
                    for (j in 0 until xAxisSize) {
                        // Same pairing as the bar builder: cur_data for the first label,
                        // target_data for the rest. Both must be at least as long as xAxis.
                        curData.add(if (i == 0) cur_data.get(j) else target_data.get(j))
                    }
                }
                if (i != 0) {
                    legendDatas.append(",")
                    seriesDatas.append(",")
                    legendDatas.append(jsString(label))
                } else {
                    legendDatas.append(jsString(label))
                }
                // Both series are smoothed lines. The first is red (#a64840) and every later one
                // is dark (#364351).
                val seriesStr =
                        if (i == 0) "{color:'#a64840',type:'line',smooth:true,data:$curData, name:" + jsString(label) + "}" else "{color:'#364351',type:'line',smooth:true,data:$curData, name:" + jsString(label) + "}"
                seriesDatas.append(seriesStr)
            }
        }
        if (xAxisSize > 0) {
            for (j in 0 until xAxisSize) {
                val xAxisStr = xAxis.get(j)
                if (j != 0) {
                    xAxisDatas.append(",")
                    xAxisDatas.append(jsString(xAxisStr))
                } else {
                    xAxisDatas.append(jsString(xAxisStr))
                }
            }
        }
        // Titles are set for the three line-chart keys only; other keys keep the token.
        var rjdcJS = LINE_CHART_JS_RJDC
        when (keyStr) {
            "people_production_avg" -> {
                rjdcJS = rjdcJS.replace(TITLE_KEY, "人均单产")
            }
            "sales_round" -> {
                rjdcJS = rjdcJS.replace(TITLE_KEY, "销售周期")
            }
            "production_unit" -> {
                rjdcJS = rjdcJS.replace(TITLE_KEY, "每单单产")
            }
        }
        rjdcJS = rjdcJS.replace(LEGEND_KEY, legendDatas.toString())
        rjdcJS = rjdcJS.replace(CONTENT_Y_KEY, seriesDatas.toString())
        rjdcJS = rjdcJS.replace(CONTENT_X_KEY, xAxisDatas.toString())
        return rjdcJS
    }

    // Builds the polar bar chart script from cur_value and target_value of the entry under keyStr
    private fun handleYdlJs(params: HashMap<String, Any>, keyStr: String): String {
        var seriesDatas: StringBuilder = StringBuilder()
        var xAxisDatas: StringBuilder = StringBuilder()
        var legendDatas: StringBuilder = StringBuilder()
        // The template is chosen before the data is read. win_rate and appointment_agree_rate get
        // the percent template, business_analysis_ratio gets the 0–100 template without %, and
        // visit_avg gets the 0–5 template. Any other key gets LINE_CHART_JS_YDL_NUM with its title
        // token left in place.
        var ydlJS = LINE_CHART_JS_YDL
        when (keyStr) {
            "win_rate" -> {
                ydlJS = ydlJS.replace(TITLE_KEY, "赢单率")
            }
            "appointment_agree_rate" -> {
                ydlJS = ydlJS.replace(TITLE_KEY, "预约命中率")
            }
            "business_analysis_ratio" -> {
                ydlJS = LINE_CHART_JS_YDL_NUM.replace(TITLE_KEY, "商机分析比")
            }
            "visit_avg" -> {
                ydlJS = LINE_CHART_JS_PJBFXG_NUM.replace(TITLE_KEY, "平均拜访效果")
            }
            else -> {
                ydlJS = LINE_CHART_JS_YDL_NUM
            }
        }
        val dataMap = params.get(keyStr) as HashMap<String, Any>
        // The two values are read untyped and passed through jsString, so they enter the data
        // array as quoted strings. Example: cur_value 62.5 and target_value 80.0 give data
        // ['62.5','80.0'].
        val xAxisData = dataMap.get("target_value")
        val seriesData = dataMap.get("cur_value")
        val legend = dataMap.get("legend") as ArrayList<String>
        val legendSize = legend.size
        if (legendSize > 0) {
            for (i in 0 until legendSize) {
                val label = legend.get(i)
                if (i != 0) {
                    legendDatas.append(",")
                    seriesDatas.append(",")
                    legendDatas.append(jsString(label))
                } else {
                    legendDatas.append(jsString(label))
                }
            }
        }
        // With two legend labels, index 0 writes cur_value and index 1 writes a comma and then
        // target_value. The data then lines up with the legend categories on the radius axis, and
        // the template's color list paints them red and dark in that order. With one label only
        // cur_value is written; with none the data is empty.
        if (legendSize > 0) {
            for (i in 0 until legendSize) {
                if (i == 1) {
                    xAxisDatas.append(",")
                    xAxisDatas.append(jsString(xAxisData))
                } else {
                    xAxisDatas.append(jsString(seriesData))
                }
            }
        }
        // The polar templates have no CONTENT_Y_KEY, so only the legend and data are substituted.
        ydlJS = ydlJS.replace(LEGEND_KEY, legendDatas.toString())
        ydlJS = ydlJS.replace(CONTENT_X_KEY, xAxisDatas.toString())
        return ydlJS
    }

    // Writes a value as a single-quoted JavaScript string literal
    private fun jsString(value: Any?): String {
        val text = value.toString()
        // Sized for the text plus two quotes; the builder grows if escapes add characters.
        val sb = StringBuilder(text.length + 2)
        sb.append('\'')
        for (c in text) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\u2028', '\u2029', '<', '>', '&' -> sb.append(String.format("\\u%04x", c.toInt()))
                else -> if (c < ' ') sb.append(String.format("\\u%04x", c.toInt())) else sb.append(c)
            }
        }
        sb.append('\'')
        return sb.toString()
    }

    companion object {
        /**
         * Method names passed to doPostNoDialog for the chart data and template-check requests.
         */
        const val GET_CHART_DATA = "pp.appperformancechart.get_chart_data"
        const val IS_SET_TEMP = "pp.appperformancechart.is_set_temp"
        /**
         * Tokens replaced by the builders. Each template contains each token it uses once, and all
         * four are the same length, so no token contains another.
         */
        const val TITLE_KEY = "##TITLE##0099"
        const val LEGEND_KEY = "##TITLE##0077"
        const val CONTENT_X_KEY = "##TITLE##0044"
        const val CONTENT_Y_KEY = "##TITLE##0033"
        /**
         * Line chart template: category x axis without boundary gap, value y axis, and the series
         * list and x labels slotted in.
         */
        const val LINE_CHART_JS_RJDC = "option = {\n" +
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
                "    left: '1%',\n" +
                "    right: '1%',\n" +
                "    bottom: '3%',\n" +
                "    containLabel: true\n" +
                "  },\n" +
                "  xAxis: {\n" +
                "    type: 'category',\n" +
                "    boundaryGap: false,\n" +
                "      data: [$CONTENT_X_KEY]\n" +
                "  },\n" +
                "  yAxis: {\n" +
                "    type: 'value'\n" +
                "  },\n" +
                "   series: [$CONTENT_Y_KEY]\n" +
                "};"

        /**
         * Bar chart template with a shadow axis pointer and ticks aligned to the category labels.
         */
        const val LINE_CHART_JS_XSSR = "option = {\n" +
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
                "    left: '0%',\n" +
                "    right: '0%',\n" +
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
                "      type: 'value'\n" +
                "    }\n" +
                "  ],\n" +
                "   series: [$CONTENT_Y_KEY]\n" +
                "};"
        /**
         * Polar bar template for rates: angle axis up to 100, and the tooltip appends % to the
         * value. The bar color is picked by data index from a two-color list, matching the two
         * values the polar builder writes.
         */
        const val LINE_CHART_JS_YDL = "option = {\n" +
                "  title: [\n" +
                "    {\n" +
                "        text: '$TITLE_KEY',\n" +
                "    }\n" +
                "  ],\n" +
                "  backgroundColor:'#f4f4f4',\n" +
                "  polar: {\n" +
                "    radius: '150'\n" +
                "  },\n" +
                "  angleAxis: {\n" +
                "    max: 100,\n" +
                "    startAngle: 90\n" +
                "  },\n" +
                "  radiusAxis: {\n" +
                "    type: 'category',\n" +
                "         data:[$LEGEND_KEY]\n" +
                "  },\n" +
                "  tooltip: {\n" +
                "    trigger: 'axis',\n" +
                "    axisPointer: {\n" +
                "      type: 'shadow' // 'shadow' as default; can also be 'line' or 'shadow'\n" +
                "    },\n" +
                "    formatter: '{b}: {c}%'\n" +
                "\n" +
                "  },\n" +
                "\n" +
                "  series: {\n" +
                "    type: 'bar',\n" +
                "    itemStyle:{\n" +
                "      normal:{\n" +
                "        color:function function_name(params) {\n" +
                "            var colorList = ['#a64840','#364351']\n" +
                "            return colorList[params.dataIndex]\n" +
                "        }\n" +
                "      },\n" +
                "    },\n" +
                "    data: [$CONTENT_X_KEY],\n" +
                "    coordinateSystem: 'polar',\n" +
                "    label: {\n" +
                "      show: true,\n" +
                "      position: 'middle',\n" +
                "      formatter: '{b}: {c}'\n" +
                "    }\n" +
                "  }\n" +
                "};"

        /**
         * Same polar layout but with the angle axis capped at 5 and no % in the tooltip, used for
         * visit_avg.
         */
        const val LINE_CHART_JS_PJBFXG_NUM = "option = {\n" +
                "  title: [\n" +
                "    {\n" +
                "        text: '$TITLE_KEY',\n" +
                "    }\n" +
                "  ],\n" +
                "  backgroundColor:'#f4f4f4',\n" +
                "  polar: {\n" +
                "    radius: '150'\n" +
                "  },\n" +
                "  angleAxis: {\n" +
                "    max: 5,\n" +
                "    startAngle: 90\n" +
                "  },\n" +
                "  radiusAxis: {\n" +
                "    type: 'category',\n" +
                "         data:[$LEGEND_KEY]\n" +
                "  },\n" +
                "  tooltip: {\n" +
                "    trigger: 'axis',\n" +
                "    axisPointer: {\n" +
                "      type: 'shadow' // 'shadow' as default; can also be 'line' or 'shadow'\n" +
                "    },\n" +
                "    formatter: '{b}: {c}'\n" +
                "\n" +
                "  },\n" +
                "\n" +
                "  series: {\n" +
                "    type: 'bar',\n" +
                "    itemStyle:{\n" +
                "      normal:{\n" +
                "        color:function function_name(params) {\n" +
                "            var colorList = ['#a64840','#364351']\n" +
                "            return colorList[params.dataIndex]\n" +
                "        }\n" +
                "      },\n" +
                "    },\n" +
                "    data: [$CONTENT_X_KEY],\n" +
                "    coordinateSystem: 'polar',\n" +
                "    label: {\n" +
                "      show: true,\n" +
                "      position: 'middle',\n" +
                "      formatter: '{b}: {c}'\n" +
                "    }\n" +
                "  }\n" +
                "};"

        /**
         * Same as the rate template with the angle axis up to 100 but no % in the tooltip, used
         * for business_analysis_ratio and unknown keys.
         */
        const val LINE_CHART_JS_YDL_NUM = "option = {\n" +
                "  title: [\n" +
                "    {\n" +
                "        text: '$TITLE_KEY',\n" +
                "    }\n" +
                "  ],\n" +
                "  backgroundColor:'#f4f4f4',\n" +
                "  polar: {\n" +
                "    radius: '150'\n" +
                "  },\n" +
                "  angleAxis: {\n" +
                "    max: 100,\n" +
                "    startAngle: 90\n" +
                "  },\n" +
                "  radiusAxis: {\n" +
                "    type: 'category',\n" +
                "         data:[$LEGEND_KEY]\n" +
                "  },\n" +
                "  tooltip: {\n" +
                "    trigger: 'axis',\n" +
                "    axisPointer: {\n" +
                "      type: 'shadow' // 'shadow' as default; can also be 'line' or 'shadow'\n" +
                "    },\n" +
                "    formatter: '{b}: {c}'\n" +
                "\n" +
                "  },\n" +
                "\n" +
                "  series: {\n" +
                "    type: 'bar',\n" +
                "    itemStyle:{\n" +
                "      normal:{\n" +
                "        color:function function_name(params) {\n" +
                "            var colorList = ['#a64840','#364351']\n" +
                "            return colorList[params.dataIndex]\n" +
                "        }\n" +
                "      },\n" +
                "    },\n" +
                "    data: [$CONTENT_X_KEY],\n" +
                "    coordinateSystem: 'polar',\n" +
                "    label: {\n" +
                "      show: true,\n" +
                "      position: 'middle',\n" +
                "      formatter: '{b}: {c}'\n" +
                "    }\n" +
                "  }\n" +
                "};"
    }

    // Random color in the form #rrggbb
    fun getRanDomColor(): String {
        // The do-while loop appends exactly six hex digits after '#'. Example result: #3fa09c.
        var stringBuffer = StringBuffer()
        stringBuffer.append("#")
        var i = 0
        do {
            stringBuffer.append(getRandomBeen())
            i += 1
        } while (i < 6)
        return stringBuffer.toString()
    }

    /**
     * Maps 0–9 to their digit and 10–15 to a–f. The empty else branch is never reached with values
     * from getRandom(16).
     */
    fun getRandomBeen(): String {
        val random = getRandom(16)
        return if (random > 9) {
            when (random) {
                10 -> {
                    "a"
                }
                11 -> {
                    "b"
                }
                12 -> {
                    "c"
                }
                13 -> {
                    "d"
                }
                14 -> {
                    "e"
                }
                15 -> {
                    "f"
                }
                else -> ""
            }
        } else {
            random.toString()
        }
    }

    /**
     * Returns a value from 0 to range−1 using a new Random for each call. A null range throws
     * NullPointerException at !!, and zero or a negative range makes nextInt throw
     * IllegalArgumentException.
     */
    fun getRandom(range: Int?): Int {
        val random = Random()
        return random.nextInt(range!!)
    }

    /**
     * Returns an empty map, so this view model passes no filter parameters through
     * CommFilterViewModel.
     */
    override fun getFilterParams(): HashMap<String, Any> {
        return hashMapOf()
    }

    /**
     * Returns an empty method name for the base class's filter hook.
     */
    override fun getFilterMethod(): String {
        return ""
    }

}
