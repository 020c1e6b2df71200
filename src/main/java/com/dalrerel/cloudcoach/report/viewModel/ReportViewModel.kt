/*
 * Drives the report screens: each load method builds a parameter map from the shared fields
 * module, type, dimension, field and filterStr plus the inherited token, posts it as JSON through
 * doPost, converts the response inside an Rx map step and hands the result to baseView cast to the
 * view interface that method expects. The three chart loaders turn the response into a chart
 * option script by replacing placeholder tokens in one of the template strings. They store that
 * text in pieJs, stackJs or lines during the map step, so the subscriber's _onNext can pass it on.
 * The shared fields must be set before a load call, because they are read only when the request
 * map is built. baseView has to implement the interface each method casts to, otherwise the cast
 * throws before any request is sent.
 */
package com.dalrerel.cloudcoach.report.viewModel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.ReportListView
import com.dalrerel.cloudcoach.comm.view.ReportNextListView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.report.model.ChartPieModel
import com.dalrerel.cloudcoach.report.model.ReportFieldListModel
import com.dalrerel.cloudcoach.report.model.ReportFilterModel
import com.dalrerel.cloudcoach.weekly.entity.WeeklyAchievementEntity
import com.dalrerel.cloudcoach.weekly.view.CharsView

import io.reactivex.rxjava3.core.Observable

import java.util.Random

open class ReportViewModel(baseView: BaseView) : CommFilterViewModel(baseView) {

    /**
     * Remote method names passed to doPost, placeholder tokens and the chart templates that hold
     * those tokens.
     */
    companion object {
        /**
         * Used by getSelectFilterData.
         */
        const val GET_FILTER_LIST = "pp.module.get_filter_list"
        /**
         * Used by getNextReportList.
         */
        const val GET_DEPREPORT = "PP.commList.get_depreport"
        /**
         * Used by getReportDataList.
         */
        const val GET_REPORT = "PP.commList.get_report"
        /**
         * Placeholder tokens. Each differs from the others only in its last digits, and each is
         * replaced as a whole string, so replacing one never touches another. PIE_BASE_JS holds
         * TITLE_KEY, SUB_TITLE_KEY, LEGEND_KEY and VALUE_KEY. STACK_JS and LINE_CHART_JS hold
         * LEGEND_KEY, CONTENT_X_KEY and CONTENT_Y_KEY.
         */
        const val TITLE_KEY = "##TITLE##0099"
        const val SUB_TITLE_KEY = "##TITLE##0055"
        const val VALUE_KEY = "##TITLE##0088"
        const val LEGEND_KEY = "##TITLE##0077"
        const val X_KEY = "##TITLE##0066"
        const val CONTENT_X_KEY = "##TITLE##0044"
        const val CONTENT_Y_KEY = "##TITLE##0033"
        /**
         * Used by loadFilterData. CHARS_METHOD below serves all three chart loaders, which send
         * the same parameters and differ only in how they render the reply.
         */
        const val GET_CHART_FILTER = "PP.ReportChart.get_chart_filter"
        const val CHARS_METHOD = "PP.ReportChart.getReportChart"
        /**
         * Pie template. The legend and series data slots are bare array bodies, so handlePieJs
         * must supply comma-separated items without brackets.
         */
        const val PIE_BASE_JS =
                "option = {\n" +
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

        /**
         * Bar template. The legend, x-axis data and series slots are array bodies filled by
         * handleStackJs.
         */
        const val STACK_JS = "option = {\n" +
                "         tooltip: {\n" +
                "              trigger: 'axis',\n" +
                "              axisPointer: {\n" +
                "                  type: 'shadow'        \n" +
                "              }\n" +
                "          },\n" +
                "          legend: {\n" +
                "            orient : 'horizontal',\n" +
                "               x : 'top',\n" +
                "               data:[##TITLE##0077]\n" +
                "           },\n" +
                "         title:{\n" +
                "                text:\"\"\n" +
                "            },\n" +
                "          xAxis: {\n" +
                "                data: [##TITLE##0044]\n" +
                "            },\n" +
                "          yAxis: {},\n" +
                "          series: [##TITLE##0033]\n" +
                "      };"

        /**
         * Line template with the same three slots as STACK_JS, filled by handleLineJs.
         */
        const val LINE_CHART_JS = "option={\n" +
                "    title: {\n" +
                "              x : 'center',        text: ''\n" +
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
                "       legend: {\n" +
                "               data:[##TITLE##0077]\n" +
                "       },\n" +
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
                "                data: [##TITLE##0044]\n" +
                "               }\n" +
                "           ],\n" +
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
                "          series: [##TITLE##0033]\n" +
                "};"
    }

    /**
     * Sent as request parameters through string templates, so a null value is sent as the text
     * "null" rather than left out.
     */
    var module: String? = ""
    var type: String? = ""
    var dimension: String? = ""
    var field: String? = ""
    var filterStr: String? = ""
    /**
     * Nothing in this class assigns it, so it keeps its initial null unless set elsewhere.
     */
    private var itemData: WeeklyAchievementEntity? = null
    /**
     * Written inside the map step of the matching loader and read in its _onNext. Both run for the
     * same emitted item, in that order, so the view receives the script built from that response.
     */
    protected var pieJs: String? = null
    protected var stackJs: String? = null
    protected var lines: String? = null

    /**
     * True only when itemData exists and its is_manager is exactly the string "1". A null
     * itemData, or any other value such as "0", gives false.
     */
    fun isManager(): Boolean {
        return itemData?.is_manager == "1"
    }

    open fun loadPieData() {
        // Every chart request sends the same parameter set; keyword is always empty and
        // show_empty_data is always "0".
        val params: MutableMap<String, Any> = hashMapOf()
        params["token"] = token
        params["keyword"] = ""
        params["module"] = "$module"
        params["type"] = "$type"
        params["dimension"] = "$dimension"
        params["field"] = "$field"
        params["filter"] = "$filterStr"
        params["show_empty_data"] = "0"

        // Unchecked for the caller: if baseView is not a CharsView, this throws ClassCastException
        // and no request is made.
        val view: CharsView = baseView as CharsView

        // When doPost yields null, the safe calls skip both the map and the subscribe, so the view
        // gets neither a success nor a failure callback.
        val observer = this?.doPost(
                CHARS_METHOD,
                JSONExtension.toJSONString(params)
        )?.map {m->
            val json = JSONExtension.toJSONString(m)
            Log.d("**************", json)
            val resModel = JSONExtension.parseObject(
                    json,
                    ChartPieModel::class.java
            )
            // Runs inside map, so an exception while building the script ends the stream with an
            // error instead of reaching _onNext.
            pieJs = handlePieJs(resModel)
            return@map resModel
        }

        observer?.subscribe(object : RxSubscriber<ChartPieModel>(){
            override fun _onNext(t: ChartPieModel) {
                // The response model itself is unused here; only the script built from it is
                // handed to the view, with an empty string if it is null.
                view.onWeekPieSuccess("", pieJs ?: "")
            }

            override fun _onError(msg: String) {
                view.onLoadFail(msg)
            }
        })
    }

    /**
     * Same request as loadPieData. The reply is read as a raw map of columns and rows and rendered
     * as bars.
     */
    open fun loadStackData() {
        val params: MutableMap<String, Any> = hashMapOf()
        params["token"] = token
        params["keyword"] = ""
        params["module"] = "$module"
        params["type"] = "$type"
        params["dimension"] = "$dimension"
        params["field"] = "$field"
        params["filter"] = "$filterStr"
        params["show_empty_data"] = "0"

        val view: CharsView = baseView as CharsView

        val observer = this?.doPost(
                CHARS_METHOD,
                JSONExtension.toJSONString(params)
        )?.map {m->
            val json = JSONExtension.toJSONString(m)
            Log.d("**************", json)
            // The cast needs parseMap to return a HashMap. Any other Map type throws inside map
            // and takes the error path.
            val resModel = JSONExtension.parseMap(
                    json
            ) as HashMap<String, Any>
            // handleStackJs removes the first entry of the response's columns list, so the parsed
            // map is changed before it is emitted.
            stackJs = handleStackJs(resModel)
            return@map resModel
        }

        observer?.subscribe(object : RxSubscriber<Any>(){
            override fun _onNext(t: Any) {
                // Falls back to an empty string if stackJs is null.
                view.onStackSuccess("", stackJs ?: "")
            }

            override fun _onError(msg: String) {
                view.onLoadFail(msg)
            }
        })
    }

    /**
     * Same request again, rendered as a line chart. The result goes to onYearPieSuccess, and lines
     * is passed as is, without a fallback.
     */
    open fun loadLineData() {
        val params: MutableMap<String, Any> = hashMapOf()
        params["token"] = token
        params["keyword"] = ""
        params["module"] = "$module"
        params["type"] = "$type"
        params["dimension"] = "$dimension"
        params["field"] = "$field"
        params["filter"] = "$filterStr"
        params["show_empty_data"] = "0"

        val view: CharsView = baseView as CharsView

        val observer = this?.doPost(
                CHARS_METHOD,
                JSONExtension.toJSONString(params)
        )?.map {m->
            val json = JSONExtension.toJSONString(m)
            Log.d("**************", json)
            val resModel = JSONExtension.parseMap(
                    json
            ) as HashMap<String, Any>

            lines = handleLineJs(resModel)
            return@map resModel
        }

        observer?.subscribe(object : RxSubscriber<Any>(){
            override fun _onNext(t: Any) {
                // lines may still be null here, because it is passed without the fallback used by
                // the other two loaders.
                view.onYearPieSuccess("", lines)
            }

            override fun _onError(msg: String) {
                view.onLoadFail(msg)
            }
        })
    }

    /**
     * Requests the chart field options for the current module. Only token and module are sent.
     */
    override fun loadFilterData() {
        val params: MutableMap<String, Any> = hashMapOf()
        params["token"] = token
        params["module"] = "$module"

        // The generic type is erased, so this cast checks only LoadItemView itself. A mismatch in
        // the item type appears later, in the view.
        val view: LoadItemView<ReportFieldListModel> = baseView as LoadItemView<ReportFieldListModel>

        val observer = this?.doPost(
                GET_CHART_FILTER,
                JSONExtension.toJSONString(params)
        )?.map {m->
            val json = JSONExtension.toJSONString(m)
            Log.d("**************", json)
            return@map JSONExtension.parseObject(
                    json,
                    ReportFieldListModel::class.java
            )
        }

        observer?.subscribe(object : RxSubscriber<ReportFieldListModel>(){
            override fun _onNext(t: ReportFieldListModel) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String) {
                view.loadFail(msg)
            }

        })
    }

    /**
     * Takes its module from the argument instead of the module field, so it can fetch filter
     * choices for a module other than the one being charted.
     */
    fun getSelectFilterData(filter_module: String) {
        val params: MutableMap<String, Any> = hashMapOf()
        params["token"] = token
        params["module"] = "$filter_module"

        val view: LoadListView<ReportFilterModel> = baseView as LoadListView<ReportFilterModel>

        // Observable.just in flatMap wraps one parsed list, so the effect equals a map. A parse
        // failure still ends in _onError.
        val observer = this?.doPost(
                GET_FILTER_LIST,
                JSONExtension.toJSONString(params)
        )?.flatMap { m ->
            return@flatMap Observable.just(
                    JSONExtension.parseArray(
                            JSONExtension.toJSONString(m),
                            ReportFilterModel::class.java
                    )
            )
        }

        observer?.subscribe(object : RxSubscriber<List<ReportFilterModel>>(){
            override fun _onNext(t: List<ReportFilterModel>) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String) {
                view.loadFail(msg)
            }
        })
    }

    /**
     * The caller's map is nested whole under the key "param", so it is serialized as an inner JSON
     * object of the request body.
     */
    open fun getNextReportList(itemMap: HashMap<String, Any?>) {
        val params: MutableMap<String, Any> = hashMapOf()
        params["token"] = token
        // Values in itemMap are nullable, though the outer map is declared non-null. The
        // serializer receives them as they are.
        params["param"] = itemMap

        val view: ReportNextListView = baseView as ReportNextListView

        val observer = this?.doPost(
                GET_DEPREPORT,
                JSONExtension.toJSONString(params)
        )?.map { m ->
            val json = JSONExtension.toJSONString(m)
            Log.d("**************", json)
            return@map JSONExtension.parseArray(
                    json
            ) as ArrayList<Any>
        }

        observer?.subscribe(object : RxSubscriber<ArrayList<Any>>(){
            override fun _onNext(t: ArrayList<Any>) {
                view.refreshNextReportComplete(t)
            }

            override fun _onError(msg: String) {
                view.refreshFail(msg)
            }
        })
    }

    /**
     * The plain report list sends only token, keyword, module and filter. type, dimension and
     * field are not used here.
     */
    open fun getReportDataList() {
        val params: MutableMap<String, Any> = hashMapOf()
        params["token"] = token
        params["keyword"] = ""
        params["module"] = "$module"
        params["filter"] = "$filterStr"

        val view: ReportListView = baseView as ReportListView

        val observer = this?.doPost(
                GET_REPORT,
                JSONExtension.toJSONString(params)
        )?.map {m->
            val json = JSONExtension.toJSONString(m)
            Log.d("**************", json)
            // The whole response is passed to the view as a map, with no model conversion.
            return@map JSONExtension.parseMap(
                    json
            )
        }

        observer?.subscribe(object: RxSubscriber<Map<String, Any>>(){
            override fun _onNext(t: Map<String, Any>) {
                view.refreshReportComplete(t)
            }

            override fun _onError(msg: String) {
               view.refreshFail(msg)
            }
        })
    }

    /**
     * Example: columns ["x","A","B"] and rows [{name:Jan,A:1,B:2},{name:Feb,A:3}] give legend
     * 'A','B', series {type:'line',data:[1, 3], name:'A'},{type:'line',data:[2, null], name:'B'}, and x
     * axis 'Jan','Feb'.
     */
    private fun handleLineJs(map: HashMap<String, Any>): String? {
        var pie = LINE_CHART_JS
        val datas = StringBuilder()
        val xList = StringBuilder()
        // Both lists come from the parsed response. A missing key gives null, and the cast then
        // throws inside the map step.
        val rows = map["rows"] as ArrayList<Any>
        val xRows = map["columns"] as ArrayList<Any>
        // Drops the first column, which labels the rows (their "name" values); the remaining
        // columns become one series each. An empty columns list makes removeFirst throw.
        xRows.removeFirst()
        val size = rows.count()
        val yGroups = xRows.count()
        if (yGroups > 0) {
            var i = 0
            while (i < yGroups) {
                val strArr = arrayListOf<String>()
                val groupKey = xRows[i] as String
                var j = 0

                if (size > 0) {
                    while (j < size) {
                        val z = rows[j] as HashMap<String, Any>
                        val zKeys = z.keys
                        // A row without this key adds null, so a line series keeps one value
                        // per x-axis label.
                        if (zKeys.contains(groupKey)) {
                            strArr.add(jsValue(z[groupKey]))
                        } else {
                            strArr.add("null")
                        }
                        j += 1
                    }
                }
                val groupName = jsLiteral(groupKey)
                // From the second group on, a comma goes before both the legend entry and the
                // series object, so neither list has a leading or trailing separator.
                if (i != 0) {
                    xList.append(",")
                    datas.append(",")
                    xList.append("'$groupName'")
                } else {
                    xList.append("'$groupName'")
                }

                // ArrayList.toString yields "[1, 3]", which is read as a JS array. Numbers and
                // numeric text are written bare, other values as escaped string literals.
                val yRowsStr = "{type:'line',data:$strArr, name:'$groupName'}"
                datas.append(yRowsStr)
                i += 1
            }
        }
        // X-axis labels come from each row's "name" in row order, matching the order of the values
        // in every series. A row without "name" gives the label 'null'.
        val xRowsList = StringBuilder()
        if (size > 0) {
            var i = 0
            while (i < size) {
                val xKeyStr = rows[i] as HashMap<String, Any>
                val xKey = jsLiteral(xKeyStr["name"])
                if (i != 0) {
                    xRowsList.append(",")
                    xRowsList.append("'$xKey'")
                } else {
                    xRowsList.append("'$xKey'")
                }
                i += 1
            }
        }
        // With no columns left or no rows, the slots receive empty text and the chart gets empty
        // arrays.
        val legendId = String(xList)
        pie = pie.replace(LEGEND_KEY, legendId)

        pie = pie.replace(SUB_TITLE_KEY, "")

        val valJs = String(datas)
        pie = pie.replace(CONTENT_Y_KEY, valJs)

        val xVal = String(xRowsList)
        pie = pie.replace(CONTENT_X_KEY, xVal)
        return pie
    }

    /**
     * Builds the bar option the same way handleLineJs builds the line option. Example: columns
     * ["x","A","B"] and rows [{name:Jan,A:1},{name:Feb,A:2,B:3}] give series A data [1, 2] and B
     * data [0, 3], with x-axis 'Jan','Feb'.
     */
    private fun handleStackJs(map: HashMap<String, Any>): String? {
        var pie = STACK_JS
        val datas = StringBuilder()
        val xList = StringBuilder()
        val rows = map["rows"] as ArrayList<Any>
        val xRows = map["columns"] as ArrayList<Any>
        // Also removes the label column from the parsed response list.
        xRows.removeFirst()
        val size = rows.count()
        val yGroups = xRows.count()
        if (yGroups > 0) {
            var i = 0
            while (i < yGroups) {
                val strArr = arrayListOf<String>()
                val groupKey = xRows[i] as String
                var j = 0

                if (size > 0) {
                    while (j < size) {
                        val z = rows[j] as HashMap<String, Any>
                        val zKeys = z.keys
                        if (zKeys.contains(groupKey)) {
                            strArr.add(jsValue(z[groupKey]))
                        } else {
                            // Unlike the line chart, a missing value becomes 0, so a bar is drawn
                            // at zero height instead of leaving a gap.
                            strArr.add("0")
                        }
                        j += 1
                    }
                }
                val groupName = jsLiteral(groupKey)
                if (i != 0) {
                    xList.append(",")
                    datas.append(",")
                    xList.append("'$groupName'")
                } else {
                    xList.append("'$groupName'")
                }

                // barGap '-100%' makes the bars of all series at one x position overlap, rather
                // than stand side by side.
                val yRowsStr = "{type:'bar',data:$strArr, name:'$groupName',barGap:'-100%'}"
                datas.append(yRowsStr)
                i += 1
            }
        }
        val xRowsList = StringBuilder()
        if (size > 0) {
            var i = 0
            while (i < size) {
                val xKeyStr = rows[i] as HashMap<String, Any>
                val xKey = jsLiteral(xKeyStr["name"])
                if (i != 0) {
                    xRowsList.append(",")
                    xRowsList.append("'$xKey'")
                } else {
                    xRowsList.append("'$xKey'")
                }
                i += 1
            }
        }
        val legendId = String(xList)
        pie = pie.replace(LEGEND_KEY, legendId)

        pie = pie.replace(SUB_TITLE_KEY, "")

        val valJs = String(datas)
        pie = pie.replace(CONTENT_Y_KEY, valJs)

        val xVal = String(xRowsList)
        pie = pie.replace(CONTENT_X_KEY, xVal)
        return pie
    }

    /**
     * Builds one pie slice and one legend entry per row. A null model or null rows skip the loop,
     * leaving the value and legend slots empty.
     */
    private fun handlePieJs(data: ChartPieModel?): String? {
        val valList: ArrayList<String> = arrayListOf()
        val valArr = StringBuilder()
        val lgArr = StringBuilder()
        // Example: rows [{name:A,count:5},{name:B,count:0}] give the data {value:5,
        // name:'A',...},{value:null, name:'B',...} and the legend 'A','B'.
        data?.rows?.forEach { item ->
            var x = item.count.toString()
            // a zero count is written as null
            if (x == "0") {
                x = "null"
            }
            valList.add(x)
            // A new random color for each slice on every load, so colors differ between loads of
            // the same data.
            val color = getRanDomColor()
            val itemName = jsLiteral(item.name)
            val pieItem = "{value:$x, name:'$itemName',itemStyle: { color: '$color' }}"
            // valArr is empty only before the first item, so this puts commas between items and in
            // front of none.
            if (valArr.isNotEmpty()) {
                valArr.append(",")
                lgArr.append(",")
            }
            valArr.append(pieItem)
            lgArr.append("'$itemName'")
        }

        // The title and subtitle are cleared. The filled slices and legend are then placed into
        // the template's bare array slots.
        var baseJs = PIE_BASE_JS
        baseJs = baseJs.replace(TITLE_KEY, "")

        baseJs = baseJs.replace(SUB_TITLE_KEY, "")

        val pieVal = String(valArr)

        baseJs = baseJs.replace(VALUE_KEY, pieVal)

        val pieLg = lgArr.toString()

        baseJs = baseJs.replace(LEGEND_KEY, pieLg)

        return baseJs
    }

    /**
     * Escapes text for use inside a quoted script string literal, with either quote kind. A null
     * input becomes the text "null".
     */
    private fun jsLiteral(value: Any?): String {
        val s = value.toString()
        val sb = StringBuilder(s.length)
        for (c in s) {
            when {
                c == '\\' -> sb.append("\\\\")
                c == '\'' -> sb.append("\\'")
                c == '"' -> sb.append("\\\"")
                c < ' ' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029' ->
                    sb.append("\\u").append(Integer.toHexString(c.toInt() or 0x10000).substring(1))
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    /**
     * Turns a cell into a script value for a series data array.
     */
    private fun jsValue(value: Any?): String {
        // null becomes null, and numbers or numeric text are written bare, e.g. "12.5" becomes
        // 12.5. Any other text is quoted and escaped, e.g. abc becomes 'abc'.
        if (value == null || value is Number || value.toString().toBigDecimalOrNull() != null) {
            return value.toString()
        }
        return "'${jsLiteral(value)}'"
    }

    /**
     * Builds "#" followed by six random hex digits, e.g. "#3a0f9c". The range 0..5 runs six times.
     */
    fun getRanDomColor(): String {
        var color = StringBuffer()
        color.append("#")
        for (i in 0..5) {
            val str: String = getRandomBeen()
            color = color.append(str)
        }
        return color.toString()
    }

    /**
     * Maps a random value from 0 to 15 to one lowercase hex digit: 10 through 15 become "a"
     * through "f", and 0 through 9 stay as their decimal digit.
     */
    fun getRandomBeen(): String {
        var been = ""
        val str1 = getRandom(16)
        when (str1) {
            10 -> been = "a"
            11 -> been = "b"
            12 -> been = "c"
            13 -> been = "d"
            14 -> been = "e"
            15 -> been = "f"
            else -> been = str1.toString()
        }
        return been
    }

    /**
     * Creates a new Random on every call.
     */
    fun getRandom(range: Int?): Int {
        val random = Random()
        // The !! throws NullPointerException on a null range. nextInt gives a value from 0 to
        // range-1 and throws for a range of zero or less.
        return random.nextInt(range!!)
    }

    /**
     * Returns a new empty map each time; nothing in this class adds filter parameters through it.
     */
    override fun getFilterParams(): HashMap<String, Any> {
        return HashMap<String, Any>()
    }

    /**
     * Returns an empty method name. loadFilterData here posts to GET_CHART_FILTER directly
     * instead.
     */
    override fun getFilterMethod(): String {
        return ""
    }
}
