/*
 * Requests a report's filter options and three chart datasets from the server, then turns each
 * chart response into a JavaScript `option = {...}` script and hands it to the view for rendering.
 * The caller sets `type` and `search` first, because each chart load posts them along with `token`
 * through `doPost`. The response is parsed into a map inside the Rx `map` step, and the matching
 * `handle*Js` builder fills the placeholder tokens of a constant template. The result is stored in
 * a field that the subscriber's `_onNext` then passes on. `showTimeList` reports to `view` as a
 * `LoadListView`, while the chart loads report to `baseView` cast to `ReportCharsView`.
 */
package com.dalrerel.cloudcoach.report.viewModel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.report.model.ReportTimeModel
import com.dalrerel.cloudcoach.weekly.view.ReportCharsView
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.Random

class ReportChartListViewModel(baseView: BaseView): CommFilterViewModel(baseView) {

    /**
     * Both values are sent as `toString()` results, so a null here reaches the server as the text
     * "null", not as an empty value.
     */
    var type: String? = "";
    var search: String? = "";

    fun showTimeList(){
        val params = HashMap<String, Any>();
        params["token"] = token;

        // Unchecked cast: `view` must implement `LoadListView<ReportTimeModel>` or this throws
        // before any request is made.
        val mView = view as LoadListView<ReportTimeModel>
        // The response body is serialized back to JSON and re-parsed as a typed list; if `doPost`
        // returns null, the safe calls skip the subscription and neither callback fires.
        doPost(GET_STATEMENT_FILTER, JSONExtension.toJSONString(params))?.map {
            JSONExtension.parseArray(JSONExtension.toJSONString(it), ReportTimeModel::class.java);
        }?.subscribe(object : RxSubscriber<List<ReportTimeModel>>(){
            override fun _onNext(t: List<ReportTimeModel>) {
                mView.loadComplete(t);
            }

            override fun _onError(msg: String) {
                mView.loadFail(msg);
            }

        })
    }

    /**
     * Each field holds the last script built by its own handler; it is written in the Rx `map`
     * step and read in `_onNext`, so every load overwrites only its own chart.
     */
    protected var totalBarJs: String? = null;
    protected var barJs: String? = null;
    protected var pieJs: String? = null;

    fun loadTotalBarData(){

        val params = HashMap<String, Any>();
        params["token"] = token;
        params["search"] = search.toString();
        params["type"] = type.toString();

        val mView = baseView as ReportCharsView;
        // Same request shape as the other two chart loads; only the method name and the handler
        // differ.
        doPost(GET_TOTAL_STATEMENT_PIECHART, JSONExtension.toJSONString(params))?.map {
            val content = JSONExtension.toJSONString(it);
            Log.d("**************",content)
            // The response must be a JSON object whose "amount" entry is itself an object; the
            // handler casts it without checks.
            val arr = JSONExtension.parseMap(content) as HashMap<String, Any>;
            totalBarJs = handleTotalBarJs(arr);
            arr;
        }?.subscribe(object : RxSubscriber<Any>(){
            override fun _onNext(t: Any) {
                // The first argument is always an empty title; a null script falls back to an
                // empty string.
                mView.onTotalBarSuccess("", totalBarJs?:"");
            }

            override fun _onError(msg: String) {
                mView.onLoadFail(msg);
            }

        })
    }
    fun loadBarData(){

        val params = HashMap<String, Any>();
        params["token"] = token;
        params["search"] = search.toString();
        params["type"] = type.toString();

        val mView = baseView as ReportCharsView;
        doPost(GET_STATEMENT_BARCHART, JSONExtension.toJSONString(params))?.map {
            val content = JSONExtension.toJSONString(it);
            Log.d("**************",content)
            val arr = JSONExtension.parseMap(content) as HashMap<String, Any>;
            barJs = handleBarJs(arr);
            arr;
        }?.subscribe(object : RxSubscriber<Any>(){
            override fun _onNext(t: Any) {
                mView.onBarSuccess("", barJs?:"");
            }

            override fun _onError(msg: String) {
                mView.onLoadFail(msg);
            }

        })
    }

    fun loadPieData(){

        val params = HashMap<String, Any>();
        params["token"] = token;
        params["search"] = search.toString();
        params["type"] = type.toString();

        val mView = baseView as ReportCharsView;
        doPost(GET_STATEMENT_PIECHART, JSONExtension.toJSONString(params))?.map {
            val content = JSONExtension.toJSONString(it);
            Log.d("**************",content)
            val arr = JSONExtension.parseMap(content) as HashMap<String, Any>;
            pieJs = handlePieJs(arr);
            arr;
        }?.subscribe(object : RxSubscriber<Any>(){
            override fun _onNext(t: Any) {
                mView.onPieSuccess("", pieJs?:"");
            }

            override fun _onError(msg: String) {
                mView.onLoadFail(msg);
            }

        })
    }

    /**
     * Builds a stacked bar chart. The first entry of `amount.columns` is removed (in place, on the
     * parsed list), and each remaining column becomes one series with one value per row. Example:
     * columns [c0,A,B] and rows [{name:'Mon',A:1.5},{name:'Tue',A:2,B:3}] give series A [1.50,
     * 2.00] and B [0, 3.00], legend 'A','B' and x labels 'Mon','Tue'.
     */
    private fun handleTotalBarJs(map: HashMap<String, Any>): String {
        var nameText = StringBuilder();
        var dataText = StringBuilder();
        var legendText = StringBuilder();

        val amountMap = map["amount"] as HashMap<String, Any>;
        val rows = amountMap["rows"] as ArrayList<HashMap<String, Any>>;
        val columns = amountMap["columns"] as ArrayList<String>;
        columns.removeFirst();

        val seriesLength = rows.size;
        val columnLength = columns.size;

        if(columnLength > 0){
            for (index in 0 until columnLength){
                val dataList = ArrayList<String>();
                // Rows lacking this column get "0" instead of being skipped, so every series keeps
                // exactly one value per x-axis label.
                val key = columns[index];
                if(seriesLength > 0){
                    for (i in 0 until seriesLength){
                        val item = rows[i];
                        val keys = item.keys;
                        if(keys.contains(key)){
                            dataList.add(DecimalFormat("########0.00", DecimalFormatSymbols(Locale.US)).format(item[key].toString().toDouble()));
                        }else{
                            dataList.add("0")
                        }
                    }
                }
                // A comma goes before every entry except the first, giving a bare comma-separated
                // list that the template wraps in brackets.
                if(index != 0){
                    legendText.append(",");
                    dataText.append(",");
                    legendText.append("'${jsString(key)}'")
                }else {
                    legendText.append("'${jsString(key)}'")
                }

                // `dataList` prints through `ArrayList.toString()` as "[1.50, 0]", which reads as
                // a JS array of numbers; `stack:'Add'` piles all series into one column per label.
                dataText.append("{type:'bar',stack:'Add',data:${dataList}, name:'${jsString(key)}',barGap:'-100%'}")
            }
        }

        if(seriesLength > 0){
            for (index in 0 until seriesLength){
                val item = rows[index];
                // X-axis labels come from each row's "name" entry, not from the removed first
                // column; a row without it shows as "null".
                val key = item["name"];
                if(index != 0){
                    nameText.append(",");
                    nameText.append("'${jsString(key)}'");
                }else{
                    nameText.append("'${jsString(key)}'");
                }
            }
        }

        val legendJs = legendText.toString();

        // `String.replace` substitutes every occurrence of each token; replacing `SUB_TITLE_KEY`
        // leaves this template unchanged because it has no such token.
        var content = TOTAL_BAR_JS.replace(LEGEND_KEY, legendJs)
            .replace(SUB_TITLE_KEY, "")
            .replace(CONTENT_Y_KEY, dataText.toString())

        content = content.replace(CONTENT_X_KEY, nameText.toString());
        return content
    }
    /**
     * Same steps as `handleTotalBarJs`, but the series carry no `stack` key, so with
     * `barGap:'-100%'` the bars of one label are drawn over each other instead of being summed.
     */
    private fun handleBarJs(map: HashMap<String, Any>): String {
        var nameText = StringBuilder();
        var dataText = StringBuilder();
        var legendText = StringBuilder();

        val amountMap = map["amount"] as HashMap<String, Any>;
        val rows = amountMap["rows"] as ArrayList<HashMap<String, Any>>;
        val columns = amountMap["columns"] as ArrayList<String>;
        columns.removeFirst();

        val seriesLength = rows.size;
        val columnLength = columns.size;

        if(columnLength > 0){
            for (index in 0 until columnLength){
                val dataList = ArrayList<String>();
                val key = columns[index];
                if(seriesLength > 0){
                    for (i in 0 until seriesLength){
                        val item = rows[i];
                        val keys = item.keys;
                        if(keys.contains(key)){
                            dataList.add(DecimalFormat("########0.00", DecimalFormatSymbols(Locale.US)).format(item[key].toString().toDouble()));
                        }else{
                            dataList.add("0")
                        }
                    }
                }
                if(index != 0){
                    legendText.append(",");
                    dataText.append(",");
                    legendText.append("'${jsString(key)}'")
                }else {
                    legendText.append("'${jsString(key)}'")
                }

                dataText.append("{type:'bar',data:${dataList}, name:'${jsString(key)}',barGap:'-100%'}")
            }
        }

        if(seriesLength > 0){
            for (index in 0 until seriesLength){
                val item = rows[index];
                val key = item["name"];
                if(index != 0){
                    nameText.append(",");
                    nameText.append("'${jsString(key)}'");
                }else{
                    nameText.append("'${jsString(key)}'");
                }
            }
        }

        val legendJs = legendText.toString();

        var content = BAR_JS.replace(LEGEND_KEY, legendJs)
            .replace(SUB_TITLE_KEY, "")
            .replace(CONTENT_Y_KEY, dataText.toString())

        content = content.replace(CONTENT_X_KEY, nameText.toString());
        return content
    }

    /**
     * Builds a pie chart in which each row is one slice: `columns[0]` names the row's label field
     * and `columns[1]` its value field, and here the columns are not trimmed. Example: columns
     * [kind,total] and row {kind:'Cash', total:12.5} yield {value:12.50, name:'Cash'}.
     */
    private fun handlePieJs(map: HashMap<String, Any>): String {
        var ids = ArrayList<String>();
        var pieData = StringBuilder()
        var pieLegend = StringBuilder()

        // "amount" itself must be present; only when it is an empty map does `rows` stay null and
        // `columns` default to empty, giving a pie with no data or legend.
        val amountMap = map["amount"] as HashMap<String, Any>;
        var rows: ArrayList<HashMap<String, Any>>? = null
        if(amountMap.size != 0){
            rows = amountMap["rows"] as ArrayList<HashMap<String, Any>>;
        }
        val columns = (amountMap["columns"] ?: ArrayList<String>()) as ArrayList<String>;

        if(rows != null && rows.size != 0){
            val seriesLength = rows.size;

            if(seriesLength > 0){
                for (index in 0 until seriesLength){
                    val item = rows[index];
                    // A row missing the label field shows "null"; fewer than two columns with
                    // non-empty rows throws an index error.
                    val name = item[columns[0]].toString()
                    val value = DecimalFormat("########0.00", DecimalFormatSymbols(Locale.US)).format(item[columns[1]].toString().toDouble())

                    ids.add(value)

                    val ranDomColor = getRanDomColor()
                    val piecUnit = "{value:${value}, name:'${jsString(name)}'}";

                    // `pieData` and `pieLegend` grow together, so the emptiness of one decides the
                    // separator for both.
                    if(pieData.isNotEmpty()){
                        pieData.append(",");
                        pieLegend.append(",");
                    }

                    pieData.append(piecUnit)
                    pieLegend.append("'${jsString(name)}'");

                }
            }
        }

        // Title and series name are blanked; only the slice data and legend are filled in.
        var content = PIE_JS.replace(TITLE_KEY, "")
            .replace(SUB_TITLE_KEY, "")
            .replace(VALUE_KEY, pieData.toString())
            .replace(LEGEND_KEY, pieLegend.toString())
        return content

    }

    private fun jsString(value: Any?): String {
        val text = value.toString()
        val sb = StringBuilder(text.length)
        for (c in text) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '<' -> sb.append("\\u003c")
                '>' -> sb.append("\\u003e")
                '&' -> sb.append("\\u0026")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }
    /**
     * 产生一个随机的 颜色
     */
    fun getRanDomColor(): String {
        // Produces "#" plus six lowercase hex digits, e.g. "#3fa09c".
        val buffer = StringBuffer()
        buffer.append("#")
        for (i in 0 until  6) {
            buffer.append(getRandomBeen())
        }
        return buffer.toString()
    }

    /**
     * 将0-15 内的随机数转成对应的十六进制字符
     */
    fun getRandomBeen(): String{
        // Values 10 to 15 map to a to f, and 0 to 9 use their own decimal digit.
        var been = ""
        var randomNum = getRandom(16)
        been = when(randomNum){
            10 -> {"a"}
            11 -> {"b"}
            12 -> {"c"}
            13 -> {"d"}
            14 -> {"e"}
            15 -> {"f"}
            else -> { randomNum.toString() ?: ""}
        }
        return been
    }

    /**
     * A fresh `Random` is created on each call; a null `range` throws at `!!`.
     */
    fun getRandom(range :Int?): Int {
        val random = Random()
        return random.nextInt(range!!)
    }

    /**
     * This screen gives the base filter logic no method name or parameters.
     */
    override fun getFilterMethod(): String {
        return ""
    }

    override fun getFilterParams(): HashMap<String, Any> {
        return HashMap();
    }

    /**
     * The first four constants are server method names passed to `doPost`; the others are
     * placeholder tokens and the templates that contain them.
     */
    companion object{
        const val GET_STATEMENT_FILTER = "pp.commlist.get_statement_filter";
        const val GET_STATEMENT_BARCHART = "pp.commlist.get_statement_barchart";
        const val GET_STATEMENT_PIECHART = "pp.commlist.get_statement_piechart";
        const val GET_TOTAL_STATEMENT_PIECHART = "pp.commlist.total_barchart";

        /**
         * Each token is a distinct fixed-length marker, and the handlers substitute it with
         * generated text; `TITLE_KEY` occurs only in `PIE_JS`.
         */
        const val TITLE_KEY = "##TITLE##0099"
        const val SUB_TITLE_KEY = "##TITLE##0055"
        const val LEGEND_KEY = "##TITLE##0077"
        const val VALUE_KEY = "##TITLE##0088"
        const val CONTENT_X_KEY = "##TITLE##0044"
        const val CONTENT_Y_KEY = "##TITLE##0033"
        /**
         * Pie template: `VALUE_KEY` receives the {value,name} slice list and `LEGEND_KEY` the
         * quoted names; slices take colours from the fixed six-colour list in order.
         */
        const val PIE_JS = "option = {\n" +
                "    title : {\n" +
                "        text: '${TITLE_KEY}',\n" +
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
                "        data:[${LEGEND_KEY}]\n" +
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
                "            name:'${SUB_TITLE_KEY}',\n" +
                "            type:'pie',\n" +
                "            radius : '60%',\n" +
                "            center: ['50%', '50%'],\n" +
                "            color: ['#38CBCB', '#975FE5', '#435188', '#FBD436', '#4ECB73', '#3CA1FF'], // 设置颜色\n" +
                "            data:[${VALUE_KEY}]\n" +
                "        }\n" +
                "    ]\n" +
                "};";
        /**
         * Bar template: `CONTENT_X_KEY` gets the quoted row names, `CONTENT_Y_KEY` the series
         * objects and `LEGEND_KEY` the series names. The tooltip formatter lists only non-zero
         * series, which hides the "0" fillers added for missing columns.
         */
        const val BAR_JS = "option = {\n" +
                "    color: ['#38CBCB', '#975FE5', '#435188', '#FBD436', '#4ECB73', '#3CA1FF'], // 设置颜色\n" +
                "  grid: {\n" +
                "    top: '25%',\n" +
                "    left: '3%',\n" +
                "    right: '4%',\n" +
                "    bottom: '3%',\n" +
                "    containLabel: true\n" +
                "  },\n" +
                "    tooltip: {\n" +
                "        trigger: 'axis',\n" +
                "        axisPointer: {\n" +
                "            type: 'shadow'\n" +
                "        },\n" +
                "        formatter: function(params) {\n" +
                "            var tooltipContent = params[0].name + '<br>'; // 数据点名字\n" +
                "            for (var i = 0; i < params.length; i++) {\n" +
                "                var value = params[i].value;\n" +
                "                if (value !== 0) {\n" +
                "                    tooltipContent += params[i].seriesName + ': ' + value + '<br>';\n" +
                "                }\n" +
                "            }\n" +
                "            return tooltipContent;\n" +
                "        }\n" +
                "    },\n" +
                "          legend: {\n" +
                "            orient : 'horizontal',\n" +
                "               x : 'top',\n" +
                "               data:[${LEGEND_KEY}]\n" +
                "           },\n" +
                "         title:{\n" +
                "                text:\"\"\n" +
                "            },\n" +
                "          xAxis: {\n" +
                "                data: [${CONTENT_X_KEY}]\n" +
                "            },\n" +
                "          yAxis: {},\n" +
                "          series: [${CONTENT_Y_KEY}]\n" +
                "      };" ;

        /**
         * Identical to `BAR_JS` except for a smaller top grid margin (20% instead of 25%).
         */
        const val TOTAL_BAR_JS = "option = {\n" +
                "    color: ['#38CBCB', '#975FE5', '#435188', '#FBD436', '#4ECB73', '#3CA1FF'], // 设置颜色\n" +
                "  grid: {\n" +
                "    top: '20%',\n" +
                "    left: '3%',\n" +
                "    right: '4%',\n" +
                "    bottom: '3%',\n" +
                "    containLabel: true\n" +
                "  },\n" +
                "    tooltip: {\n" +
                "        trigger: 'axis',\n" +
                "        axisPointer: {\n" +
                "            type: 'shadow'\n" +
                "        },\n" +
                "        formatter: function(params) {\n" +
                "            var tooltipContent = params[0].name + '<br>'; // 数据点名字\n" +
                "            for (var i = 0; i < params.length; i++) {\n" +
                "                var value = params[i].value;\n" +
                "                if (value !== 0) {\n" +
                "                    tooltipContent += params[i].seriesName + ': ' + value + '<br>';\n" +
                "                }\n" +
                "            }\n" +
                "            return tooltipContent;\n" +
                "        }\n" +
                "    },\n" +
                "          legend: {\n" +
                "            orient : 'horizontal',\n" +
                "               x : 'top',\n" +
                "               data:[${LEGEND_KEY}]\n" +
                "           },\n" +
                "         title:{\n" +
                "                text:\"\"\n" +
                "            },\n" +
                "          xAxis: {\n" +
                "                data: [${CONTENT_X_KEY}]\n" +
                "            },\n" +
                "          yAxis: {},\n" +
                "          series: [${CONTENT_Y_KEY}]\n" +
                "      };" ;
    }
}
