/*
 * Draws the radar page from a ProjectIndexBean handed over by the parent fragment. The bean is
 * stored first and drawn only once the view exists, and initView replays it, so the order of the
 * two calls does not matter. The RadarData is built inside an Rx observable tied to this
 * fragment's lifecycle, and the subscriber draws it on the chart view.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.project.model.ProjectIndexBean
import com.dalrerel.cloudcoach.widget.chartsview.ChartsData
import com.dalrerel.cloudcoach.widget.chartsview.ChartsView
import com.dalrerel.cloudcoach.widget.chartsview.RadarData
import com.dalrerel.cloudcoach.widget.chartsview.RadarIndicator
import com.trello.rxlifecycle4.LifecycleProvider
import com.trello.rxlifecycle4.android.FragmentEvent
import io.reactivex.rxjava3.core.Observable

class ProjectAnalysisIndexRadarFragment : BaseFragment()  {
    override fun getLayoutId(): Int =R.layout.ch_project_analysis_index_radar_fragment
    override fun initView(view: View, savedInstanceState: Bundle?) {
      bindData()
    }

    /**
     * Keeps data that arrives before the view exists so initView can draw it later.
     */
    var detailData: ProjectIndexBean?=null
    fun bindData(detailData: ProjectIndexBean?) {
        this.detailData=detailData
        if(!isCreated) return
        bindData()
    }

    private fun bindData() {
        // Without data nothing is drawn and the chart stays as it is.
        detailData?:return
        // Builds one indicator per index entry plus the actual and win-value series
        RxHelper.handleObservable(Observable.just(detailData!!).flatMap { ent ->
            val result = RadarData()
            result.radarIndicatorList=ArrayList()
            result.chartsDataList=ArrayList()
            detailData?.indexinfo?.forEach {
                val item =  RadarIndicator()
                // Every axis shares the bean's one max value; a missing max gives 0.
                item.max = detailData?.max?.toFloat()?:0F
                item.text=  it.name
                result.radarIndicatorList.add(item)
            }
            val charsDataFir =ChartsData()
            charsDataFir.name="实际值"
            charsDataFir.data=ArrayList()
            // Both series follow the same indexinfo order as the axes, so three entries give three
            // axes and three points in each series.
            detailData?.indexinfo?.forEach { ite->
                charsDataFir.data?.add( ite.value.toFloat() )
            }
            val charsDataSec =ChartsData()
            charsDataSec.name="赢单值"
            charsDataSec.data=ArrayList()
            detailData?.indexinfo?.forEach { ite->
                charsDataSec.data?.add( ite.setval?.toFloat()?:0F )
            }
            
            result.chartsDataList.add(charsDataFir)
            result.chartsDataList.add(charsDataSec)
            Observable.just(result)
        }, this as LifecycleProvider<FragmentEvent>)
            ?.subscribe(object :RxSubscriber<RadarData>(){
                override fun _onNext(t: RadarData) {
                    // The chart gets the project_id, or an empty string if it is missing.
                    requireView().findViewById<ChartsView>(R.id.radarChairs).drawRadar(t,detailData?.project_id?:"")
                }

                // Errors are ignored, so the chart keeps its previous drawing.
                override fun _onError(e: String?) {
                    
                }

            })
    }

}
