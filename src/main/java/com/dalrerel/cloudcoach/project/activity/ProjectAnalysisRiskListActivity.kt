/*
 * Lists the risk warnings of a project analysis and opens a detail screen for the warning that is
 * tapped. initView reads the analysis bean and the project detail bean from the intent extras and
 * sets the title. It then sets up a non-scrolling list with a gap below each item, wires the click
 * handler and calls loadData. loadData fills the adapter from the bean's nested risk_warning list,
 * so the rows come only from the passed bean.
 */
package com.dalrerel.cloudcoach.project.activity

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailWarningItem
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class ProjectAnalysisRiskListActivity : BaseActivity() {

    /**
     * Project detail taken from the extras. Its name replaces the default title, and it is
     * forwarded unchanged to the warning detail screen.
     */
    var detailData: ProjectDetailBean? = null

    private var projectAnalysisDetailBean:ProjectAnalysisDetailBean? = null

    private val adapter by lazy {
        Adapter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_project_analysis_risk_list
    }

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.titleBar).text = "风险预警"

        getData()

        // Keeps the default title when detailData is null or its name is null or empty.
        if (detailData != null && (detailData!!.name?.length ?: 0) > 0) {
            findViewById<NormalTextView>(R.id.titleBar).text = detailData?.name
        }


        findViewById<RecyclerView>(R.id.listView).layoutManager = object : LinearLayoutManager(this) {

            override fun canScrollVertically(): Boolean {
                return false
            }

        }

        findViewById<RecyclerView>(R.id.listView).adapter = adapter


        findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Gives every item a bottom gap equal to the x10 dimension, truncated to whole
                // pixels.
                outRect.set(0,0, 0,resources.getDimension(R.dimen.x10).toInt())
            }
        })

        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                val curr = adapter.dataList?.get(position)

                // Copies the analysis bean's project_id onto the tapped item itself before the
                // item is serialized, so the detail screen receives it with the item. The change
                // also stays in the adapter's list.
                curr?.project_id = projectAnalysisDetailBean?.project_id

                bundle.putSerializable(Constants.PROJECT_ANALYSIS, curr)
                bundle.putSerializable(Constants.PROJECT_DETAIL_BEAN, detailData)
                // Passes enter and exit animation ids of 0 to ActivityUtils.startActivity.
                ActivityUtils.startActivity(
                    bundle,
                    ProjectAnalyzeRiskPrewarningActivity::class.java,
                    0,
                    0
                )
            }
        })

        loadData()
    }

    /**
     * Leaves the adapter untouched when the bean or either risk_warning level is null. getData
     * must have run first, because this reads projectAnalysisDetailBean.
     */
    fun loadData(){
        if (projectAnalysisDetailBean?.risk_warning?.risk_warning != null){
            adapter.setDataList(projectAnalysisDetailBean?.risk_warning?.risk_warning!!)
        }
    }


    fun getData(){
        val bundle = intent.extras
        // A missing key or missing extras gives null rather than a cast failure, because the cast
        // target is nullable.
        projectAnalysisDetailBean = bundle?.getSerializable(Constants.PROJECT_ANALYSIS_DETAIL_BEAN) as ProjectAnalysisDetailBean?
        detailData = bundle?.getSerializable(Constants.PROJECT_DETAIL_BEAN) as ProjectDetailBean?
    }

    /**
     * Shows only each warning item's title.
     */
    class Adapter(context: Context):BaseAdapter<ProjectAnalysisDetailWarningItem>(context){
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val curr = holder as ViewHolder
            val banner = dataList?.get(position)
            curr.textCaption?.text = banner?.title
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_project_analysis_warning_item
        }

        class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
            var textCaption: TextView? = null
            init {
                textCaption = itemView?.findViewById(R.id.textCaption)
            }
        }
    }
}
