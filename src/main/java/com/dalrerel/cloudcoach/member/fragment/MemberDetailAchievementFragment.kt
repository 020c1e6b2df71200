/*
 * Shows a member's achievements as a non-scrolling list of results and a line chart of monthly
 * completion rates. Data may arrive through bindData before or after the view exists. initView
 * sets up the list and calls initData if a bean was already stored, and bindData calls initData
 * itself once the fragment is created. initData fills the adapter, then, posted to the chart view,
 * joins month labels and rates into comma-separated strings. It substitutes them into the
 * placeholders of TEMPLATE_JSON and passes the resulting option text to ChartsView.drawComm, or
 * shows the chart's empty view when there are no monthly entries.
 */
package com.dalrerel.cloudcoach.member.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.member.adapter.TimeLineAdapter
import com.dalrerel.cloudcoach.member.model.MemberDetailBean
import com.dalrerel.cloudcoach.widget.chartsview.ChartsView

class MemberDetailAchievementFragment : BaseFragment() {

    /**
     * Null until bindData runs; initData reads it on every call, so a later bindData replaces what
     * both the list and the chart show.
     */
    private var detailBean: MemberDetailBean? = null

    /**
     * Before the view is created this only stores the bean; initView then fills the list and
     * chart from it.
     */
    fun bindData(detailBean: MemberDetailBean?) {
        this.detailBean = detailBean
        if (!this.isCreated) {
            return
        }
        initData()
    }

    /**
     * Built on first access, which needs the fragment attached to an activity; initView installs
     * it on the list and initData feeds it, so both work on the same instance.
     */
    private val timeAdapter by lazy {
        TimeLineAdapter(requireActivity())
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // canScrollVertically returns false, so the RecyclerView does not scroll vertically on its
        // own.
        val manager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        requireView().findViewById<RecyclerView>(R.id.timeView).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.timeView).adapter = timeAdapter
        // Covers the case where bindData ran before the view existed and so only stored the bean.
        if (detailBean != null) {
            initData()
        }
    }

    /**
     * Uses requireView, so it must only run once the view exists, which is what the isCreated
     * check in bindData and the call from initView ensure.
     */
    private fun initData() {
        timeAdapter.setDataList(detailBean?.results_list)
        val chartView = requireView().findViewById<ChartsView>(R.id.chartView)
        // The chart body runs later via post and reads detailBean at that time, not at the time it
        // was posted.
        chartView.post {
            // Month labels and completion rates, filled into the chart option template
            val xAxis = StringBuilder()
            val yAxis = StringBuilder()
            // A null bean, a null results_map and an empty one all take the else branch and show
            // the empty view.
            if (detailBean?.results_map?.isNotEmpty() == true) {
                detailBean?.results_map?.forEach { item: MemberDetailBean.ResultsMapEntity ->
                    if (xAxis.isNotEmpty()) {
                        xAxis.append(",")
                        yAxis.append(",")
                    }
                    // Each label is wrapped in single quotes so it becomes a string literal inside
                    // the template's data array.
                    xAxis.append("'" + item.month + "月'")

                    val rate = item.completion_rate

                    yAxis.append(rate)
                }

                val mTitle_data = xAxis.toString()
                var cmd = TEMPLATE_JSON
                // With ignoreCase false, replace swaps every exact occurrence of the placeholder;
                // TITLE_KEY appears once, between the brackets of the x-axis data array, so the
                // labels become that array.
                cmd = cmd.replace(TITLE_KEY, mTitle_data, false)
                val mValue_data = yAxis.toString()

                // DATA_KEY sits between the brackets of the series data array, so the joined rates
                // become the plotted values in the same order as the labels.
                cmd = cmd.replace(DATA_KEY, mValue_data, false)
                chartView.drawComm(cmd, "MemberDetailAchievementFragment")
            } else {
                chartView.showEmptyView()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.ch_member_detail_achievement_fragment

    companion object {
        /**
         * Shared suffix for both placeholders, so the substituted keys are distinct from the
         * ordinary option text around them.
         */
        const val COMM_KEY = "*#*#*#"
        const val TITLE_KEY = "TITLE$COMM_KEY"
        const val DATA_KEY = "DATA$COMM_KEY"
        /**
         * The option text assigns an object to option. Its y-axis labels get a '%' suffix via the
         * formatter, which matches the completion rates as plotted numbers.
         */
        const val TEMPLATE_JSON =
            ("option={\n" +
                    "    backgroundColor: '#FFFFFF',\n" +
                    "    grid:{top:'10',bottom:'25',right:'10',left:'40',width:'auto',height:'auto'}," +
                    "    xAxis: {" +
                    "dataZoom:{\n" +
                    "          show:false  \n" +
                    "        }," +
                    "        type: 'category',\n" +
                    "        boundaryGap: false,\n" +
                    "        data: [" + TITLE_KEY + "],\n" +
                    "        splitLine: {\n" +
                    "            show: true,\n" +
                    "            type: 'solid',\n" +
                    "            lineStyle: {\n" +
                    "                type: 'dotted'\n" +
                    "            }\n" +
                    "        },\n" +
                    "        axisLine: {\n" +
                    "            lineStyle: {\n" +
                    "                color: '#F5F5F5',\n" +
                    "                width: 1,\n" +
                    "                \n" +
                    "            }\n" +
                    "        },\n" +
                    "        axisLabel: {\n" +
                    "            show: true,\n" +
                    "            interval: 'auto',\n" +
                    "            color: '#000000',\n" +
                    "            \n" +
                    "        },\n" +
                    "        \n" +
                    "    },\n" +
                    "    yAxis: {" +
                    "dataZoom:{\n" +
                    "          show:false  \n" +
                    "        }," +
                    "        axisLabel: {\n" +
                    "            show: true,\n" +
                    "            interval: 'auto',\n" +
                    "            formatter: '{value}%',\n" +
                    "            color: '#000000',\n" +
                    "            \n" +
                    "        },\n" +
                    "        splitLine: {\n" +
                    "            show: true,\n" +
                    "            type: 'dotted',\n" +
                    "            lineStyle: {\n" +
                    "                type: 'dotted'\n" +
                    "            }\n" +
                    "        },\n" +
                    "        axisLine: {\n" +
                    "            lineStyle: {\n" +
                    "                color: '#FFFFFF',\n" +
                    "                width: 1,\n" +
                    "                \n" +
                    "            }\n" +
                    "        }\n" +
                    "    },\n" +
                    "    series: [\n" +
                    "        {\n" +
                    "            symbol: 'circle',\n" +
                    "            symbolSize: '10',\n" +
                    "            data: [\n" + DATA_KEY + "],\n" +
                    "            type: 'line',\n" +
                    "            smooth: false,\n" +
                    "            areaStyle: {\n" +
                    "                normal: {\n" +
                    "                    color: '#d6f5eb',\n" +
                    "                    \n" +
                    "                }\n" +
                    "            },\n" +
                    "            itemStyle: {\n" +
                    "                color: \"#33cc99\",\n" +
                    "                \n" +
                    "            }\n" +
                    "        }\n" +
                    "    ]\n" +
                    "};")
    }

}
