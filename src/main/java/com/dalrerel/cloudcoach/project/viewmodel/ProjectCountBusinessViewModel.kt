/*
 * Fetches project business statistics from the server and turns them into a JavaScript chart
 * option string for the view. changeTime and loadData post the same METHOD with different
 * parameters, parse the response into a ProjectCountBusinessBean, cache it in data and pass it to
 * the view. refreshChart later reads that cached bean, picks a subset using countAll and
 * projectType, and hands it to replaceJs. replaceJs fills BASE_JS's placeholders with legend
 * names, x labels and one coloured series per dep_id, using the metric chosen by countType.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectCountBusinessBean
import com.dalrerel.cloudcoach.project.view.ProjectParseChartView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class ProjectCountBusinessViewModel(baseView: BaseView) : ProjectCountViewModel(baseView) {

    companion object {

        const val METHOD = "pp.projectStatistics.business_statistics"
        /**
         * Placeholder tokens inside BASE_JS; each appears there once and is swapped out with a
         * case-sensitive String.replace in replaceJs.
         */
        const val X_KEY = "##TITLE##0066"
        const val LEGEND_KEY = "##TITLE##0077"
        const val VALUE_KEY = "##TITLE##0088"

        // Chart option template; the *_KEY placeholders are filled in by replaceJs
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
                "    legend: {data: [" + LEGEND_KEY + "]}," +
                "    grid: {\n" +
                "        left: '3%',\n" +
                "        right: '1%',\n" +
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
                "            data: [" + X_KEY + "]}],\n" +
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
                "    series: [" + VALUE_KEY + "]\n" +
                "};"


        /**
         * Metric selector read in replaceJs: 1 takes count, 2 takes amount, and any other value,
         * including 3, takes down_payment.
         */
        const val COUNT_TYPE_NUM = 1
        const val COUNT_TYPE_AMOUNT = 2
        const val COUNT_TYPE_DOWN_PAYMENT = 3

        /**
         * PROJECT_TYPE_NEW makes refreshChart use addition; any other value uses accumulation.
         */
        const val PROJECT_TYPE_NEW = 4
        const val PROJECT_TYPE_COUNT = 5
    }

    /**
     * These three fields are read only when refreshChart runs, so set them before calling it.
     */
    var countType = COUNT_TYPE_NUM
    var projectType = PROJECT_TYPE_NEW
    var countAll = true

    /**
     * Last parsed response, written by parseData on the request's worker thread; it stays null
     * until a response parses to a non-null bean.
     */
    private var data : ProjectCountBusinessBean? = null

    /**
     * baseView must implement RefreshItemView, or the cast throws before any request is sent.
     */
    override fun changeTime(key: String?, value: String?) {
        val params = getTimeParams(key,value)
        val view = baseView as RefreshItemView<ProjectCountBusinessBean>
        // If doPostNoDialog returns null, the safe calls skip everything and the view gets no
        // callback. Otherwise the response is serialised back to JSON and parsed into the bean,
        // which also replaces the cached data. The view is then called back on the main thread.
        doPostNoDialog(METHOD,JSONExtension.toJSONString(params))
                ?.map {
                    val json = JSONExtension.toJSONString(it)
                    return@map parseData(json)
                }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.newThread())
                ?.subscribe(object :RxSubscriber<ProjectCountBusinessBean?>(){
                    override fun _onNext(t: ProjectCountBusinessBean?) {
                        view.refreshComplete(t)
                    }

                    override fun _onError(msg: String) {
                        view.refreshFail(msg)
                    }
                })
    }

    /**
     * Initial load sends only the token, with no time parameters, and reports through LoadItemView
     * instead of RefreshItemView.
     */
    override fun loadData() {
        val params = HashMap<String,String?>()
        params["token"] = token
        val view = baseView as LoadItemView<ProjectCountBusinessBean>
        doPostNoDialog(METHOD,JSONExtension.toJSONString(params))
                ?.map {
                    val json = JSONExtension.toJSONString(it)
                    return@map parseData(json)
                }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.newThread())
                ?.subscribe(object :RxSubscriber<ProjectCountBusinessBean?>(){
                    override fun _onNext(t: ProjectCountBusinessBean?) {
                        view.loadComplete(t)
                    }

                    override fun _onError(msg: String) {
                        view.loadFail(msg)
                    }
                })
    }

    /**
     * Besides returning the bean, this overwrites data, which is what refreshChart later draws
     * from.
     */
    private fun parseData(json : String) : ProjectCountBusinessBean?{

        val result = JSONExtension.parseObject(json,ProjectCountBusinessBean::class.java)
        data = result
        return result
    }

    /**
     * Observable.just(1) is only a carrier that moves the string building onto a new thread. If no
     * load has succeeded yet, data is null and the view receives a template with empty arrays.
     */
    fun refreshChart(){
        val view = baseView as ProjectParseChartView
        Observable.just(1)
                .map {
                    // countAll true picks all_ongoing_pro, false picks only_ongoing_pro.
                    val dataEntity = if (countAll) data?.list?.all_ongoing_pro else data?.list?.only_ongoing_pro
                    val gridData = if (projectType == PROJECT_TYPE_NEW) dataEntity?.addition else dataEntity?.accumulation
                    return@map replaceJs(gridData)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : RxSubscriber<String>(){
                    override fun _onNext(t: String) {
                        view.onParseSuccess(t)
                    }

                    override fun _onError(msg: String?) {
                        view.onParseFail(msg)
                    }
                })

    }

    /**
     * A non-null empty list returns an empty string instead of a template. A null list still goes
     * through and produces the template with empty legend, axis and series.
     */
    private fun replaceJs(data: List<ProjectCountBusinessBean.DataEntity.OngoingProEntity.ItemEntity>?): String {
        if( data != null && data.isEmpty() ) return ""

        // Series colours, reused cyclically once more than five series exist.
        val color = arrayOf("#4aceb7","#5FCD47","#9347CD","#4c84e3","#edcf6f")

        val labelBuilder = StringBuilder()
        if( data != null ){
            for (item in data){
                if( labelBuilder.isNotEmpty() ){
                    labelBuilder.append(",")
                }
                // Legend entries keep the input order and are single-quoted, e.g. ['A','B'].
                labelBuilder.append("'${escapeJs(item.name)}'")
            }
        }
        var js = BASE_JS.replace(LEGEND_KEY,labelBuilder.toString(),false)

        val xBuilder = StringBuilder()
        // X-axis labels come from the first entity's list only; data is non-empty here because of
        // the early return. Series from other entities are assumed to line up with those labels.
        val item = data?.get(0)
        val list = item?.list
        if( list != null ){
            for (entry in list){
                if( xBuilder.isNotEmpty() ){
                    xBuilder.append(",")
                }
                xBuilder.append("'${escapeJs(entry.name)}'")
            }
        }
        js = js.replace(X_KEY,xBuilder.toString(),false)

        // Values are grouped by dep_id, with null mapped to "". Two entities sharing a dep_id
        // merge into one series; for example, three entries each give six values. The later
        // entity's name wins in str. Because this is a HashMap, series order follows hash
        // iteration, not input order.
        val itemList = HashMap<String?,ArrayList<Any?>>()
        val str = HashMap<String?,String>()
        if( data != null ){
            for (entity in data){
                val dep_id = entity.dep_id
                str[dep_id ?: ""] = entity.name ?: ""
                // An entity with a null list still records a name but adds no values, so it gets
                // no series.
                val arrayList = entity.list ?: continue
                for (entry in arrayList){
                    var values = itemList[dep_id ?: ""]
                    if( values == null ){
                        values = ArrayList()
                        itemList[dep_id ?: ""] = values
                    }
                    when (countType) {
                        COUNT_TYPE_NUM -> {
                            values.add(entry.count)
                        }
                        COUNT_TYPE_AMOUNT -> {
                            values.add(entry.amount)
                        }
                        else -> {
                            values.add(entry.down_payment)
                        }
                    }
                }
            }
        }

        val itemBuilder = StringBuilder()
        var indexColor = 0
        for (key in itemList.keys){
            val listTemp = StringBuilder()
            val temp = itemList[key]
            temp?.forEach {
                if( listTemp.isNotEmpty() ){
                    listTemp.append(",")
                }
                // Values are appended through toString, so a null count or amount becomes the
                // literal null in the array.
                listTemp.append(it)
            }

            val name = str[key]
            val list = listTemp.toString()
            val cor = color[indexColor]


            // Every series shares the same stack label, so the line areas are drawn stacked on one
            // another.
            val meBuilder = "{name: '${escapeJs(name)}',\n" +
                    "   type: 'line',\n" +
                    "   stack: '总量',\n" +
                    "   areaStyle: {normal: {}},\n" +
                    "   color: '${cor}',\n" +
                    "   itemStyle: {normal: {lineStyle: {color: '${cor}'}}}," +
                    "data: [$list]}"

            if( itemBuilder.isNotEmpty() ){
                itemBuilder.append(",")
            }
            // The colour index wraps after five series: six series get colours 0,1,2,3,4,0.
            indexColor++
            if( indexColor >= color.size ){
                indexColor = 0
            }
            itemBuilder.append(meBuilder)

        }

        js = js.replace(VALUE_KEY,itemBuilder.toString(),false)

        return js
    }

    private fun escapeJs(value: String?): String {
        val text = value ?: "null"
        val sb = StringBuilder(text.length + 16)
        for (c in text) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '<', '>', '&', '%', '\u2028', '\u2029' -> sb.append(String.format("\\u%04x", c.code))
                else -> if (c.code < 0x20) sb.append(String.format("\\u%04x", c.code)) else sb.append(c)
            }
        }
        return sb.toString()
    }
}
