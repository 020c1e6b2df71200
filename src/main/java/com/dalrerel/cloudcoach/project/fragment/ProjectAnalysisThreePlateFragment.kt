/*
 * Shows a titled, non-scrolling list of items from the analysis bean's three_broad_axe section.
 * Tapping an item opens ProjectAnalyzeThreeAxeActivity and passes it a Bundle holding that item
 * plus the project's details. bindDetailData stores the project bean that initView uses for the
 * first title and that click handling reads later. bindData then replaces the title and fills the
 * adapter. The project bean should therefore be bound before initView runs, and the analysis data
 * afterwards.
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
import com.dalrerel.cloudcoach.project.activity.ProjectAnalyzeThreeAxeActivity
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailThreeBroadAxeItem
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.utils.Constants

class ProjectAnalysisThreePlateFragment : BaseFragment() {

    var threePlateTitle: TextView? = null
    var listView: RecyclerView? = null
    /**
     * The adapter is created on first access with requireActivity(), so the first access must
     * happen while the fragment is attached. initView is the first place that touches it.
     */
    private val adapter: Adapter by lazy { Adapter(requireActivity()) }
    var detailData: ProjectDetailBean? = null

    override fun getLayoutId() = R.layout.ch_project_analysis_three_plate_fragment

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        threePlateTitle = view?.findViewById(R.id.threePlateTitle)
        listView = view?.findViewById(R.id.listView)

        // The list does not scroll on its own; the enclosing page scrolls instead
        val layoutManager: LinearLayoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        // This is a provisional title. bindData overwrites it with the section title whenever the
        // list is not empty.
        threePlateTitle?.text = detailData?.name
        listView?.layoutManager = layoutManager
        listView?.adapter = adapter
        listView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val bottom = (requireActivity().resources.getDimension(R.dimen.x10)).toInt()
                // The indexed assignment calls Rect.set(left, top, right, bottom). Each item
                // therefore gets only a bottom gap of the x10 dimension.
                outRect[0, 0, 0] = bottom
            }
        })

        adapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                // get(position) throws if position is outside the current data list.
                val selectW: ProjectAnalysisDetailThreeBroadAxeItem? =
                    adapter.dataList?.get(position)
                // This writes the project id onto the adapter's own item object, so the item stays
                // changed after the click.
                selectW?.project_id = detailData?.id
                // The activity receives the tapped item, its position, the project id, name and
                // logic id as separate extras, and the whole project bean as well.
                bundle.putSerializable(
                    Constants.PROJECT_ANALYSIS,
                    selectW
                )
                bundle.putInt(
                    Constants.PROJECT_ANALYSIS_POSITION,
                    position
                )
                bundle.putString(
                    Constants.PROJECT_ID,
                    detailData?.id
                )
                bundle.putString(
                    Constants.PROJECT_NAME,
                    detailData?.name
                )
                bundle.putString(
                    Constants.LOGIC_ID,
                    detailData?.pro_anaylse_logic_id
                )
                bundle.putSerializable(Constants.PROJECT_DETAIL_BEAN, detailData)
                ActivityUtils.startActivity(
                    bundle, ProjectAnalyzeThreeAxeActivity::class.java, 0, 0
                )
            }
        })
    }

    fun bindDetailData(detailData: ProjectDetailBean?) {
        this.detailData = detailData
    }

    fun bindData(detailData: ProjectAnalysisDetailBean?) {
        val threeBroadAxe = detailData?.three_broad_axe
        // The title is hidden only when the list exists and is empty. With a null list, `isEmpty()
        // == true` is false, so the else branch shows the title with a possibly null text and
        // leaves the adapter's data unchanged.
        if (threeBroadAxe?.three_broad_axe?.isEmpty() == true) {
            threePlateTitle?.visibility = View.GONE
        } else {
            if (threePlateTitle?.visibility == View.GONE) {
                threePlateTitle?.visibility = View.VISIBLE
            }
            threePlateTitle?.text = detailData?.three_broad_axe?.title
            // setDataList runs only for a non-null list. Otherwise the previously shown items stay
            // in place.
            threeBroadAxe?.three_broad_axe?.let { list ->
                adapter.setDataList(list)
            }
        }
    }

    /**
     * Binds each item's sub_name into a single caption TextView in the
     * ch_project_analysis_three_plate_item layout.
     */
    class Adapter(context: Context) : BaseAdapter<ProjectAnalysisDetailThreeBroadAxeItem>(context) {
        class ViewHolder(itemView: View) : BaseViewHolder(itemView) {

            var textCaption: TextView? = itemView.findViewById(R.id.textCaption)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_project_analysis_three_plate_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder = ViewHolder(itemView)

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // The cast holds because getViewHolder always creates this ViewHolder type.
            val holderRef = holder as ViewHolder

            // getDataList() may be null, so the caption is then set to null rather than throwing.
            val item = getDataList()?.get(position)

            holderRef.textCaption?.text = item?.sub_name
        }
    }
}
