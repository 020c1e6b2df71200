/*
 * Fetches a project's historical trend data with one POST and turns it into three chart-option
 * scripts, which are kept on the view model. loadData sends the request. praiseData parses the
 * reply into AnalysisCountDataEntity and builds supportJs, engagementJs and indexJs from the
 * entity's support, engagement and win lists. Each script is BASE_JS with its three placeholder
 * keys replaced by the quoted x-axis titles, the quoted series names and one line-series object
 * per list entry. All three fields are set inside map, before the subscriber calls
 * refreshComplete, so the view can read them from that callback.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.AnalysisCountDataEntity

class ProjectAnalysisCountViewModel(baseView: BaseView) : ViewModel(baseView) {
    companion object {
        const val METHOD = "pp.logicAnalyse.historical_trend_map"

        /**
         * handleCommJs replaces these keys as literal text in BASE_JS. Each key must stay distinct
         * from the others and must appear nowhere else in the template.
         */
        const val LEGEND_KEY = "##TITLE##0077"
        const val X_KEY = "##TITLE##0066"
        const val VALUE_KEY = "##TITLE##0088"
        /**
         * A JavaScript assignment to option. Each key sits inside square brackets, so its
         * replacement must be a comma-separated list of JS values, or empty.
         */
        const val BASE_JS = "option={\n" +
                "    title: {\n" +
                "        text: ''\n" +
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
                "    legend: {data: [${LEGEND_KEY}]}," +
                "    grid: {\n" +
                "        left: '3%',\n" +
                "        right: '0%',\n" +
                "        right: '3%',\n" +
                "        bottom: '3%',\n" +
                "        containLabel: true,\n" +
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
                "            data: [${X_KEY}]}],\n" +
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
                "    series: [${VALUE_KEY}]\n" +
                "};"

    }

    /**
     * These stay null until the first successful parse. If a later parse fails, they keep their
     * previous values, because the assignments come after parseObject.
     */
    var supportJs: String? = null
    var engagementJs: String? = null
    var indexJs: String? = null

    /**
     * project_id is sent only when id is non-null. The cast assumes the view implements
     * RefreshItemView. If doPostNoDialog returns null, nothing is subscribed and the view gets no
     * callback.
     */
    fun loadData(
        id: String?
    ) {
        val params = hashMapOf<String, Any?>()
        id?.run { params["project_id"] = this }
        params["token"] = token

        val view = baseView as RefreshItemView<AnalysisCountDataEntity>
        doPostNoDialog(METHOD, JSONExtension.toJSONString(params))
            ?.map {
                // The reply is untyped, so it is serialised back to a JSON string and parsed into
                // the entity. A parse exception here reaches _onError.
                praiseData(JSONExtension.toJSONString(it))
            }
            ?.subscribe(object : RxSubscriber<AnalysisCountDataEntity>() {
                override fun _onError(msg: String) {
                    view.refreshFail(msg)
                }

                override fun _onNext(t: AnalysisCountDataEntity) {
                    view.refreshComplete(t)
                }
            })
    }

    private fun praiseData(string: String): AnalysisCountDataEntity {
        val data = JSONExtension.parseObject(string, AnalysisCountDataEntity::class.java)

        // The three lists share the same title list for their x-axis, so each value list should
        // line up with data.title.
        supportJs = handleCommJs(data, data.support)
        engagementJs = handleCommJs(data, data.engagement)
        indexJs = handleCommJs(data, data.win)

        return data
    }

    private fun handleCommJs(
        data: AnalysisCountDataEntity?,
        value1: List<AnalysisCountDataEntity.ValueEntity>?
    ): String? {

        val colorArray = arrayOf(
            "#4aceb7",
            "#4bc2b4",
            "#4ace54",
            "#4c84e3",
            "#edcf6f",
        )
        // Titles are quoted and joined with commas. For example, ["Mon","Tue"] becomes
        // 'Mon','Tue'. A null title list leaves the x-axis data empty.
        val subTitleJsString = StringBuilder()
        data?.title?.forEach {
            if (subTitleJsString.isNotEmpty()) {
                subTitleJsString.append(",")
            }

            subTitleJsString.append(jsString(it))
        }

        val subTitle = subTitleJsString.toString()

        val tempJs = BASE_JS.replace(X_KEY, subTitle, false)

        val legendJsString = StringBuilder()
        // The legend uses the same quoted names as the series below, so each legend entry matches
        // its series.
        value1?.forEach {
            if (legendJsString.isNotEmpty()) {
                legendJsString.append(",")
            }
            legendJsString.append(jsString(it.name))
        }

        var tempJs1 = tempJs?.replace(LEGEND_KEY, legendJsString.toString(), false)

        val valueJsString = StringBuilder()

        // Each entry's type values are appended unquoted, so they must already be JS literals such
        // as numbers. For example, [3, 5] becomes data: [3,5].
        value1?.forEachIndexed { index, it ->
            val dataItem = StringBuilder()
            it.type?.forEach { item ->
                if (dataItem.isNotEmpty()) {
                    dataItem.append(",")
                }

                dataItem.append(item)
            }

            // Series colors repeat once all five are used
            val color = colorArray[index % colorArray.size]
            // Every series gets the same stack value, so the chart stacks all the areas on top of
            // each other.
            val itemJsString = "{name: ${jsString(it.name)},\n" +
                    "   type: 'line',\n" +
                    "   stack: '总量',\n" +
                    "   areaStyle: {normal: {}},\n" +
                    "   color: '${color}',\n" +
                    "   itemStyle: {normal: {lineStyle: {color: '${color}'}}},data: [${dataItem}]}"

            if (valueJsString.isNotEmpty()) {
                valueJsString.append(",")
            }

            valueJsString.append(itemJsString)
        }

        tempJs1 = tempJs1?.replace(VALUE_KEY, valueJsString.toString(), false)

        return tempJs1
    }

    private fun jsString(value: Any?): String {
        val text = value.toString()
        // The extra 2 leaves room for the opening and closing quote.
        val sb = StringBuilder(text.length + 2)
        sb.append('\'')
        for (c in text) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '<', '>', '&', '\u2028', '\u2029' -> sb.append(String.format("\\u%04x", c.code))
                else -> if (c < ' ') sb.append(String.format("\\u%04x", c.code)) else sb.append(c)
            }
        }
        sb.append('\'')
        return sb.toString()
    }
}
