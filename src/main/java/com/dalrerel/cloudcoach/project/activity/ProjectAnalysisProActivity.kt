/*
 * Shows one project analysis as a radar chart above a numbered list of tips, with a status view
 * for the loading, success and failure states. initView reads the project and analysis ids from
 * the intent extras, sets up the list and then calls loadData. Here loadData only switches the
 * status view to loading; subclasses override it to also ask projectAnalysisBaseDetailViewModel
 * for one kind of analysis. The result arrives through the ProjectAnalysisProView callbacks
 * onLoadSuccess and onLoadFail, which fill the chart and list or mark the status view as failed.
 */
package com.dalrerel.cloudcoach.project.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectAnalyseProEntity
import com.dalrerel.cloudcoach.project.view.ProjectAnalysisProView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectAnalysisBaseDetailViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.chartsview.ChartsData
import com.dalrerel.cloudcoach.widget.chartsview.ChartsView
import com.dalrerel.cloudcoach.widget.chartsview.RadarData
import com.dalrerel.cloudcoach.widget.chartsview.RadarIndicator

open class ProjectAnalysisProActivity :BaseActivity(), ProjectAnalysisProView{

    private val adapter by lazy {
        Adapter(this)
    }

    /**
     * Label of the chart's single data series. It is read only in onLoadSuccess, so subclasses
     * reassign it in initView, and the new label applies to any result that arrives after that
     * assignment.
     */
    var radarName = "分析图"

    protected val projectAnalysisBaseDetailViewModel by lazy {
        ProjectAnalysisBaseDetailViewModel(this)
    }

    var projectID:String? = null
    var analysisID:String? = null

    /**
     * Builds one radar indicator per drawing entry, all sharing the max taken from t.max. It also
     * builds one series holding the non-null entry values in their original order. For example,
     * drawing values 4, null and 7 with max 10 give three indicators with max 10.0 and series data
     * [4.0, 7.0]. The chart is drawn only when drawing is non-null, but the tips go to the adapter
     * in every case.
     */
    override fun onLoadSuccess(t: ProjectAnalyseProEntity?) {
        findViewById<StatusView>(R.id.statusView).onSuccess()

        val radarData = RadarData()
        radarData.radarIndicatorList = arrayListOf()
        radarData.chartsDataList = arrayListOf()
        val chartsData = ChartsData()
        chartsData.name = radarName
        chartsData.data = arrayListOf()
        if (t?.drawing != null) {
            val max = t?.max?.toFloat()
            t?.drawing?.forEach { params->
                val radarIndicator = RadarIndicator()
                radarIndicator.text = params.name
                radarIndicator.max = max!!
                radarData.radarIndicatorList.add(radarIndicator)
            }
            t?.drawing?.forEach {
                val value = it.value
                if (value != null){
                    chartsData.data!!.add(value.toFloat())
                }
            }
            radarData.chartsDataList.add(chartsData)
            findViewById<ChartsView>(R.id.chartView).drawRadar(radarData, "1")
        }

        adapter.setDataList(t?.tips)
    }

    override fun onLoadFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
    }


    override fun getLayoutId(): Int {
        return R.layout.ch_activity_project_analysis_pro
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<StatusView>(R.id.statusView).bindView(this)

        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.titleBar).text = ""

        // getData must run before loadData so that projectID and analysisID are already set when a
        // subclass passes them to the view model.
        getData()
        findViewById<RecyclerView>(R.id.listView).layoutManager = object : LinearLayoutManager(this) {
            // Turns off the list's own vertical scrolling.
            override fun canScrollVertically(): Boolean {
                return false
            }

        }

        findViewById<RecyclerView>(R.id.listView).adapter = adapter

        loadData()
    }

    open fun loadData() {
        findViewById<StatusView>(R.id.statusView).onLoad()
    }

    /**
     * A missing key yields an empty string, but when there are no extras at all both ids stay
     * null.
     */
    fun getData(){
        val bundle = intent.extras
        projectID = bundle?.getString(Constants.PROJECT_ID, "")
        analysisID = bundle?.getString(Constants.PROJECT_ANALYSIS_ID,"")
    }

    /**
     * Shows each tip string with a one-based number, so position 0 is labelled "1".
     */
    class Adapter(context: Context):BaseAdapter<String>(context){
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val curr = holder as ViewHolder
            val banner = dataList?.get(position)
            curr.analysisContent?.text = banner
            curr.analysisNumber?.text = (position + 1).toString()
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_project_analysis_pro_list_item
        }

        class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
            var analysisContent: TextView? = null
            var analysisNumber : TextView? = null
            init {
                analysisContent = itemView?.findViewById(R.id.analysisContent)
                analysisNumber = itemView?.findViewById(R.id.analysisNumber)
            }
        }
    }
}
