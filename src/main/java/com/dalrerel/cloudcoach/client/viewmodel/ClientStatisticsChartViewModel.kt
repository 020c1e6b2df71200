/*
 * Loads client bar-chart statistics by department, industry, level and area, and turns each server
 * reply into a JavaScript chart option script that the view renders. Each load method copies the
 * shared filter fields into a request map and posts it to the same chart method. In the stream's
 * map step, the reply is converted into a map and handed to the matching handler. That handler
 * fills the placeholder tokens of its template with legend names, series objects and x-axis
 * labels, then stores the script in that chart's field, which the subscriber passes to the view.
 * All four loads read the same filter fields, so those should be set before any load is called;
 * the class also offers helpers that build a random hex color.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.weekly.view.ClientStatisticsCharsView
import java.util.Random

/**
 * 客户统计中的图表部分的viewmodel
 */
open class ClientStatisticsChartViewModel(baseView: BaseView) : CommFilterViewModel(baseView) {

    /**
     * These four fields each hold the last script built for one chart. Each is written in its
     * load's map step and read in that load's onNext, so after a failed request the field still
     * holds the previous script.
     */
    protected var departBarJs: String? = null
    protected var industryBarJs: String? = null
    protected var levelBarJs: String? = null
    protected var areaBarJs: String? = null


    /**
     * Filter values sent with every chart request. A stored text "null" is replaced by "" before
     * sending, while a Kotlin null is sent as the text "null", because toString on a null String?
     * yields that text.
     */
    var type: String? = ""
    var user_ids: String? = ""
    var time_type: String? = ""
    var start: String? = ""
    var end: String? = ""

    /**
     * Returns an empty map, so this class contributes no filter parameters of its own; the chart
     * loads build their own request maps.
     */
    override fun getFilterParams(): HashMap<String, Any> {
        return HashMap()
    }

    /**
     * Returns an empty method name; the chart loads post to GET_STATISTICS_BARCHART directly
     * instead.
     */
    override fun getFilterMethod(): String {
        return ""
    }

    /**
     * 获取部门的统计的数据\柱状图
     */
    fun loadClientDepartChartBarData() {
        // The token comes from the base view model; the five filter values follow it, each sent as
        // a string.
        val requestParams = HashMap<String, Any?>()
        requestParams["token"] = getToken()

        // Captured so the map lambda below can call the private handler on this instance.
        val viewModel = this

        // Each filter is normalized in place, so the change lasts for later loads too: with type =
        // "null" the request carries "" and type itself is left as "".
        if (type == "null")
            type = ""
        requestParams["type"] = type.toString()
        if (user_ids == "null")
            user_ids = ""
        requestParams["user_ids"] = user_ids.toString()
        if (time_type == "null")
            time_type = ""
        requestParams["time_type"] = time_type.toString()
        if (start == "null")
            start = ""
        requestParams["start"] = start.toString()
        if (end == "null")
            end = ""
        requestParams["end"] = end.toString()

        // The cast runs before the request is posted, so a base view that is not a
        // ClientStatisticsCharsView throws ClassCastException and nothing is sent.
        val view = baseView as ClientStatisticsCharsView
        // If doPost returns null, the safe calls skip both map and subscribe, and the view
        // receives neither a success nor a failure callback.
        doPost(GET_STATISTICS_BARCHART, JSONExtension.toJSONString(requestParams))
                ?.map { response ->
                    val t = JSONExtension.toJSONString(response)
                    Log.d("**************", t)
                    // The reply is serialized to JSON text and parsed back so that the handler can
                    // read it as a map with the keys "xAxis", "series" and "type".
                    val result = JSONExtension.parseMap(t) as HashMap<String, Any>
                    // The script is stored in the field inside map, which runs before the
                    // subscriber's onNext, so onNext always reads the value just built for this
                    // reply.
                    departBarJs = viewModel.handleDepartBarJs(result)
                    result
                }?.subscribe(object : RxSubscriber<Any>() {
                    override fun _onNext(result: Any) {

                        // The result argument is not used; the view receives the script from the
                        // field, or "" if the field is null.
                        view.onBarSuccess("", departBarJs ?: "")
                    }

                    override fun _onError(msg: String) {
                        // Only the message reaches the view; departBarJs keeps whatever it held
                        // before.
                        view.onLoadFail(msg)
                    }
                })
    }

    /**
     * 获取行业的统计的数据\柱状图
     */
    fun loadClientIndustryChartBarData() {
        // Sends exactly the same parameters to the same method as the department load; the four
        // loads differ only in which handler builds the script and which field stores it.
        val requestParams = HashMap<String, Any?>()
        requestParams["token"] = getToken()

        val viewModel = this
        if (type == "null")
            type = ""
        requestParams["type"] = type.toString()
        if (user_ids == "null")
            user_ids = ""
        requestParams["user_ids"] = user_ids.toString()
        if (time_type == "null")
            time_type = ""
        requestParams["time_type"] = time_type.toString()
        if (start == "null")
            start = ""
        requestParams["start"] = start.toString()
        if (end == "null")
            end = ""
        requestParams["end"] = end.toString()

        val view = baseView as ClientStatisticsCharsView
        doPost(GET_STATISTICS_BARCHART, JSONExtension.toJSONString(requestParams))
                ?.map { response ->
                    val t = JSONExtension.toJSONString(response)
                    Log.d("**************", t)
                    val result = JSONExtension.parseMap(t) as HashMap<String, Any>
                    // The industry template and handler are used here, and the script goes to
                    // industryBarJs before onNext reads it.
                    industryBarJs = viewModel.handleIndustryBarJs(result)
                    result
                }?.subscribe(object : RxSubscriber<Any>() {
                    override fun _onNext(result: Any) {

                        // Reads industryBarJs rather than the result, falling back to "" when the
                        // field is null.
                        view.onBarSuccess("", industryBarJs ?: "")
                    }

                    override fun _onError(msg: String) {
                        view.onLoadFail(msg)
                    }
                })
    }

    /**
     * 获取级别的统计的数据\柱状图
     */
    fun loadClientLevelChartBarData() {
        // Same request and normalization of the filter fields as the other three loads.
        val requestParams = HashMap<String, Any?>()
        requestParams["token"] = getToken()

        val viewModel = this
        if (type == "null")
            type = ""
        requestParams["type"] = type.toString()
        if (user_ids == "null")
            user_ids = ""
        requestParams["user_ids"] = user_ids.toString()
        if (time_type == "null")
            time_type = ""
        requestParams["time_type"] = time_type.toString()
        if (start == "null")
            start = ""
        requestParams["start"] = start.toString()
        if (end == "null")
            end = ""
        requestParams["end"] = end.toString()

        val view = baseView as ClientStatisticsCharsView
        doPost(GET_STATISTICS_BARCHART, JSONExtension.toJSONString(requestParams))
                ?.map { response ->
                    val t = JSONExtension.toJSONString(response)
                    Log.d("**************", t)
                    val result = JSONExtension.parseMap(t) as HashMap<String, Any>
                    // The level handler fills LEVEL_BAR_JS, and the script is kept in levelBarJs
                    // for onNext.
                    levelBarJs = viewModel.handleLevelBarJs(result)
                    result
                }?.subscribe(object : RxSubscriber<Any>() {
                    override fun _onNext(result: Any) {

                        view.onBarSuccess("", levelBarJs ?: "")
                    }

                    override fun _onError(msg: String) {
                        view.onLoadFail(msg)
                    }
                })
    }

    /**
     * 获取地区的统计的数据\柱状图
     */
    fun loadClientAreaChartBarData() {
        // Same request as the other loads; calling several loads in a row sends the same filters
        // each time.
        val requestParams = HashMap<String, Any?>()
        requestParams["token"] = getToken()

        val viewModel = this
        if (type == "null")
            type = ""
        requestParams["type"] = type.toString()
        if (user_ids == "null")
            user_ids = ""
        requestParams["user_ids"] = user_ids.toString()
        if (time_type == "null")
            time_type = ""
        requestParams["time_type"] = time_type.toString()
        if (start == "null")
            start = ""
        requestParams["start"] = start.toString()
        if (end == "null")
            end = ""
        requestParams["end"] = end.toString()

        val view = baseView as ClientStatisticsCharsView
        doPost(GET_STATISTICS_BARCHART, JSONExtension.toJSONString(requestParams))
                ?.map { response ->
                    val t = JSONExtension.toJSONString(response)
                    Log.d("**************", t)
                    val result = JSONExtension.parseMap(t) as HashMap<String, Any>
                    // The area handler fills AREA_BAR_JS, and the result is stored in areaBarJs
                    // before the subscriber runs.
                    areaBarJs = viewModel.handleAreaBarJs(result)
                    result
                }?.subscribe(object : RxSubscriber<Any>() {
                    override fun _onNext(result: Any) {

                        view.onBarSuccess("", areaBarJs ?: "")
                    }

                    override fun _onError(msg: String) {
                        view.onLoadFail(msg)
                    }
                })
    }

    /**
     * 根据后端返回的数据生成图表js
     */
    private fun handleDepartBarJs(map: HashMap<String, Any>): String {
//本体js数据
        var js = DEPART_BAR_JS
        // Three builders collect the series objects, the x-axis labels and the legend names. Each
        // is built as a comma-separated list that is later placed inside a bracketed array in the
        // template.
        val contentBuild = StringBuilder()
        val contentXBuild = StringBuilder()
        val legendKeyBuild = StringBuilder()

        // Both casts need the reply to hold lists under "xAxis" and "series"; a missing key yields
        // null and the cast throws.
        val xAxises = map["xAxis"] as ArrayList<Any>//x 轴数据 name
        val seriess = map["series"] as ArrayList<Any>//series 里面的数据 name, data
        // A missing or null "type" becomes the text "null" and keeps the default "2", the
        // multi-series layout. Any other value must parse as an integer in the check below.
        val isType = map["type"].toString()
        var dataType = "2"
        if (isType != "null") {
            dataType = isType
        }
        val xAxisSize = xAxises.size
        val seriesSize = seriess.size

        // For type 1, the whole series list is written through its toString. A reply series of [5,
        // 8, 2] therefore becomes data:[5, 8, 2] in a single unnamed bar series, and the legend
        // stays empty.
        if (Integer.parseInt(dataType) == 1) {
            //单一系列
            contentBuild.append(
                    "{type:'bar',stack:'total',data:" + seriess
                            + ", name:'',barGap:'-100%'}")
        } else {
            if (seriesSize > 0) {
                // Otherwise each series entry must be a map with "name" and "data". For example, A
                // with [1, 2] and B with [3] give the legend 'A','B' and two bar objects in the
                // 'total' stack, separated by a comma.
                for (i in 0 until seriesSize) {
                    var keyData = ArrayList<Any>()
                    val item = seriess[i] as HashMap<String, Any>
                    val name = item["name"]
                    val dataInfo = item["data"] as ArrayList<Any>
                    // A comma is written before every entry except the first, so neither list
                    // starts or ends with a comma.
                    if (i != 0) {
                        legendKeyBuild.append(",")
                        contentBuild.append(",")
                        legendKeyBuild.append(jsString(name))
                        contentBuild.append(
                                "{type:'bar',stack:'total',data:" + dataInfo
                                        + ", name:" + jsString(name) + ",barGap:'-100%'}")
                    } else {
                        legendKeyBuild.append(jsString(name))
                        contentBuild.append(
                                "{type:'bar',stack:'total',data:" + dataInfo
                                        + ", name:" + jsString(name) + ",barGap:'-100%'}")
                    }
                }
            }
        }


        // Every x-axis entry must be a string; ["Sales", "IT"] becomes 'Sales','IT'.
        if (xAxisSize > 0) {
            for (i in 0 until xAxisSize) {
                val itemData = xAxises[i] as String
                if (i != 0) {
                    contentXBuild.append(",")
                    contentXBuild.append(jsString(itemData))
                } else {
                    contentXBuild.append(jsString(itemData))
                }
            }
        }
        // String.replace swaps every occurrence of a token. The legend list fills the legend data
        // array, and the subtitle token, if present, is cleared.
        js = js.replace(LEGEND_KEY, legendKeyBuild.toString())
        js = js.replace(SUB_TITLE_KEY, "")
        var value = contentBuild.toString()

        // The series objects fill the series array and the labels fill the x-axis data array; when
        // the lists are empty, both arrays become [] in the script.
        js = js.replace(CONTENT_Y_KEY, value)
        value = contentXBuild.toString()
        js = js.replace(CONTENT_X_KEY, value)
        return js
    }

    /**
     * 根据后端返回的数据生成图表js
     */
    private fun handleIndustryBarJs(map: HashMap<String, Any>): String {
//本体js数据
        var js = INDUSTRY_BAR_JS
        // Builds the industry script the same way as the department handler, starting from
        // INDUSTRY_BAR_JS.
        val contentBuild = StringBuilder()
        val contentXBuild = StringBuilder()
        val legendKeyBuild = StringBuilder()

        val xAxises = map["xAxis"] as ArrayList<Any>//x 轴数据 name
        val seriess = map["series"] as ArrayList<Any>//series 里面的数据 name, data
        // The same rule applies here: a missing "type" means multi-series, and type 1 means one
        // unnamed series built from the raw list.
        val isType = map["type"].toString()
        var dataType = "2"
        if (isType != "null") {
            dataType = isType
        }
        val xAxisSize = xAxises.size
        val seriesSize = seriess.size

        // parseInt needs plain integer text, so a type such as "1.0" throws instead of choosing a
        // layout.
        if (Integer.parseInt(dataType) == 1) {
            //单一系列
            contentBuild.append(
                    "{type:'bar',stack:'total',data:" + seriess
                            + ", name:'',barGap:'-100%'}")
        } else {
            if (seriesSize > 0) {
                // Each entry's name passes through jsString, so quotes in a name cannot end the
                // literal early.
                for (i in 0 until seriesSize) {
                    var keyData = ArrayList<Any>()
                    val item = seriess[i] as HashMap<String, Any>
                    val name = item["name"]
                    val dataInfo = item["data"] as ArrayList<Any>
                    if (i != 0) {
                        legendKeyBuild.append(",")
                        contentBuild.append(",")
                        legendKeyBuild.append(jsString(name))
                        contentBuild.append(
                                "{type:'bar',stack:'total',data:" + dataInfo
                                        + ", name:" + jsString(name) + ",barGap:'-100%'}")
                    } else {
                        legendKeyBuild.append(jsString(name))
                        contentBuild.append(
                                "{type:'bar',stack:'total',data:" + dataInfo
                                        + ", name:" + jsString(name) + ",barGap:'-100%'}")
                    }
                }
            }
        }
        // A non-string x-axis entry fails the cast and stops the handler.
        if (xAxisSize > 0) {
            for (i in 0 until xAxisSize) {
                val itemData = xAxises[i] as String
                if (i != 0) {
                    contentXBuild.append(",")
                    contentXBuild.append(jsString(itemData))
                } else {

                    contentXBuild.append(jsString(itemData))
                }
            }
        }

        // The replacement order does not matter, since each token is distinct and no filled value
        // contains another token.
        js = js.replace(LEGEND_KEY, legendKeyBuild.toString())
        js = js.replace(SUB_TITLE_KEY, "")
        var value = contentBuild.toString()

        js = js.replace(CONTENT_Y_KEY, value)
        value = contentXBuild.toString()
        js = js.replace(CONTENT_X_KEY, value)
        return js
    }

    /**
     * 根据后端返回的数据生成图表js
     */
    private fun handleLevelBarJs(map: HashMap<String, Any>): String {
//本体js数据
        var js = LEVEL_BAR_JS
        // Builds the level script from LEVEL_BAR_JS with the same three builders.
        val contentBuild = StringBuilder()
        val contentXBuild = StringBuilder()
        val legendKeyBuild = StringBuilder()

        val xAxises = map["xAxis"] as ArrayList<Any>//x 轴数据 name
        val seriess = map["series"] as ArrayList<Any>//series 里面的数据 name, data
        // An absent "type" keeps the multi-series default of "2".
        val isType = map["type"].toString()
        var dataType = "2"
        if (isType != "null") {
            dataType = isType
        }
        val xAxisSize = xAxises.size
        val seriesSize = seriess.size

        // With type 1 the legend array stays empty, because legendKeyBuild is only filled in the
        // multi-series branch.
        if (Integer.parseInt(dataType) == 1) {
            //单一系列
            contentBuild.append(
                    "{type:'bar',stack:'total',data:" + seriess
                            + ", name:'',barGap:'-100%'}")
        } else {
            if (seriesSize > 0) {
                // Series data lists are written through their toString, so numbers appear as a
                // JavaScript array such as [4, 0, 7].
                for (i in 0 until seriesSize) {
                    var keyData = ArrayList<Any>()
                    val item = seriess[i] as HashMap<String, Any>
                    val name = item["name"]
                    val dataInfo = item["data"] as ArrayList<Any>
                    if (i != 0) {
                        legendKeyBuild.append(",")
                        contentBuild.append(",")
                        legendKeyBuild.append(jsString(name))
                        contentBuild.append(
                                "{type:'bar',stack:'total',data:" + dataInfo
                                        + ", name:" + jsString(name) + ",barGap:'-100%'}")
                    } else {
                        legendKeyBuild.append(jsString(name))
                        contentBuild.append(
                                "{type:'bar',stack:'total',data:" + dataInfo
                                        + ", name:" + jsString(name) + ",barGap:'-100%'}")
                    }
                }
            }
        }


        // Labels are quoted and escaped one by one and joined with commas.
        if (xAxisSize > 0) {
            for (i in 0 until xAxisSize) {
                val itemData = xAxises[i] as String
                if (i != 0) {
                    contentXBuild.append(",")
                    contentXBuild.append(jsString(itemData))
                } else {

                    contentXBuild.append(jsString(itemData))
                }
            }
        }
        // The filled template is returned as it is and stored in levelBarJs by the caller.
        js = js.replace(LEGEND_KEY, legendKeyBuild.toString())
        js = js.replace(SUB_TITLE_KEY, "")
        var value = contentBuild.toString()

        js = js.replace(CONTENT_Y_KEY, value)
        value = contentXBuild.toString()
        js = js.replace(CONTENT_X_KEY, value)
        return js
    }

    /**
     * 根据后端返回的数据生成图表js
     */
    private fun handleAreaBarJs(map: HashMap<String, Any>): String {
//本体js数据
        var js = AREA_BAR_JS
        // Builds the area script from AREA_BAR_JS using the same steps.
        val contentBuild = StringBuilder()
        val contentXBuild = StringBuilder()
        val legendKeyBuild = StringBuilder()

        val xAxises = map["xAxis"] as ArrayList<Any>//x 轴数据 name
        val seriess = map["series"] as ArrayList<Any>//series 里面的数据 name, data
        // The type rules match the other handlers: no type means multi-series, and 1 means a
        // single unnamed series.
        val isType = map["type"].toString()
        var dataType = "2"
        if (isType != "null") {
            dataType = isType
        }
        val xAxisSize = xAxises.size
        val seriesSize = seriess.size

        // In single-series mode the series list itself is the data, so its entries are expected to
        // be plain values rather than maps.
        if (Integer.parseInt(dataType) == 1) {
            //单一系列
            contentBuild.append(
                    "{type:'bar',stack:'total',data:" + seriess
                            + ", name:'',barGap:'-100%'}")
        } else {
            if (seriesSize > 0) {
                // In multi-series mode each map entry produces one stacked bar object and one
                // legend name, in reply order.
                for (i in 0 until seriesSize) {
                    var keyData = ArrayList<Any>()
                    val item = seriess[i] as HashMap<String, Any>
                    val name = item["name"]
                    val dataInfo = item["data"] as ArrayList<Any>
                    if (i != 0) {
                        legendKeyBuild.append(",")
                        contentBuild.append(",")
                        legendKeyBuild.append(jsString(name))
                        contentBuild.append(
                                "{type:'bar',stack:'total',data:" + dataInfo
                                        + ", name:" + jsString(name) + ",barGap:'-100%'}")
                    } else {
                        legendKeyBuild.append(jsString(name))
                        contentBuild.append(
                                "{type:'bar',stack:'total',data:" + dataInfo
                                        + ", name:" + jsString(name) + ",barGap:'-100%'}")
                    }
                }
            }
        }

        // With two labels X and Y the result is 'X','Y'; with none it stays empty.
        if (xAxisSize > 0) {
            for (i in 0 until xAxisSize) {
                val itemData = xAxises[i] as String
                if (i != 0) {
                    contentXBuild.append(",")
                    contentXBuild.append(jsString(itemData))
                } else {

                    contentXBuild.append(jsString(itemData))
                }
            }
        }

        // All three lists are placed into the template here; the result becomes areaBarJs.
        js = js.replace(LEGEND_KEY, legendKeyBuild.toString())
        js = js.replace(SUB_TITLE_KEY, "")
        var value = contentBuild.toString()

        js = js.replace(CONTENT_Y_KEY, value)
        value = contentXBuild.toString()
        js = js.replace(CONTENT_X_KEY, value)
        return js
    }

    /**
     * 生成单引号包裹的js字符串字面量
     */
    private fun jsString(value: Any?): String {
        // Any value is turned into text first, so a null name becomes 'null'.
        val text = value.toString()
        val sb = StringBuilder("'")
        for (c in text) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '<', '>', '&', '\u2028', '\u2029' -> sb.append(String.format("\\u%04x", c.toInt()))
                else -> if (c < ' ') sb.append(String.format("\\u%04x", c.toInt())) else sb.append(c)
            }
        }
        // Closes the literal with the same single quote it was opened with.
        return sb.append("'").toString()
    }

    // 随机颜色
    fun getRanDomColor(): String {
        // Builds "#" followed by six hex digits, each drawn separately, e.g. "#3fa09c".
        val color = StringBuffer()
        color.append("#")
        var i = 0
        while (i < 6) {
            color.append(getRandomBeen())
            i++
        }
        return color.toString()
    }

    // 随机十六进制字符
    fun getRandomBeen(): String {
        var begin  ="";
        // Draws a value from 0 to 15; values 10 to 15 map to lowercase a to f, and 0 to 9 to their
        // decimal digit text.
        val random = getRandom(16)
        when (random) {
            10 -> begin = "a"
            11 -> begin = "b"
            12 -> begin = "c"
            13 -> begin = "d"
            14 -> begin = "e"
            15 -> begin = "f"
            else -> begin = "" + random
        }
        return begin
    }

    /**
     * range must be non-null, since !! throws otherwise, and positive for nextInt; the result runs
     * from 0 to range minus 1. A new Random is created on each call.
     */
    fun getRandom(range: Int?): Int {// 获取随机数
        val random = Random()
        return random.nextInt(range!!)
    }

    /**
     * Holds the placeholder tokens, the four chart templates and the chart method name. Each token
     * must appear verbatim in a template for the handlers' replace calls to fill it.
     */
    companion object {
        /**
         * CONTENT_Y_KEY marks the series array, CONTENT_X_KEY the x-axis data array, and
         * LEGEND_KEY the legend data array in each template.
         */
        const val CONTENT_Y_KEY = "##TITLE##0033"
        const val CONTENT_X_KEY = "##TITLE##0044"
        const val LEGEND_KEY = "##TITLE##0077"
        const val TITLE_KEY = "##TITLE##0099"
        const val SUB_TITLE_KEY = "##TITLE##0055"
        const val VALUE_KEY = "##TITLE##0088"

        // 柱状图
        const val AREA_BAR_JS = "option = {\n" + "  grid: {\n" +
                "    top: '25%',\n" +
                "    left: '3%',\n" +
                "    right: '4%',\n" +
                "    bottom: '3%',\n" +
                "    containLabel: true\n" +
                "  },\n" + "    tooltip: {\n" +
                "        trigger: 'axis',\n" +
                "        axisPointer: {\n" +
                "            type: 'shadow'\n" +
                "        },\n" +
                "    },\n" +
                "color: ['#ff6666', '#ff3399', '#FFFF00', '#FF8C00','#ff99cc']," + "          legend: {" + "\n" + "            orient : 'horizontal'," + "\n" +
                "               x : 'top'," + "\n" +
                "               data:[##TITLE##0077]" + "\n" +
                "           }," + "\n" +
                "         title:{" + "\n" +
                "                text:\"\"" + "\n" +
                "            }," + "\n" +
                "          xAxis: {" + "\n" +
                "                data: [##TITLE##0044]," + "\n" +
                "            axisLine:{" + "\n" +
                "                      lineStyle:{" + "\n" +
                "                          show:true,//是否显示坐标轴轴线，" + "\n" +
                "                          color:'#A0A0A0',//x轴轴线的颜色" + "\n" +
                "                          width:1,//x轴粗细" + "\n" +
                "                      }" + "\n" +
                "                }," + "            },\n" +
                "          yAxis: { minInterval: 5," + "            axisLine:{" + "\n" +
                "                      lineStyle:{" + "\n" +
                "                          show:true,//是否显示坐标轴轴线，" + "\n" +
                "                          color:'#A0A0A0',//x轴轴线的颜色" + "\n" +
                "                          width:1,//x轴粗细" + "\n" +
                "                      }" + "\n" +
                "                }},          series: [##TITLE##0033]" + "\n" +
                ",barWidth: 20" + "      };"

        // 柱状图
        const val INDUSTRY_BAR_JS = "option = {\n" + "  grid: {\n" +
                "    top: '25%',\n" +
                "    left: '3%',\n" +
                "    right: '4%',\n" +
                "    bottom: '3%',\n" +
                "    containLabel: true\n" +
                "  },\n" + "    tooltip: {\n" +
                "        trigger: 'axis',\n" +
                "        axisPointer: {\n" +
                "            type: 'shadow'\n" +
                "        },\n" +
                "    },\n" +
                "color: ['#ff6666', '#ff3399', '#FFFF00', '#FF8C00','#ff99cc']," + "          legend: {" + "\n" + "            orient : 'horizontal'," + "\n" +
                "               x : 'top'," + "\n" +
                "               data:[##TITLE##0077]" + "\n" +
                "           }," + "\n" +
                "         title:{" + "\n" +
                "                text:\"\"" + "\n" +
                "            }," + "\n" +
                "          xAxis: {" + "\n" +
                "                data: [##TITLE##0044]," + "            axisLine:{" + "\n" +
                "                      lineStyle:{" + "\n" +
                "                          show:true,//是否显示坐标轴轴线，" + "\n" +
                "                          color:'#A0A0A0',//x轴轴线的颜色" + "\n" +
                "                          width:1,//x轴粗细" + "\n" +
                "                      }" + "\n" +
                "                }" + "            },\n" +
                "          yAxis: { minInterval: 5," + "            axisLine:{" + "\n" +
                "                      lineStyle:{" + "\n" +
                "                          show:true,//是否显示坐标轴轴线，" + "\n" +
                "                          color:'#A0A0A0',//x轴轴线的颜色" + "\n" +
                "                          width:1,//x轴粗细" + "\n" +
                "                      }" + "\n" +
                "                }},          series: [##TITLE##0033]" + "\n" +
                ",barWidth: 20" + "      };"

        // 柱状图
        const val DEPART_BAR_JS = "option = {\n" + "  grid: {\n" +
                "    top: '25%',\n" +
                "    left: '3%',\n" +
                "    right: '4%',\n" +
                "    bottom: '3%',\n" +
                "    containLabel: true\n" +
                "  },\n" + "    tooltip: {\n" +
                "        trigger: 'axis',\n" +
                "        axisPointer: {\n" +
                "            type: 'shadow'\n" +
                "        },\n" +
                "    },\n" +
                "color: ['#ff6666', '#ff3399', '#FFFF00', '#FF8C00','#ff99cc']," + "          legend: {" + "\n" + "            orient : 'horizontal'," + "\n" +
                "               x : 'top'," + "\n" +
                "               data:[##TITLE##0077]" + "\n" +
                "           }," + "\n" +
                "         title:{" + "\n" +
                "                text:\"\"" + "\n" +
                "            }," + "\n" +
                "          xAxis: {" + "\n" +
                "                data: [##TITLE##0044]," + "\n" +
                "            axisLine:{" + "\n" +
                "                      lineStyle:{" + "\n" +
                "                          show:true,//是否显示坐标轴轴线，" + "\n" +
                "                          color:'#A0A0A0',//x轴轴线的颜色" + "\n" +
                "                          width:1,//x轴粗细" + "\n" +
                "                      }" + "\n" +
                "                }" + "            },\n" +
                "          yAxis: { minInterval: 5," + "            axisLine:{" + "\n" +
                "                      lineStyle:{" + "\n" +
                "                          show:true,//是否显示坐标轴轴线，" + "\n" +
                "                          color:'#A0A0A0',//x轴轴线的颜色" + "\n" +
                "                          width:1,//x轴粗细" + "\n" +
                "                      }" + "\n" +
                "                }}," + "          series: [##TITLE##0033]" + "\n" + ",barWidth: 20" + "      };"

        // 柱状图
        const val LEVEL_BAR_JS = "option = {\n" + "  grid: {\n" +
                "    top: '25%',\n" +
                "    left: '3%',\n" +
                "    right: '4%',\n" +
                "    bottom: '3%',\n" +
                "    containLabel: true\n" +
                "  },\n" + "    tooltip: {\n" +
                "        trigger: 'axis',\n" +
                "        axisPointer: {\n" +
                "            type: 'shadow'\n" +
                "        },\n" +
                "    },\n" +
                "color: ['#ff6666', '#ff3399', '#FFFF00', '#FF8C00','#ff99cc']," + "          legend: {" + "\n" + "            orient : 'horizontal'," + "\n" +
                "               x : 'top'," + "\n" +
                "               data:[##TITLE##0077]" + "\n" +
                "           }," + "\n" +
                "         title:{" + "\n" +
                "                text:\"\"" + "\n" +
                "            }," + "\n" +
                "          xAxis: {" + "\n" +
                "                data: [##TITLE##0044]," + "            axisLine:{" + "\n" +
                "                      lineStyle:{" + "\n" +
                "                          show:true,//是否显示坐标轴轴线，" + "\n" +
                "                          color:'#A0A0A0',//x轴轴线的颜色" + "\n" +
                "                          width:1,//x轴粗细" + "\n" +
                "                      }" + "\n" +
                "                }" + "            },\n" +
                "          yAxis: { minInterval: 5," + "            axisLine:{" + "\n" +
                "                      lineStyle:{" + "\n" +
                "                          show:true,//是否显示坐标轴轴线，" + "\n" +
                "                          color:'#A0A0A0',//x轴轴线的颜色" + "\n" +
                "                          width:1,//x轴粗细" + "\n" +
                "                      }" + "\n" +
                "                }},          series: [##TITLE##0033]" + "\n" +
                ",barWidth: 20" + "      };"

        // 获取客户统计中的图表
        const val GET_STATISTICS_BARCHART = "pp.ClientStatistic.get_chart"
    }
}
