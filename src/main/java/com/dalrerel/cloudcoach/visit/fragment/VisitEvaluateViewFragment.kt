/*
 * Shows a read-only evaluation of one visit under two tabs, effect and trust, using a radar chart,
 * a summary list and two round progress bars. initView builds the tabs, wires the tab listener and
 * calls startLoad, which shows the loading state and asks EvaluateViewModel to load data for
 * visitId. When refreshComplete runs, it marks success and renders tab 0. showIndex reads the view
 * model's radarData and requires its score fields to be non-null.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.view.TabView
import com.dalrerel.cloudcoach.visit.model.VisitRadarEntity
import com.dalrerel.cloudcoach.visit.viewmodel.EvaluateViewModel
import com.dalrerel.cloudcoach.visit.widget.EvaluateSummaryView
import com.dalrerel.cloudcoach.visit.widget.RoundProgressBar
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.chartsview.ChartsData
import com.dalrerel.cloudcoach.widget.chartsview.ChartsView
import com.dalrerel.cloudcoach.widget.chartsview.RadarData
import com.dalrerel.cloudcoach.widget.chartsview.RadarIndicator

class VisitEvaluateViewFragment : VisitEvaluateEditFragment() {
    /**
     * Created on first use and bound to this fragment.
     */
    private val evaluateViewModel: EvaluateViewModel by lazy { EvaluateViewModel(this) }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Tab order sets the positions: showIndex treats 0 as effect and any other position as
        // trust.
        this.view?.findViewById<TabView>(R.id.tab)?.add("效果评估")
        this.view?.findViewById<TabView>(R.id.tab)?.add("信任评估")
        this.view?.findViewById<TabView>(R.id.tab)?.refresh()
        this.view?.findViewById<TabView>(R.id.tab)?.select(0)
        this.view?.findViewById<ChartsView>(R.id.visitRadarChart)?.isFocusable = false
        this.view?.findViewById<TabView>(R.id.tab)
            ?.addSelectChangeListener(object : TabView.SelectChangeListener {
                override fun onSelectChange(position: Int) {
                    // Tab changes before the data arrives are ignored, because showIndex
                    // dereferences radarData fields with !!.
                    if (evaluateViewModel.radarData != null) showIndex(position)
                }

            })
        // This cap of 5 holds only until showIndex replaces each max with the score plus its other
        // number.
        this.view?.findViewById<RoundProgressBar>(R.id.trustValuate)?.setMax(5)
        this.view?.findViewById<RoundProgressBar>(R.id.effectValuate)?.setMax(5)
        startLoad()
    }

    override fun refreshComplete(t: String?) {
        // The !! throws if the fragment's view is already gone when this runs.
        view?.findViewById<StatusView>(R.id.statusView)!!.onSuccess()
        showIndex(0)
    }

    override fun startLoad() {
        view?.findViewById<StatusView>(R.id.statusView)!!.onLoad()
        evaluateViewModel.loadData(visitId)
    }

    override fun getLayoutId(): Int = R.layout.visit_evaluate_view_layout

    /**
     * Gives an empty list null, while a null list yields a radar with no indicators. Each entry
     * adds one indicator and one value to a single series, so entries (max 5, val 3) and (max 4,
     * val null) give values [3, 0].
     */
    private fun getRadarData(list: List<VisitRadarEntity.EffectEntity>?, mark: Int): RadarData? {
        if (list?.isEmpty() == true) return null
        val data = RadarData()
        val data1 = ChartsData()
        if (mark == 0) {
            data1.name = "效果评估"
        } else {
            data1.name = "信任评估"
        }
        data1.data = ArrayList()

        list?.forEach {
            val indicator = RadarIndicator()
            indicator.text = it.text
            indicator.max = it.max.toFloat()
            data.radarIndicatorList.add(indicator)
            data1.data.add(it.`val`?.toFloat() ?: 0f)
        }
        data.chartsDataList.add(data1)
        return data
    }

    private fun showIndex(position: Int) {
        if (position == 0) {
            view?.findViewById<EvaluateSummaryView>(R.id.evaluateSummaryView)!!.setDataList(evaluateViewModel.radarData?.effect)
            // The draw is posted, so it runs later from the view's message queue instead of inside
            // this call.
            view?.findViewById<ChartsView>(R.id.visitRadarChart)!!.post() {
                view?.findViewById<ChartsView>(R.id.visitRadarChart)!!
                    .drawRadar(getRadarData(evaluateViewModel.radarData?.effect,0), "VisitEvaluateViewFragment")
            }
        } else {
            view?.findViewById<EvaluateSummaryView>(R.id.evaluateSummaryView)!!.setDataList(evaluateViewModel.radarData?.trust)
            view?.findViewById<ChartsView>(R.id.visitRadarChart)!!.post() {
                view?.findViewById<ChartsView>(R.id.visitRadarChart)!!.drawRadar(
                    getRadarData(evaluateViewModel.radarData?.trust,1), "VisitEvaluateViewFragment")
            }
        }
        // The ring's max is the score plus the other number, so effectnum 3 and effect_othernum 2
        // give max 5, progress 3 and caption "3分". A null in either field throws.
        val effectMax = evaluateViewModel.radarData?.effectnum!! + evaluateViewModel.radarData?.effect_othernum!!
        view?.findViewById<RoundProgressBar>(R.id.effectValuate)?.max = effectMax
        view?.findViewById<RoundProgressBar>(R.id.effectValuate)?.progress = evaluateViewModel.radarData?.effectnum!!
        view?.findViewById<RoundProgressBar>(R.id.effectValuate)!!.setCaption("${evaluateViewModel.radarData?.effectnum}分")
        // The trust ring follows the same rule, using trustnum and trust_othernum.
        val trustMax = evaluateViewModel.radarData?.trustnum!! + evaluateViewModel.radarData?.trust_othernum!!
        view?.findViewById<RoundProgressBar>(R.id.trustValuate)?.max = trustMax
        view?.findViewById<RoundProgressBar>(R.id.trustValuate)
            ?.progress = evaluateViewModel.radarData?.trustnum!!
        view?.findViewById<RoundProgressBar>(R.id.trustValuate)!!.setCaption("${evaluateViewModel.radarData?.trustnum}分")
    }
}
