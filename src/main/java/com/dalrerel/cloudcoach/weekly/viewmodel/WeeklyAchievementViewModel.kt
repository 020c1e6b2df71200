/*
 * Loads weekly performance figures for the weekly achievement screens: the overall review, a
 * per-department and per-member ranking list, and the scripts for a stacked line chart and a pie
 * chart. Each loader builds a parameter map with the token, posts it as JSON through
 * doPostNoDialog, maps the reply into an entity and hands it to the view, which must implement the
 * matching view interface. Shared state ties the calls together: startTime, skipKey and skipValue
 * must be set before refreshDeptCountData or loadStackData. loadData keeps its reply so that
 * isViewDeptData and isManager can answer later.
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
import com.dalrerel.cloudcoach.weekly.entity.WeeklyAchievementCharsDataEntity
import com.dalrerel.cloudcoach.weekly.entity.WeeklyAchievementDeptDataEntity
import com.dalrerel.cloudcoach.weekly.entity.WeeklyAchievementEntity
import com.dalrerel.cloudcoach.weekly.view.CharsView

/**
 * 周业绩
 * */
 open class WeeklyAchievementViewModel(baseView: BaseView) : CommFilterViewModel(baseView) {

    /**
     * Method names given to doPostNoDialog, the placeholder markers, and the two chart templates
     * the markers are replaced in.
     */
    companion object {
        const val METHOD = "pp.weekly.performance_review"
        const val CHARS_METHOD = "pp.weekly.performance_weekly_analysis_chart"
        const val LOAD_DEPT_DATA_METHOD = "pp.weekly.performance_weekly_single_skip"
        const val FILTER_METHOD = "pp.filtrate.filtrate_dep"

        /**
         * Each marker occurs once in a template and is replaced with generated text; inserted data
         * has '#' escaped by jsString, so a later replacement cannot match text that came from the
         * server.
         */
        const val TITLE_KEY = "##TITLE##0099"
        const val SUB_TITLE_KEY = "##TITLE##0055"
        const val X_KEY = "##TITLE##0066"
        const val LEGEND_KEY = "##TITLE##0077"
        const val VALUE_KEY = "##TITLE##0088"


        /**
         * JavaScript option object for a stacked line chart; the legend, x-axis and series markers
         * are filled by handleStackJs and the title marker is cleared.
         */
        const val STACK_BASE_JS = "option={\n    title: {\n              x : 'center',        text: '##TITLE##0099'\n    },\n    backgroundColor:'#ffffff',\n    tooltip: {\n        trigger: 'axis',\n        axisPointer: {\n            type: 'cross',\n            label: {\n                backgroundColor: '#6a7985'\n            }\n        }\n    },\n    legend: {x:'top',    orient : 'horizontal',data: [##TITLE##0077]},    grid: {\n        left: '15%',\n        right: '0%',\n        right: '10%',\n        bottom: '10%',\n        top: '50%',        align:'bottom',\n        lineStyle: {\n            color: '#fcfefe'\n        }\n    },\n    xAxis: [\n        {\n            axisLine: {\n                show: false\n            },\n            axisTick: {\n                show: false\n            },\n            splitLine: {\n                show: true,\n                lineStyle: {\n                    color: '#eef8fa'\n                }\n            },\n            boundaryGap: false,\n            data: [##TITLE##0066]}],\n    yAxis: [\n        {\n            axisLine: {\n                show: false\n            },\n            axisTick: {\n                show: false\n            },\n            splitLine: {\n                show: true,\n                lineStyle: {\n                    color: '#eef8fa'\n                }\n            },\n            \n        }\n    ],\n    series: [##TITLE##0088]\n};"
        /**
         * Pie chart option object; handlePieJs fills the legend and slice data and blanks the
         * title and series name.
         */
        const val PIE_BASE_JS = "option = {\n    title : {\n        text: '##TITLE##0099',\n        subtext: '',\n        x:'center'\n    },\n    tooltip : {\n        trigger: 'item',\n        formatter: \"{a} <br/>{b} : {c} ({d}%)\"\n    },\n    legend: {\n        orient : 'horizontal',\n        x : 'top',\n        data:[##TITLE##0077]\n    },\n    toolbox: {\n        show : false,\n        feature : {\n            mark : {show: true},\n            dataView : {show: true, readOnly: false},\n            magicType : {\n                show: true, \n                type: ['pie', 'funnel'],\n                option: {\n                    funnel: {\n                        x: '25%',\n                        width: '50%',\n                        funnelAlign: 'left',\n                        max: 1548\n                    }\n                }\n            },\n            restore : {show: true},\n            saveAsImage : {show: true}\n        }\n    },\n    calculable : true,\n    series : [\n        {\n            name:'##TITLE##0055',\n            type:'pie',\n            radius : '40%',\n            center: ['50%', '75%'],\n            data:[##TITLE##0088]\n        }\n    ]\n};"
        /**
         * 本周合同数
         */
        const val this_week_project_count = "this_week_project_count"
        /**
         * 本周完成业绩
         */
        const val this_week_project_down_payment = "this_week_project_down_payment"
        /**
         * 本周签约金额
         */
        const val this_week_project_amount = "this_week_project_amount"
        /**
         * 本年合同数
         */
        const val this_year_project_count = "this_year_project_count"
        /**
         * 本年完成业绩
         */
        const val this_year_project_down_payment = "this_year_project_down_payment"
        /**
         * 本年签约金额
         */
        const val this_year_project_amount = "this_year_project_amount"
        /**
         * 年度完成率
         */
        const val annual_completion_rate = "annual_completion_rate"
    }

    /**
     * 业绩统计类型 dep：部门 member ：个人
     */
    var filterType = ""

      /**
       * Id sent as inquire_dep_id when filterType is "dep", otherwise as inquire_member_id;
       * ignored while filterType is empty.
       */
      var filterId ="0"

    /**
     *
     * 上次查询的时间
     */
    var startTime: Long? = null

    /**
     * 点击的排序字段
     */
    var skipKey: String? = null

    /**
     *点击的查询维度
     */
    var skipValue: String? = null
    /**
     * 周业绩请求 完整数据
     */
    private var itemData: WeeklyAchievementEntity? = null

    /**
     * Set as a side effect inside loadStackData's map step and read in its _onNext; both stay null
     * until the first chart reply.
     */
    protected var stackJs: String? = null
    protected var pieJs: String? = null

    /**
     * Only startTime reaches the request, as whole seconds: 1534406400000 ms becomes "1534406400",
     * and null becomes "0".
     */
    fun loadData(startTime: Long?, endTime: Long) {
        var params = HashMap<String, Any?>().apply {
            put("token", getToken())
            put("query_time", "${(startTime ?: 0) / 1000}")
        }
        if (!TextUtils.isEmpty(filterType)){
            if (filterType=="dep") params["inquire_dep_id"]=filterId else params["inquire_member_id"]=filterId
        }

        // The view passed to the constructor must implement RefreshItemView, or this cast throws;
        // if doPostNoDialog returns null nothing is subscribed and the view gets no callback.
        var baseView = getBaseView() as RefreshItemView<WeeklyAchievementEntity>
        doPostNoDialog(METHOD, JSONExtension.toJSONString(params))
            ?.map {
                val jsString = JSONExtension.toJSONString(it)
                Log.d("************", jsString)
                // The reply is serialized and parsed again to turn the generic result into the
                // entity; it is cached in itemData before it reaches the view.
                return@map JSONExtension.parseObject(jsString, WeeklyAchievementEntity::class.java).also {
                    itemData = it
                }
            }
            ?.subscribe(object : RxSubscriber<WeeklyAchievementEntity>() {
                override fun _onNext(t: WeeklyAchievementEntity) {
                    baseView.refreshComplete(t)
                }

                override fun _onError(msg: String) {
                    baseView.refreshFail(msg)
                }

            })
    }

    /**
     * 刷新 部门 统计数据
     */
    fun refreshDeptCountData() {
        var params = HashMap<String, Any?>().apply {
            put("token", getToken())
            // skip_value and key_value fall back to empty strings when no item has been clicked
            // yet.
            put("skip_value", skipValue ?: "")//this_week_project_count
            put("skip_type", "dep")
            put("key_value", skipKey ?: "")//this_week_project_count
            put("query_time", "${(startTime ?: 0) / 1000}")//1534406400
            put("filtrate", getFilterString())
        }

        // The view must implement LoadItemView for this cast to succeed.
        var baseView = getBaseView() as LoadItemView<WeeklyAchievementDeptDataEntity>
        doPostNoDialog(LOAD_DEPT_DATA_METHOD, JSONExtension.toJSONString(params))
            ?.map {
                // Sorting runs in the map step, so the view receives the entity with sortList
                // already filled.
                return@map JSONExtension.parseObject(JSONExtension.toJSONString(it), WeeklyAchievementDeptDataEntity::class.java).apply {
                    sortData(skipValue, this)
                }
            }
            ?.subscribe(object : RxSubscriber<WeeklyAchievementDeptDataEntity>() {
                override fun _onNext(t: WeeklyAchievementDeptDataEntity) {
                    baseView.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    baseView.loadFail(msg)
                }

            })
    }


    /**
     * 排序数据
     * @param type 排序的类型
     * @param data 要排序的数据
     */
    private fun sortData(type: String?, data: WeeklyAchievementDeptDataEntity?) {
        // Only entries typed "dep" or "member" survive; any other type is dropped from sortList.
        var list = data?.list?.filter { it.type == "dep" }
        var groupList = data?.list?.filter { it.type == "member" }

        var result = arrayListOf<WeeklyAchievementDeptDataEntity.ListEntity>()
        // Each group is sorted on its own, descending by the field named by type; an unknown or
        // null type keeps server order. Example with this_week_project_count: dep A=3, dep B=5,
        // member C=9 gives B, A, C, so members always follow departments.
        when (type) {
            "this_week_project_count" -> {//本周合同数
                list = list?.sortedByDescending { it.this_week_project_count }
                groupList = groupList?.sortedByDescending { it.this_week_project_count }
            }
            "this_year_project_count" -> {//累计签约数
                list = list?.sortedByDescending { it.this_year_project_count }
                groupList = groupList?.sortedByDescending { it.this_year_project_count }
            }
            "this_week_project_down_payment" -> {//本周经营业绩
                list = list?.sortedByDescending { it.this_week_project_down_payment }
                groupList = groupList?.sortedByDescending { it.this_week_project_down_payment }
            }
            "this_year_project_down_payment" -> {//累计业绩
                list = list?.sortedByDescending { it.this_year_project_down_payment }
                groupList = groupList?.sortedByDescending { it.this_year_project_down_payment }
            }
            "this_week_project_amount" -> {//本周签约金额
                list = list?.sortedByDescending { it.this_week_project_amount }
                groupList = groupList?.sortedByDescending { it.this_week_project_amount }
            }
            "this_year_project_amount" -> {//累计签约金额
                list = list?.sortedByDescending { it.this_year_project_amount }
                groupList = groupList?.sortedByDescending { it.this_year_project_amount }
            }
        }
        list?.also {
            result.addAll(it)
        }
        groupList?.also {
            result.addAll(it)
        }
        // The merged list goes through setIds before it replaces sortList.
        setIds(result)
        data?.sortList = result
    }


    /**
     * 加载 堆叠图 数据
     * */
    open fun loadStackData() {
        // Same parameters as refreshDeptCountData, sent to the chart method instead.
        var params = HashMap<String, Any?>().apply {
            put("token", getToken())
            put("skip_value", skipValue ?: "")//this_week_project_count
            put("skip_type", "dep")
            put("key_value", skipKey ?: "")//this_week_project_count
            put("query_time", "${(startTime ?: 0) / 1000}")//1534406400
            put("filtrate",  getFilterString())
        }

        // The view must implement CharsView.
        var baseView = getBaseView() as CharsView
        doPostNoDialog(CHARS_METHOD, JSONExtension.toJSONString(params))?.map {
            val jsString = JSONExtension.toJSONString(it)
            Log.d("**", jsString)
            // Both scripts are built from one reply; only the stack script is emitted, and _onNext
            // reads the fields rather than its argument.
            return@map JSONExtension.parseObject(jsString, WeeklyAchievementCharsDataEntity::class.java).let {
                stackJs = handleStackJs(it)
                pieJs = handlePieJs(it)
                return@let stackJs
            }
        }
            ?.subscribe(object : RxSubscriber<String?>() {
                override fun _onNext(t: String?) {
                    // The title is chosen by skipKey; any other key gives an empty title.
                    val pieTitle = when (skipKey) {
                        "this_week_project_count" -> {
                            "各部门签约数"
                        }
                        "this_week_project_down_payment" -> {
                            "各部门业绩"
                        }
                        "this_week_project_amount" -> {
                            "各部门签约金额"
                        }

                        "this_year_project_count" -> {
                            "各部门签累计约数"
                        }
                        "this_year_project_down_payment" -> {
                            "各部门累计业绩"
                        }
                        "this_year_project_amount" -> {
                            "各部门累计签约金额"
                        }
                        "annual_completion_rate" -> {
                            "各部门年度完成率"
                        }

                        else -> {
                            ""
                        }
                    }

                    val pieSubTitle = when (skipKey) {
                        "this_week_project_count" -> {
                            "各部门签约数占比"
                        }
                        "this_week_project_down_payment" -> {
                            "各部门业绩占比"
                        }
                        "this_week_project_amount" -> {
                            "各部门签约金额占比"
                        }

                        "this_year_project_count" -> {
                            "各部门签累计约数占比"
                        }
                        "this_year_project_down_payment" -> {
                            "各部门累计业绩占比"
                        }
                        "this_year_project_amount" -> {
                            "各部门累计签约金额占比"
                        }
                        "annual_completion_rate" -> {
                            "各部门年度完成率占比"
                        }

                        else -> {
                            ""
                        }
                    }

                    // The title goes with the stack script and the subtitle with the pie script; a
                    // null script is sent as an empty string.
                    baseView.onStackSuccess(pieTitle, stackJs ?: "")
                    baseView.onWeekPieSuccess(pieSubTitle, pieJs ?: "")
                }

                override fun _onError(msg: String) {
                    baseView.onLoadFail(msg)
                }

            })
    }

    /**
     * 处理 堆叠图 js
     */
    private fun handleStackJs(item: WeeklyAchievementCharsDataEntity?): String {
        // Unused; series colors come from each entry's color_str.
        val colors = arrayOf("#4aceb7", "#4bc2b4", "#4ace54", "#4c84e3", "#edcf6f")

        var x = StringBuilder()
        // X-axis labels come only from the first entry's weekly points, so every series is drawn
        // against those weeks. Weeks 1 and 2 give '1','2'.
        if (!item?.list.isNullOrEmpty()) {
            var dataItem = item?.list?.get(0)
            dataItem?.analyze_line_chart?.forEach {
                if (x.isNotEmpty()) {
                    x.append(",")
                }
                x.append("'" + jsString(it.week_num) + "'")
            }
        }

        // The x marker is replaced first; the inserted labels cannot hold a marker because
        // jsString escapes '#'.
        var js = STACK_BASE_JS.replace(X_KEY, x.toString())

        var legend = StringBuilder()
        // One legend name per entry, in list order, matching the order of the series below.
        item?.list?.forEach {
            if (legend.isNotEmpty()) {
                legend.append(",")
            }
            legend.append("'" + jsString(it.name) + "'")
        }

        js = js.replace(LEGEND_KEY, legend.toString())

        var value = StringBuilder()
        item?.list?.forEach {

            var dataItem = StringBuilder()
            // Each weekly point adds the field chosen by skipKey: count for the two count keys and
            // the completion rate, down_payment or amount for the money keys. Any other key leaves
            // the array empty, giving "data: []".
            it.analyze_line_chart?.forEach {
                if (dataItem.isNotEmpty()) {
                    dataItem.append(",")
                }
                when (skipKey) {
                    "this_week_project_count", "this_year_project_count", "annual_completion_rate" -> {//本周合同数 //累计签约数//年度完成率
                        dataItem.append(it.count)
                    }
                    "this_week_project_down_payment", "this_year_project_down_payment" -> {//成交金额
                        dataItem.append(it.down_payment)
                    }
                    "this_week_project_amount", "this_year_project_amount" -> {//签约金额
                        dataItem.append(it.amount)
                    }
                }
            }

            // Every series shares the same stack value, so the filled areas stack on top of each
            // other.
            var item = "{" +
                    "name: '${jsString(it.name)}',\n" +
                    "   type: 'line',\n" +
                    "   stack: '总量',\n" +
                    "   areaStyle: {normal: {}},\n" +
                    "   color: '${it.color_str}',\n" +
                    "   symbol:'none',  //这句就是去掉点的  \n" +
                    "   smooth:true,  //这句就是让曲线变平滑的  \n" +
                    "    itemStyle: {normal: {lineStyle: {color: '${it.color_str}'}}},data: [$dataItem]}"

            if (value.isNotEmpty()) {
                value.append(",")
            }
            value.append(item)

        }
        // The title is left empty and the series list fills the last marker.
        js = js.replace(TITLE_KEY, "")
        js = js.replace(VALUE_KEY, value.toString())

        return js
    }

    /**
     * 处理 饼状图 js
     */
    private fun handlePieJs(item: WeeklyAchievementCharsDataEntity?): String {

        var lineValues = arrayListOf<String>()
        var lineValueStr = StringBuilder()
        var legend = StringBuilder()
        item?.list?.forEach {

            // The slice value uses the same keys as the titles; the completion rate uses the
            // yearly contract count. A null field becomes the text "null" through toString.
            var count = when (skipKey) {
                "this_week_project_count" -> {
                    it?.this_week_project_count
                }
                "this_week_project_down_payment" -> {
                    it?.this_week_project_down_payment
                }
                "this_week_project_amount" -> {
                    it?.this_week_project_amount
                }
                "this_year_project_count" -> {
                    it?.this_year_project_count
                }
                "this_year_project_down_payment" -> {
                    it?.this_year_project_down_payment
                }
                "this_year_project_amount" -> {
                    it?.this_year_project_amount
                }
                "annual_completion_rate" -> {//年度完成率 使用累计签约数
                    it?.this_year_project_count
                }
                else -> {
                    ""
                }
            }.toString()
            // A zero slice is written as null, so 0 and a missing value give the same slice.
            var itemValues = if (count == "0") "null" else count//值为0时改为null
            // Filled on each pass but never read.
            lineValues.add(itemValues)


            var lineValueItem = "{" +
                    "value:$itemValues, name:'" + jsString(it.name) + "'," +
                    "itemStyle: { color: '${it.color_str}' }" +
                    "}"
            // The first entry adds no separator to either builder, so slices and legend names stay
            // in step.
            if (lineValueStr.isNotEmpty()) {
                lineValueStr.append(",")
                legend.append(",")
            }
            lineValueStr.append(lineValueItem)
            legend.append("'" + jsString(it.name) + "'")
        }
        // The title and series name are blanked, and the slice list and legend fill their markers.
        var pieJs = PIE_BASE_JS.replace(TITLE_KEY, "")
                .replace(SUB_TITLE_KEY, "")
                .replace(VALUE_KEY, lineValueStr.toString())

        pieJs = pieJs.replace(LEGEND_KEY, legend.toString())
        return pieJs
    }

    /**
     * 转义为 JavaScript 字符串字面量内容
     */
    private fun jsString(value: Any?): String {
        // Null becomes the text "null". Each character is mapped for use inside a quoted
        // JavaScript string. For example, a'b becomes a\'b.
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
                '#' -> sb.append("\\u0023")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                else -> if (c < ' ') sb.append(String.format("\\u%04x", c.code)) else sb.append(c)
            }
        }
        return sb.toString()
    }

    //获取筛选的请求参数
    override fun getFilterParams(): HashMap<String, Any> {
        // The filter request carries the token and the clicked skipValue, or an empty string if
        // there is none.
        return HashMap<String, Any>().apply {
            put("token", getToken())
            put("data", skipValue?:"")
        }
    }

    //要查看的部门列表
    override fun getFilterMethod(): String {
        // Same value as FILTER_METHOD.
        return "pp.filtrate.filtrate_dep"
    }


         /**
         * 是否查看部门数据
         */
        fun isViewDeptData():Boolean{
            // Reads the last loadData reply; false before the first reply arrives.
            return itemData?.skip_type=="dep"
        }

        /**
         * 是否部门负责人
         */
        fun isManager():Boolean{
            // The server marks a manager with is_manager "1"; any other value, or no reply yet,
            // gives false.
            return itemData?.is_manager=="1"
        }

}
