/*
 * Shows the risk-warning section of a project analysis as a title, a "more" label and a
 * non-scrolling list of warning titles. The host passes a ProjectDetailBean through setDetailData
 * or bindDetailData, and a ProjectAnalysisDetailBean through bindData. bindData records the
 * project id, shows or hides the three views, and fills the nested Adapter. Tapping a row puts
 * that item, stamped with the recorded project id, and the stored detail bean into a Bundle and
 * opens ProjectAnalyzeRiskPrewarningActivity. bindData only has an effect after initView has set
 * the view fields; before that, every ?. call does nothing.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.activity.ProjectAnalyzeRiskPrewarningActivity
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailWarningItem
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.utils.Constants

class ProjectAnalysisWarningFragment : BaseFragment() {
    var titleText: TextView? = null
    var moreText: TextView? = null
    var listView: RecyclerView? = null

    private var detailData: ProjectDetailBean? = null
    /**
     * The adapter is built on first access and uses requireActivity(), so that access must happen
     * while the fragment is attached. initView is the first place that reads it.
     */
    private val adapter: Adapter by lazy {
        Adapter(requireActivity())
    }
    private var projectId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_project_analysis_warning_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Vertical scrolling is turned off, so the list never scrolls on its own.
        val layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        titleText = view?.findViewById(R.id.titleText)
        moreText = view?.findViewById(R.id.moreText)
        listView = view?.findViewById(R.id.warninglistView)
        listView?.layoutManager = layoutManager
        listView?.adapter = adapter
        listView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Each row gets a bottom gap of the x10 dimension. The float pixel value is cut
                // down to an int.
                outRect.set(0, 0, 0, requireActivity().resources.getDimension(R.dimen.x10).toInt())
            }
        })
        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                // The item is null when the adapter has no list yet. Its project_id is overwritten
                // with the id from the latest bindData, which is still null if bindData has not
                // run.
                val item = adapter.dataList?.get(position)
                item?.project_id = projectId
                bundle.putSerializable(Constants.PROJECT_ANALYSIS, item)
                // detailData stays null unless setDetailData or bindDetailData ran before the tap.
                bundle.putSerializable(Constants.PROJECT_DETAIL_BEAN, detailData)
                ActivityUtils.startActivity(
                    bundle,
                    ProjectAnalyzeRiskPrewarningActivity::class.java,
                    0,
                    0
                )
            }
        })
    }

    fun getDetailData(): ProjectDetailBean? {
        return detailData
    }

    fun setDetailData(detailData: ProjectDetailBean?) {
        this.detailData = detailData
    }

    /**
     * Makes the same assignment as setDetailData.
     */
    fun bindDetailData(detailData: ProjectDetailBean?) {
        this.detailData = detailData
    }

    fun bindData(detailDataBean: ProjectAnalysisDetailBean?) {
        projectId = detailDataBean?.project_id
        // Only a non-null, empty list hides the section. If the bean, risk_warning or the inner
        // list is null, the test gives null == true, which is false. The else branch then shows
        // all three views with a null title.
        if (detailDataBean?.risk_warning?.risk_warning?.isEmpty() == true) {
            titleText?.visibility = View.GONE
            moreText?.visibility = View.GONE
            listView?.visibility = View.GONE
        } else {
            if (titleText?.visibility == View.GONE) {
                titleText?.visibility = View.VISIBLE
            }
            if (listView?.visibility == View.GONE) {
                listView?.visibility = View.VISIBLE
            }
            if (moreText?.visibility == View.GONE) {
                moreText?.visibility = View.VISIBLE
            }
            titleText?.text = detailDataBean?.risk_warning?.title
            // When the list is null, the adapter keeps the rows it already had.
            detailDataBean?.risk_warning?.risk_warning?.let {
                adapter.setDataList(it)
            }
        }
    }

    class Adapter(context: Context) :
        BaseAdapter<ProjectAnalysisDetailWarningItem>(context) {
        override fun getLayoutId() = R.layout.ch_project_analysis_warning_item

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // This cast holds because getViewHolder always creates this ViewHolder type.
            val itemViewHolder = holder as ViewHolder
            val item = dataList?.get(position)
            itemViewHolder.textCaption?.text = item?.title
        }

        class ViewHolder(itemView: View?) : BaseViewHolder(
            itemView
        ) {
            /**
             * findViewById returns null if the item layout has no textCaption view, and then the
             * title is skipped.
             */
            var textCaption: TextView? = itemView?.findViewById(R.id.textCaption)
        }
    }

}
