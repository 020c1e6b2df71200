/*
 * Shows a titled list of action suggestions from an analysis result. Each row shows a first-letter
 * badge on a tinted circle, the action type, the name and the output. Tapping a row that has a
 * person id opens that person's role detail. bindDetailData stores the project detail, and
 * bindData sets the history flag, the title and the adapter list. A row reads detailData and
 * isViewHistory only when it is tapped, so whatever was bound last is what the navigation
 * receives.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisActionSuggestItem
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean
import com.dalrerel.cloudcoach.widget.NormalTextView

class ProjectAnalysisActionSuggestFragment : BaseFragment() {
    /**
     * Built on first use, which must happen while the fragment is attached, because
     * requireActivity throws otherwise.
     */
    private val adapter: Adapter by lazy {
        Adapter(requireActivity())
    }
    /**
     * Handed unchanged to the role-detail navigation when a row is tapped, and may be null.
     */
    var detailData: ProjectDetailBean? = null
    private var isViewHistory: Boolean? = false
    fun bindDetailData(detailData: ProjectDetailBean?) {
        this.detailData = detailData
    }
    fun bindData(detailDataBean: ProjectAnalysisDetailBean?) {
        // A missing bean or missing is_newest_proAn counts as 0, which gives true. A value of 1
        // gives false.
        isViewHistory = (detailDataBean?.is_newest_proAn ?: 0) == 0
        // The view must already be created, because requireView() throws otherwise. With an empty
        // or missing list the title changes to include as_value; the adapter is given the list
        // either way.
        if (detailDataBean?.action_suggest?.list.isNullOrEmpty().not()) {
            requireView().findViewById<NormalTextView>(R.id.titleView).text = "行动建议"
        } else {
            requireView().findViewById<NormalTextView>(R.id.titleView).text = "行动建议（${detailDataBean?.action_suggest?.as_value}）"
        }
        adapter.setDataList(detailDataBean?.action_suggest?.list)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // 绑定自定义的线性布局管理器
        val linearLayoutManager = ActionSuggestLayoutManager(activity)
        // The non-scrolling manager keeps the list from scrolling vertically.
        getView()?.findViewById<RecyclerView>(R.id.listView)?.layoutManager = linearLayoutManager
        getView()?.findViewById<RecyclerView>(R.id.listView)?.adapter = adapter
        // Adds a bottom gap of the x10 dimension under every row, including the last one.
        getView()?.findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                //设置底部间距
                outRect.set(0, 0, 0, requireActivity().resources.getDimension(R.dimen.x10).toInt())
            }
        })
    }

    /**
     * An inner class, so that row clicks can read the fragment's detailData and isViewHistory.
     */
    inner class Adapter(context: Context) : BaseAdapter<ProjectAnalysisActionSuggestItem>(context) {
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_project_analysis_action_suggest_item
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val viewHolder = holder as ViewHolder
            val item = dataList?.get(position)

            viewHolder.textContent?.text = "行动类型：${item?.action_type_value}"
            viewHolder.textCaption?.text = item?.name
            viewHolder.textDesc?.text = item?.output
            // The badge shows the name's first character, so "Sales" gives "S". A null or empty
            // name leaves the badge blank.
            if (item?.name.isNullOrEmpty()) {
                viewHolder.head?.text = ""
            } else {
                viewHolder.head?.text = item?.name?.substring(0, 1)
            }

            //颜色
            var color: Int = Color.parseColor("#25b673")
            // If parsing circle_color throws for any reason, the default color is kept and the
            // error is only logged.
            try {
                color = Color.parseColor(item?.circle_color)
            } catch (e: Exception) {
                Log.d("***********", e.message ?: "")
            }
            // The tint goes onto the circle image behind the badge letter.
            viewHolder.headBack?.setColorFilter(color)

            // A null, empty or "0" people_id means the row has no person to open. The arrow is
            // made INVISIBLE, so it keeps its space in the layout. The listener is replaced with
            // an empty one because row views are recycled, and a click handler from an earlier row
            // would otherwise remain.
            if (item?.people_id.isNullOrEmpty() || item?.people_id.equals("0")) {
                viewHolder.rightView?.visibility = View.INVISIBLE
                viewHolder.itemView.setOnClickListener {

                }
            } else {
                viewHolder.rightView?.visibility = View.VISIBLE
                // The captured item and the fragment's current fields are read when the tap
                // happens.
                viewHolder.itemView.setOnClickListener {
                    AppManager.gotoProjectAnalysisRoleDetailNew(
                        detailData,
                        item?.people_id,
                        isViewHistory
                    )
                }
            }
        }

        /**
         * Looks up the row's child views once for each inflated row. Any id missing from the
         * layout leaves its field null, and writes to it are skipped.
         */
        inner class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
            var textCaption: TextView? = null
            var textContent: TextView? = null
            var textDesc: TextView? = null
            var head: TextView? = null
            var headBack: ImageView? = null
            var rightView: ImageView? = null

            init {
                textCaption = itemView?.findViewById(R.id.textCaption)
                textContent = itemView?.findViewById(R.id.textContent)
                textDesc = itemView?.findViewById(R.id.textDesc)
                head = itemView?.findViewById(R.id.head)
                headBack = itemView?.findViewById(R.id.headBack)
                rightView = itemView?.findViewById(R.id.rightView)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_analysis_action_suggest_fragment
    }
}
