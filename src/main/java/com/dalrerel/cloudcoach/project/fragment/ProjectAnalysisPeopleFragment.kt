/*
 * Shows one titled group of people as a non-scrolling list, where each row shows the person's
 * initial on a coloured circle, the name and a plan title. Rows come from an AllarrayEntity
 * through bindData, or from the planSuggestion list of a ProjectAnalysisDetailBean through
 * bindDataAll. The project detail and the isViewHistory flag are stored on the fragment and handed
 * to the adapter. A row tap passes them, with the row's id, to
 * AppManager.gotoProjectAnalysisRoleDetailNew. Data bound before the view exists is held in fields
 * and applied when initView runs.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.PeopleBean
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectAnalysisStrategySuggestModel
import com.dalrerel.cloudcoach.project.model.ProjectDetailBean

class ProjectAnalysisPeopleFragment : BaseFragment(){
    /**
     * Read by the inner adapter's click handler, so rows use whatever value was last bound.
     */
    private var isViewHistory: Boolean? = false
    var title:TextView?=null
    /**
     * Built on first use with requireActivity, so it must not be touched before the fragment is
     * attached.
     */
    private val adapter by lazy { Adapter(requireActivity()) }
    private var data  :ProjectAnalysisStrategySuggestModel.AllarrayEntity? = null
    var detailData : ProjectDetailBean?=null

    /**
     * Can run before or after view creation; the private bindData ignores the call until the view
     * is ready.
     */
    fun bindData(data: ProjectAnalysisStrategySuggestModel.AllarrayEntity?,isViewHistory: Boolean?){
        this.isViewHistory = isViewHistory
        this.data = data
        bindData()
    }
    fun bindDataAll(data: ProjectAnalysisDetailBean?,detailData : ProjectDetailBean?) {
        this.detailData = detailData
        // True only for a non-null, empty list; a null list falls to the else branch and clears
        // the adapter's data.
        val isEmpty = data?.planSuggestion?.planSuggestion?.isEmpty()==true
        if (isEmpty){
            title?.visibility= View.GONE
            getView()?.findViewById<RecyclerView>(R.id.listView)?.visibility= View.GONE
        }else{
            // Undoes the hiding done by an earlier empty bind, so a later non-empty bind is
            // visible again.
            if (title?.visibility==View.GONE){
                title?.visibility= View.VISIBLE
            }
            if (getView()?.findViewById<RecyclerView>(R.id.listView)?.visibility==View.GONE){
                getView()?.findViewById<RecyclerView>(R.id.listView)?.visibility= View.VISIBLE
            }

            title?.text = data?.planSuggestion?.title
            adapter.detailData = detailData
            adapter.setDataList(data?.planSuggestion?.planSuggestion)
        }
    }

    fun bindDetailData(detailData: ProjectDetailBean?) {
        this.detailData = detailData
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        title = view?.findViewById(R.id.title)
        // Vertical scrolling is off so the list lays out all rows inside the parent's scrolling.
        val layoutManager = object :LinearLayoutManager(activity){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        requireView().findViewById<RecyclerView>(R.id.listView).layoutManager = layoutManager

        requireView().findViewById<RecyclerView>(R.id.listView).adapter = adapter
        getView()?.findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(object:RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Gives every row, including the last, a bottom gap of the x10 dimension.
                outRect.set(0, 0, 0, requireActivity().resources.getDimension(R.dimen.x10).toInt())
            }

        })
        // Applies any data that bindData stored before the view was created.
        bindData()

    }

    private fun bindData() {
        // Skips until the view exists, because title and the list are only found in initView.
        if (!isCreated) return
        val d = data?:return
        title?.text = d.name
        adapter.detailData = detailData
        adapter.setDataList(d.value)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_analysis_role_fragment
    }

    /**
     * Being inner, it reads the outer fragment's isViewHistory when a row is clicked.
     */
    inner class Adapter(context: Context) : com.dalrerel.cloudcoach.comm.adapter.BaseAdapter<PeopleBean>(context) {
        var detailData : ProjectDetailBean?=null
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_project_analysis_role_item
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            holder as ViewHolder

            // Reads the base adapter's list at the bound position; a null list gives blank text in
            // the row.
            val bean = dataList?.get(position)
            holder.textCaption?.text = bean?.name

            val userName = bean?.name
            // The circle shows the first character of the name, e.g. "Anna" gives "A"; a null or
            // empty name leaves it blank.
            if (userName.isNullOrEmpty())
                 holder.head?.text = ""
            else
                holder.head?.text = userName.substring(0,1)
            holder.textContent?.text = bean?.plan_title

            // Used when circle_color cannot be parsed, for example when it is null or not a colour
            // string.
            var color = Color.parseColor("#25b673")
            try {
                color = Color.parseColor(bean?.circle_color)
            }catch (e:Exception){
                Log.d("***********", e.message ?: "")
            }

            holder.headBack?.setColorFilter(color)
            holder.itemView.setOnClickListener {
                AppManager.gotoProjectAnalysisRoleDetailNew(detailData,bean?.id,isViewHistory)
            }
        }

        inner class ViewHolder (itemView: View):BaseViewHolder(itemView){
            var textCaption: TextView? = itemView.findViewById(R.id.textCaption)
            var textContent: TextView? = itemView.findViewById(R.id.textContent)
            var head: TextView?= itemView.findViewById(R.id.head)
            var headBack:ImageView?=itemView.findViewById(R.id.headBack)
        }

    }

}
