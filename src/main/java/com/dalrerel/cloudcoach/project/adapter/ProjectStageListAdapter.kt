/*
 * Drives a list that mixes business plan step rows with follow-up record rows. getItemViewType
 * picks the row kind from each element's runtime class, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder fills it in. Step rows store their detail toggle in the
 * item's isShowDetail, and record rows store theirs in expandStatus by record id, so both states
 * survive view recycling. The view model from bindViewModel is handed to each record view as it is
 * bound, so it must be set before those rows bind.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientBusinessPlanDetailListModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.FollowDataEntity
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewModel
import com.dalrerel.cloudcoach.project.widget.BusinessClientRecordView
import com.dalrerel.cloudcoach.project.widget.expandlayout.ExpandLayout
import com.dalrerel.cloudcoach.widget.ProgressView

class ProjectStageListAdapter(context: Context) : BaseAdapter<Any>(context) {

    /**
     * Ids of record rows that are currently expanded; a missing key means collapsed. Lives in the
     * adapter rather than the holder because holders are reused for other positions.
     */
    protected val expandStatus = HashMap<String, Boolean>()
    protected var viewModel: FollowViewModel? = null

    fun bindViewModel(viewModel: FollowViewModel?) {
        this.viewModel = viewModel
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val itemViewType = getItemViewType(position)
        val itemTypeParent = ClientBusinessPlanDetailListModel.BusinessPlanItem.ITEM_TYPE_PARENT
        if (itemViewType == itemTypeParent) {
            // This cast holds because getItemViewType returns the parent type only for
            // BusinessPlanItem elements.
            var item = dataList?.get(position) as ClientBusinessPlanDetailListModel.BusinessPlanItem
            val holder1 = holder as ClientViewHolder
            holder1.stepTextView?.text = "步骤：${item.step}"
            holder1.taskTextView?.text = "任务：${item.task}"
            // Setting the maximum to 100 makes process a percentage: for example "45" fills 45 of
            // 100.
            holder1.progressBar?.setMaxCount(100f)
            holder1.progressTextView?.text = "${item.process}%"
            holder1.periodTextView?.text = "建议周期：${item.period}"

            holder1.departmentContent?.text = item.position
            holder1.targetContent?.text = item.target
            holder1.salesContent?.text = item.action
            holder1.resourceContent?.text = item.resource

            // This is a string comparison, so only the exact text "100" gets the green dot;
            // "100.0" keeps the gray one.
            if (item.process == "100") { //变色
                holder1.leftDotView?.setImageResource(R.drawable.gray_circle_green)
            } else {
                holder1.leftDotView?.setImageResource(R.drawable.gray_circle)
            }
            // Converts process to text and then to a float. A value that is not a number throws
            // NumberFormatException here.
            holder1.progressBar?.setCurrentCount(item.process.toString().toFloat())
            // Shows or hides the eight detail views together.
            fun showDetail(show: Boolean) {
                val detailVisibility = if (show) View.VISIBLE else View.GONE
                listOf(holder1.departmentContent, holder1.targetContent, holder1.salesContent, holder1.resourceContent,
                    holder1.departmentContactTextView, holder1.targetResultTextView, holder1.salesBehaviorTextView,
                    holder1.suggestedResourcesTextView).forEach { it?.visibility = detailVisibility }
            }
            // Reapplies the item's stored state on every bind, because a recycled holder may still
            // show another item's visibility.
            showDetail(item.isShowDetail == true)
            holder1.detailTextView?.setOnClickListener {
                // A null flag counts as hidden, so the first tap shows the details.
                val show = item.isShowDetail != true
                item.isShowDetail = show
                showDetail(show)
            }
            holder1.followUpText?.setOnClickListener {
                // The tag tells the shared listener which action was tapped: 100 is follow-up, 200
                // is update and 300 is record. The position passed is the one captured when the
                // row was bound.
                holder1.followUpText!!.tag = 100
                listener?.onItemClick(holder1.followUpText!!, position)
            }
            holder1.updataText?.setOnClickListener {
                holder1.updataText!!.tag = 200
                listener?.onItemClick(holder1.updataText!!, position)
            }
            holder1.recordText?.setOnClickListener {
                holder1.recordText!!.tag = 300
                listener?.onItemClick(holder1.recordText!!, position)
            }
        } else if (itemViewType == ClientBusinessPlanDetailListModel.BusinessPlanItem.ITEM_TYPE_CHILD) {
            val holder1 = holder as ClientChildViewHolder
            var item = dataList?.get(position) as FollowDataEntity.ItemData
            // Overrides the value 1 that ClientChildViewHolder's init sets, on every bind.
            holder1.recordView?.recordType = 9
            holder1.recordView?.bindViewModel(viewModel)
            // The expanded flag comes from expandStatus, and the listener below toggles that flag.
            holder1.recordView?.bindData(item!!, expandStatus.containsKey(item.id), object : ExpandLayout.OnExpandListener {
                override fun expandChange() {
                    // Flips membership, then notifyItemChanged rebinds this row so bindData sees
                    // the new state.
                    if (expandStatus.containsKey(item.id)) {
                        expandStatus.remove(item.id)
                    } else {
                        expandStatus.put(item.id?:"", true)
                    }
                    notifyItemChanged(position)
                }
            })
        }
    }

    class ClientViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var stepTextView: TextView? = itemView?.findViewById(R.id.stepTextView) //步骤
        var taskTextView: TextView? = itemView?.findViewById(R.id.taskTextView) //任务
        var progressBar: ProgressView? = itemView?.findViewById(R.id.progressBar) //进度
        var progressTextView: TextView? =
            itemView?.findViewById(R.id.progressTextView) //进度百分比
        var periodTextView: TextView? = itemView?.findViewById(R.id.periodTextView) //建议周期
        var departmentContactTextView: TextView? =
            itemView?.findViewById(R.id.departmentContactTextView)
        var departmentContent: TextView? = itemView?.findViewById(R.id.departmentContent)
        var targetResultTextView: TextView? = itemView?.findViewById(R.id.targetResultTextView)
        var targetContent: TextView? = itemView?.findViewById(R.id.targetContent)
        var salesBehaviorTextView: TextView? = itemView?.findViewById(R.id.salesBehaviorTextView)
        var salesContent: TextView? = itemView?.findViewById(R.id.salesContent)
        var suggestedResourcesTextView: TextView? =
            itemView?.findViewById(R.id.suggestedResourcesTextView)
        var resourceContent: TextView? = itemView?.findViewById(R.id.resourceContent)
        var followUpText: TextView? = itemView?.findViewById(R.id.followUpText) //跟进
        var updataText: TextView? = itemView?.findViewById(R.id.updataText) //更新
        var recordText: TextView? = itemView?.findViewById(R.id.recordText) //记录
        var detailTextView: TextView? = itemView?.findViewById(R.id.detailTextView) //详情
        var leftDotView: ImageView? = itemView?.findViewById(R.id.leftDotView)
    }

    /**
     * Holds a single record view. The recordType it sets in init stays in effect only until the
     * first bind.
     */
    open class ClientChildViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var recordView: BusinessClientRecordView? =
            itemView?.findViewById(R.id.clientRecordView)

        init {
            recordView?.recordType = 1
        }
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ClientViewHolder(itemView)
    }

    private fun getChildViewHolder(itemView: View): BaseViewHolder {
        return ClientChildViewHolder(itemView)
    }

    /**
     * Any view type other than the two known ones falls back to the step layout and holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val viewHolder: BaseViewHolder
        if (viewType == ClientBusinessPlanDetailListModel.BusinessPlanItem.ITEM_TYPE_PARENT) {
            val view = inflater.inflate(getLayoutId(), parent, false)
            viewHolder = getViewHolder(view)
        } else if (viewType == ClientBusinessPlanDetailListModel.BusinessPlanItem.ITEM_TYPE_CHILD) {
            val view = inflater.inflate(getChildLayoutId(), parent, false)
            viewHolder = getChildViewHolder(view)
        } else {
            val view = inflater.inflate(getLayoutId(), parent, false)
            viewHolder = getViewHolder(view)
        }
        return viewHolder
    }

    /**
     * Every element that is not a BusinessPlanItem, including null, is treated as a record row.
     * Those elements must be FollowDataEntity.ItemData, or the cast in onBindViewHolder fails.
     */
    override fun getItemViewType(position: Int): Int {
        if (dataList?.get(position) is ClientBusinessPlanDetailListModel.BusinessPlanItem) {
            return ClientBusinessPlanDetailListModel.BusinessPlanItem.ITEM_TYPE_PARENT
        }
        return ClientBusinessPlanDetailListModel.BusinessPlanItem.ITEM_TYPE_CHILD
    }

    /**
     * The step row layout. getChildLayoutId supplies the record row layout that onCreateViewHolder
     * uses for the child type.
     */
    override fun getLayoutId(): Int = R.layout.ch_client_business_plan_detail_list_item
    private fun getChildLayoutId(): Int = R.layout.ch_business_client_follow_list_item
}
