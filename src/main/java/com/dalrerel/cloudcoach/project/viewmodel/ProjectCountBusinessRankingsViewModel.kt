/*
 * Fetches business-ranking statistics, keeps the most recent parsed result, and turns it into a
 * chart option script for a horizontal stacked bar chart. loadData and changeTime post to the same
 * method, turn the response back into JSON text, and pass it to parseData, which both returns the
 * bean and stores it in the data field. The bean is then delivered to the view. refreshChart later
 * builds the script from that stored bean using the current countType, so it only has content
 * after a load has succeeded. replaceJs fills the placeholder tokens in RANKING_BASE_JS with
 * escaped category names, legend names and bar series.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.project.model.ProjectCountBusinessRankingsBean
import com.dalrerel.cloudcoach.project.view.ProjectParseChartView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

/**
 * 项目统计- 业务排名模型
 */
class ProjectCountBusinessRankingsViewModel(baseView: BaseView) : ProjectCountViewModel(baseView) {
    /**
     * The count types choose which field is used for sorting and for bar values. The three KEY
     * strings are marker tokens that replaceJs swaps out of the template.
     */
    companion object {
        const val COUNT_TYPE_NUM = 1
        const val COUNT_TYPE_AMOUNT = 2
        const val COUNT_TYPE_DOWN_PAYMENT = 3
        const val METHOD = "pp.projectStatistics.business_ranking"
        const val Y_KEY = "##TITLE##0066"
        const val LEGEND_KEY = "##TITLE##0077"
        const val VALUE_KEY = "##TITLE##0088"

        //统计图基础配置js
        const val RANKING_BASE_JS = "option = {\n" +
                "    tooltip : {\n" +
                "        trigger: 'axis',\n" +
                "        axisPointer : {             type : 'shadow'        }\n" +
                "    },\n" +
                "    legend: {\n" +
                "         bottom: 1,\n" +
                "        left: 'center',\n" +
                "        data: [$LEGEND_KEY]\n" +
                "    },\n" +
                "    grid: {\n" +
                "        left: '3%',\n" +
                "        right: '4%',\n" +
                "        bottom: '20%',\n" +
                "        top: '1%',\n" +
                "        containLabel: true\n" +
                "    },\n" +
                "    xAxis:  {\n" +
                "        axisLine:{show:false},\n" +
                "        axisTick:{show:false},\n" +
                "        splitLine:{show: false},//去除网格线\n" +
                "        type: 'value'\n" +
                "    },\n" +
                "    yAxis: {\n" +
                "        axisLine:{show:false},\n" +
                "        axisTick:{show:false},\n" +
                "        splitLine:{show: false},\n" +
                "        type: 'category',\n" +
                "        data: [$Y_KEY]\n" +
                "    },\n" +
                "    series: [$VALUE_KEY]\n" +
                "};"
    }

    /**
     * The last parsed response, or null until a request has completed. parseData writes it on a
     * background thread, and refreshChart reads it.
     */
    private var data:ProjectCountBusinessRankingsBean? = null

    /**
     * 统计类型
     */
    var countType:Int = COUNT_TYPE_NUM

    /**
     * Sends the time filter built by getTimeParams. The loading dialog shown here is dismissed in
     * both callbacks. baseView must implement RefreshItemView, or the cast throws before any
     * request is made.
     */
    override fun changeTime(key:String?, value:String?){
        val params = getTimeParams(key, value)
        LoadingDialog.getInstance(context).show()
        val refreshView = baseView as RefreshItemView<ProjectCountBusinessRankingsBean>
        doPostNoDialog(METHOD, JSONExtension. toJSONString(params))
            ?.map {
                // The response is serialised and then parsed into the bean, and parseData also
                // caches it for refreshChart.
                val dataJson = JSONExtension.toJSONString(it)
                parseData(dataJson)
            }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.newThread())
            ?.subscribe(object : RxSubscriber<ProjectCountBusinessRankingsBean?>() {
                override fun _onNext(t: ProjectCountBusinessRankingsBean?) {
                    LoadingDialog.getInstance().dismiss()
                    refreshView.refreshComplete(t)
                }

                override fun _onError(msg: String?) {
                    LoadingDialog.getInstance().dismiss()
                    refreshView.refreshFail(msg)
                }
            })
    }

    /**
     * Builds the chart script off the main thread and delivers it to the view. The countType
     * emitted by just() is ignored, because replaceJs reads the field directly. An empty list in
     * the stored bean arrives as an empty string in onParseSuccess.
     */
    fun  refreshChart(){
        val view = baseView as ProjectParseChartView
        Observable.just(countType).
            map {
                replaceJs(data)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : RxSubscriber<String>(){
                override fun _onNext(t: String?) {
                    view.onParseSuccess(t)
                }

                override fun _onError(msg: String?) {
                    view.onParseFail(msg)
                }

            })
    }

    /**
     * Initial load that sends only the token, with no time filter and no loading dialog. baseView
     * must implement LoadItemView.
     */
    override fun loadData(){
        val params = HashMap<String, Any>()
        params.put("token", token)
        val view = baseView as LoadItemView<ProjectCountBusinessRankingsBean>
        doPostNoDialog(METHOD, JSONExtension. toJSONString(params))
            ?.map {
                val dataJson = JSONExtension.toJSONString(it)
                parseData(dataJson)
            }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.newThread())
            ?.subscribe(object : RxSubscriber<ProjectCountBusinessRankingsBean?>(){
                override fun _onNext(t: ProjectCountBusinessRankingsBean?) {
                    view.loadComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }
            })
    }

   /**
    * Stores the result as a side effect so that later chart refreshes reuse it.
    */
   private fun parseData(json:String):ProjectCountBusinessRankingsBean?{
       val result = JSONExtension.parseObject(json, ProjectCountBusinessRankingsBean::class.java)
       data = result
       return result
   }

  /**
   * Returns "" for an empty graph_new. Otherwise it sorts the list in place, which also reorders
   * the cached bean, then fills the y-axis, legend and series placeholders in that order.
   */
  private fun replaceJs(data: ProjectCountBusinessRankingsBean?):String{
      if (data != null) {
          if(data.graph_new?.isEmpty() == true){
              return ""
          }
      }

      val colors = arrayOf("#4bc2e4","#edcf6f","#4c84e3")
      var sb  = StringBuilder()
      // Sorts in ascending order by the field for the current count type. For example, num values
      // 5, 2 and 9 give the order 2, 5, 9. This is the category order written to the y-axis.
      Collections.sort(data?.graph_new, Comparator<ProjectCountBusinessRankingsBean.GraphEntity> { entity2, entity3 ->
          when(countType){
              COUNT_TYPE_AMOUNT -> entity2.amount.compareTo(entity3.amount)
              COUNT_TYPE_DOWN_PAYMENT -> entity2.down_payment.compareTo(entity3.down_payment)
              else -> entity2.num.compareTo(entity3.num)
          }
      })
      data?.graph_new?.forEach {
          if(sb.isNotEmpty()){
              sb.append(",")
          }
          // A null name is written through the template as the text null.
          sb.append("'${escapeJs("${it.ranking_realname}")}'")
      }
      var result = sb.toString()
      result = RANKING_BASE_JS.replace(Y_KEY, result)
      sb = StringBuilder()
      // Legend entries come only from the first entity's list, so names that appear only in later
      // entities get series but no legend entry.
      data?.graph_new?.get(0)?.list?.forEach {
          if(sb.isNotEmpty()){
              sb.append(",")
          }
          sb.append("'${escapeJs("${it.name}")}'")
      }
      val legendData = sb.toString()
      result = result.replace(LEGEND_KEY, legendData)

      // Groups values by series name across all entities. For example, A has [x=1, y=2] and B has
      // [x=3, y=4], which gives x→[1,3] and y→[2,4]. Positions line up with the sorted categories
      // only when every entity lists every name. Otherwise later values shift toward earlier
      // categories.
      val collectionMap = HashMap<String?, ArrayList<Any?>>()
      data?.graph_new?.forEach { entity ->
          entity.list?.forEach {
              var values = collectionMap.get(it.name)
              if(values == null){
                  values = ArrayList()
                  collectionMap.put(it.name, values)
              }
              when(countType) {
                  COUNT_TYPE_NUM -> {
                      values.add(it.num)
                  }
                  COUNT_TYPE_AMOUNT -> {
                      values.add(it.amount)
                  }
                  else -> {
                      values.add(it.down_payment)
                  }
              }
          }
      }
      sb = StringBuilder()
      // colors are reused cyclically when there are more series than colors
      var colorIndex = 0
      // HashMap key order is not defined, so the order of the series and the colour each one gets
      // can differ from the legend order. Each key becomes one bar series.
      for(name in collectionMap.keys){
          val dataBuilder = StringBuilder()
          collectionMap.get(name)?.forEach {
              if(dataBuilder.isNotEmpty()){
                  dataBuilder.append(",")
              }
              // Values are appended through toString without quotes, so they are written as
              // JavaScript numbers.
              dataBuilder.append(it)
          }
          val data = dataBuilder.toString()

          // All series share one stack name, so bars for the same category are drawn end to end.
          val js = "{" +
                  "name: '${escapeJs("$name")}'," +
                  "type: 'bar'," +
                  "stack: '总量'," +
                  "color:'${colors.get(colorIndex)}'," +
                  "barMaxWidth:20," +
                  "label:{normal: {show: true,position: 'insideRight'}}," +
                  "data: [${data}]}"
          if(sb.isNotEmpty()){
              sb.append(",")
          }
          colorIndex++
          if(colorIndex >= colors.size){
              colorIndex = 0
          }
          sb.append(js)
      }
      val rankingData = sb.toString()
      result = result.replace(VALUE_KEY, rankingData)
      return result
  }

  private fun escapeJs(value: String): String {
      val out = StringBuilder(value.length)
      for (c in value) {
          when (c) {
              '\\' -> out.append("\\\\")
              '\'' -> out.append("\\'")
              '"' -> out.append("\\\"")
              '\n' -> out.append("\\n")
              '\r' -> out.append("\\r")
              else -> if (c < ' ' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                  out.append(String.format("\\u%04x", c - '\u0000'))
              } else {
                  out.append(c)
              }
          }
      }
      return out.toString()
  }
}
