/*
 * Fetches the report names the server lists for the current token and turns them into a
 * two-section report menu for the view. loadData posts the request and flattens every returned
 * item's name into dataMap. It then calls getData, which builds fixed income and funnel entries
 * and keeps only those whose module key appears in dataMap. The result reaches the view through
 * refreshComplete. getData depends on dataMap being filled first, so it is called only in the map
 * step after the one that fills it.
 */
package com.dalrerel.cloudcoach.report.viewModel

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.report.model.ReportDataModel
import com.dalrerel.cloudcoach.report.model.ReportListModel
import com.dalrerel.cloudcoach.report.model.ReportNewModel

/**
 * token, doPost and baseView used below come from ViewModel.
 */
open class ReportListViewModel(baseView: BaseView) : ViewModel(baseView) {

    companion object {
        const val METHOD = "pp.reportChart.report_list"
    }

    /**
     * Used as a set of report names from the last response; keys equal values, so only containsKey
     * matters.
     */
    private val dataMap = HashMap<String,String>()

    /**
     * The request body carries only the token.
     */
    open fun loadData() {
        val params = HashMap<String, Any>()
        params["token"] = token

        // The cast throws ClassCastException here unless the view is a RefreshItemView; the
        // ReportNewModel type argument is unchecked.
        val view =  baseView as RefreshItemView<ReportNewModel>
               // If doPost returns null, the safe calls skip the whole chain and the view gets
               // neither callback.
               doPost(
                  METHOD, JSONExtension.toJSONString(params)
              )?.map {
                 // The response is serialized back to JSON text so it can be parsed as a list of
                 // ReportDataModel.
                 val str = JSONExtension.toJSONString(it)
                   Log.d("**************",str)
                   val listData = JSONExtension.parseArray(str,ReportDataModel::class.java)
                   // Cleared before refilling so names from an earlier load cannot keep entries
                   // visible.
                   dataMap.clear()
                  for (ls in listData){
                      ls.list?.forEach{
                          // For example, items named income_express_dep and
                          // funnel_stage_statistics_report make those two keys present, so getData
                          // keeps the department total entry in the first section and the funnel
                          // total in the second.
                          dataMap[it.name?: ""] = it.name ?: ""
                      }

                  }
              }
            ?.map {

                  // Runs after dataMap is filled and replaces the response with the filtered menu.
                  return@map  getData()
            }
            ?.subscribe(object : RxSubscriber<ReportNewModel>() {
                  override fun _onNext(t: ReportNewModel) {
                      view.refreshComplete(t)
                  }

                  override fun _onError(msg: String) {
                      view.refreshFail(msg)
                  }
              })
    }

    /**
     * Entries follow loop order, so menu order is fixed whatever order the server returns names
     * in. An entry is kept only if its module key is in dataMap, so an empty dataMap yields two
     * empty lists.
     */
    private  fun getData() : ReportNewModel{

        val listModule  = ReportNewModel()
        // Each index from 0 to 6 sets one income entry, so the else branch is not reached.
        for(v in 0..6){
            val  list = ReportListModel()
            when (v) {
                0 -> {
                    list.icon = R.mipmap.add_srkb_bmzb
                    list.title = "部门总表"
                    list.subTitle = "以部门维度的收入总表"
                    list.module = "income_express_dep"
                }

                1 -> {
                    list.icon = R.mipmap.add_srkb_cpzb
                    list.title = "产品总表"
                    list.subTitle = "以产品维度的收入总表"
                    list.module = "income_express_product"
                }

                2 -> {
                    list.icon = R.mipmap.add_srkb_bmcpb
                    list.title = "部门产品表"
                    list.subTitle = "不同部门产品的收入统计"
                    list.module = "income_express_dep_product"
                }

                3 -> {
                    list.icon = R.mipmap.add_srkb_cphyb
                    list.title = "产品行业表"
                    list.subTitle = "不同产品行业的收入统计"
                    list.module = "income_express_product_trade"
                }

                4 -> {
                    list.icon = R.mipmap.add_srkb_cpbmb
                    list.title = "产品部门表"
                    list.subTitle = "按产品部门的收入统计"
                    list.module = "income_express_product_dep"
                }

                5-> {
                    list.icon = R.mipmap.add_srkb_bmhyb
                    list.title = "部门行业表"
                    list.subTitle = "按部门行业的收入统计"
                    list.module = "income_express_dep_trade"
                }

                6 -> {
                    list.icon = R.mipmap.add_srkb_bmhyb
                    list.title = "行业部门表"
                    list.subTitle = "按行业部门的收入统计"
                    list.module = "income_express_trade_dep"
                }

                else -> {}
            }
            // Each entry is filtered on its own, so a section can be partly filled, e.g. only
            // indexes 0 and 3 when the server lists just those two modules.
            if (dataMap.containsKey(list.module)){
                listModule.fristArray.add(list)
            }
        }

        // Index 0 is written last in the when but still runs first in the loop, so the funnel
        // total heads the second section when present.
        for (vs in 0..7){
            val  model = ReportListModel()
            when (vs) {


                1 -> {
                    model.icon = R.mipmap.add_xsld_jdcpb
                    model.title = "阶段产品表"
                    model.subTitle = "按漏斗阶段和产品的统计"
                    model.module = "funnel_stage_product_statistics_report"
                }
                2 -> {
                    model.icon = R.mipmap.add_xsld_jdbmb
                    model.title = "阶段部门表"
                    model.subTitle = "按漏斗阶段和部门的统计"
                    model.module = "funnel_stage_dep_statistics_report"
                }
                3 -> {
                    model.icon = R.mipmap.add_xsld_cpbmb
                    model.title = "产品部门表"
                    model.subTitle = "按产品和部门的漏斗统计"
                    model.module = "funnel_product_dep_statistics_report"
                }
                4 -> {
                    model.icon = R.mipmap.add_xsld_bmcpb
                    model.title = "部门产品表"
                    model.subTitle = "按部门和产品的漏斗统计"
                    model.module = "funnel_dep_product_statistics_report"
                }
                5 -> {
                    model.icon = R.mipmap.add_xsld_bmjdb
                    model.title = "部门阶段表"
                    model.subTitle = "按部门和漏斗阶段的统计"
                    model.module = "funnel_dep_stage_statistics_report"
                }
                6 -> {
                    model.icon = R.mipmap.add_xsld_khjbjdb
                    model.title = "客户级别阶段表"
                    model.subTitle = "客户级别在不同漏斗阶段"
                    model.module = "funnel_client_level_stage_statistics_report"
                }
                7 -> {
                    model.icon = R.mipmap.add_xsld_bmkhjbb
                    model.title = "部门客户级别表"
                    model.subTitle = "按产品和客户级别统计"
                    model.module = "funnel_dep_client_level_statistics_report"
                }

                0 -> {
                    model.icon = R.mipmap.add_srkb_zb
                    model.title = "漏斗总表"
                    model.subTitle = "根据漏斗统计成交额"
                    model.module = "funnel_stage_statistics_report"
                }
                else -> {}
            }
            // Same filter as the first loop, adding to secondArray instead.
            if (dataMap.containsKey(model.module)){
                listModule.secondArray.add(model)
            }
        }
         // Becomes the value of the second map step and is passed to refreshComplete.
         return listModule
    }
}
