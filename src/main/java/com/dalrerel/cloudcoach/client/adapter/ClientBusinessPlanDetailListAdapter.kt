/*
 * A RecyclerView adapter that shows two kinds of rows in one list: plan-step rows built from
 * ClientBusinessPlanDetailListModel.BusinessPlanItem and follow-record rows built from
 * FollowDataEntity.ItemData. getItemViewType picks the row kind from the item's runtime class.
 * onCreateViewHolder then inflates the matching layout and holder, and onBindViewHolder casts both
 * the holder and the item on that same basis. Step rows keep their detail-open state on the item
 * itself. Record rows keep theirs in expandStatus, keyed by record id, so the state survives when
 * holders are recycled.
 */
package com.dalrerel.cloudcoach.client.adapter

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

/**
 * 客户列表
 */
class ClientBusinessPlanDetailListAdapter(context: Context) : BaseAdapter<Any>(context) {
    /**
     * Handed to every record view when a child row binds; it stays null until bindViewModel is
     * called.
     */
    protected var viewModel: FollowViewModel? = null
    /**
     * Only the presence of a key matters: a present id means expanded, and the stored value is
     * always true.
     */
    protected val expandStatus = HashMap<String, Boolean>() //展开状态缓存

    /**
     * Rows that are already bound keep the old view model until they are bound again.
     */
    fun bindViewModel(viewModel: FollowViewModel?) {
        this.viewModel = viewModel
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        var itemViewType = getItemViewType(position)
        if (itemViewType == ClientBusinessPlanDetailListModel.BusinessPlanItem.ITEM_TYPE_PARENT) {
            // The cast holds because getItemViewType returns the parent type only for
            // BusinessPlanItem instances.
            var item = dataList?.get(position) as ClientBusinessPlanDetailListModel.BusinessPlanItem
            var holder = holder as ClientViewHolder
            holder.stepTextView?.text = "步骤：${item.step}"
            holder.taskTextView?.text = "任务：${item.task}"
            // The bar scale is fixed at 100, so process is read as a percentage. For example,
            // process "40" fills the bar to 40 of 100.
            holder.progressBar?.maxCount = 100f
            holder.progressTextView?.text = "${item.process}%"
            holder.periodTextView?.text = "建议周期：${item.period}"
            holder.departmentContent?.text = item.position
            holder.targetContent?.text = item.target
            holder.salesContent?.text = item.action
            holder.resourceContent?.text = item.resource
            // Visibility is reset from the item on every bind because recycled holders keep the
            // last row's state. A null isShowDetail counts as hidden.
            val detailVisibility = if (item.isShowDetail == true) View.VISIBLE else View.GONE
            holder.departmentContent?.visibility = detailVisibility
            holder.targetContent?.visibility = detailVisibility
            holder.salesContent?.visibility = detailVisibility
            holder.resourceContent?.visibility = detailVisibility
            holder.departmentContactTextView?.visibility = detailVisibility
            holder.targetResultTextView?.visibility = detailVisibility
            holder.salesBehaviorTextView?.visibility = detailVisibility
            holder.suggestedResourcesTextView?.visibility = detailVisibility
            // This compares the string exactly, so only "100" gets the green dot, while a value
            // such as "100.0" keeps the gray one.
            if (item.process == "100") {
                holder.leftDotView?.setImageResource(R.drawable.gray_circle_green)
            } else {
                holder.leftDotView?.setImageResource(R.drawable.gray_circle)
            }


            // process must be plain numeric text (for example "75" gives 75f), since toFloat
            // throws on any other text.
            holder.progressBar?.setCurrentCount(item.process.toString().toFloat())

            // The flag is flipped on the item and the views are changed in place, without a notify
            // call, so a later rebind restores the same state from the item.
            holder.detailTextView?.setOnClickListener {
                if (item.isShowDetail == true) {
                    item.isShowDetail = false
                    holder.departmentContent?.visibility = View.GONE
                    holder.targetContent?.visibility = View.GONE
                    holder.salesContent?.visibility = View.GONE
                    holder.resourceContent?.visibility = View.GONE
                    holder.departmentContactTextView?.visibility = View.GONE
                    holder.targetResultTextView?.visibility = View.GONE
                    holder.salesBehaviorTextView?.visibility = View.GONE
                    holder.suggestedResourcesTextView?.visibility = View.GONE
                } else {
                    item.isShowDetail = true
                    holder.departmentContent?.visibility = View.VISIBLE
                    holder.targetContent?.visibility = View.VISIBLE
                    holder.salesContent?.visibility = View.VISIBLE
                    holder.resourceContent?.visibility = View.VISIBLE
                    holder.departmentContactTextView?.visibility = View.VISIBLE
                    holder.targetResultTextView?.visibility = View.VISIBLE
                    holder.salesBehaviorTextView?.visibility = View.VISIBLE
                    holder.suggestedResourcesTextView?.visibility = View.VISIBLE
                }
            }
            // The tag tells the listener which action was tapped: 100 for follow-up, 200 for
            // update, 300 for record. The position passed is the one captured when this row was
            // bound.
            holder.followUpText?.setOnClickListener {
                holder.followUpText!!.setTag(100)
                listener?.onItemClick(holder.followUpText!!, position)
            }
            holder.updataText?.setOnClickListener {
                holder.updataText!!.setTag(200)
                listener?.onItemClick(holder.updataText!!, position)
            }
            holder.recordText?.setOnClickListener {
                holder.recordText!!.setTag(300)
                listener?.onItemClick(holder.recordText!!, position)
            }
        } else if (itemViewType == ClientBusinessPlanDetailListModel.BusinessPlanItem.ITEM_TYPE_CHILD) {
            // Child rows are any item that is not a BusinessPlanItem; they are cast to
            // FollowDataEntity.ItemData.
            var holder = holder as ClientChildViewHolder
            var item = dataList?.get(position) as FollowDataEntity.ItemData
            // This replaces the type 1 set in ClientChildViewHolder's init block, so bound rows
            // always carry 9.
            holder.recordView?.recordType = 9
            holder.recordView?.bindViewModel(viewModel)
            // The expanded flag passed in is simply whether expandStatus holds this record's id.
            holder.recordView?.bindData(item, expandStatus.containsKey(item.id),object :ExpandLayout.OnExpandListener{
                override fun expandChange() {
                    // Toggles the state: a stored id is removed (collapse), otherwise the id is
                    // added (expand).
                    if(expandStatus.containsKey(item.id)) expandStatus.remove(item.id)
                    else expandStatus.put(item.id?:"",true)
                    // Rebinds only this row, so bindData runs again with the new expanded flag.
                    notifyItemChanged(position)
                }
            })
        }
    }

    /**
     * Creates the holder for plan-step rows; onCreateViewHolder calls it for the parent type and
     * for any unknown type.
     */
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ClientViewHolder(itemView)
    }

    private fun getChildViewHolder(itemView: View): BaseViewHolder {
        return ClientChildViewHolder(itemView)
    }

    /**
     * Any view type other than the two known ones falls back to the plan-step layout and holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view: View
        if (viewType == ClientBusinessPlanDetailListModel.BusinessPlanItem.ITEM_TYPE_PARENT) {
            view = inflater.inflate(getLayoutId(), parent, false)
            return getViewHolder(view)
        } else if (viewType == ClientBusinessPlanDetailListModel.BusinessPlanItem.ITEM_TYPE_CHILD) {
            view = inflater.inflate(getChildLayoutId(), parent, false)
            return getChildViewHolder(view)
        } else {
            view = inflater.inflate(getLayoutId(), parent, false)
            return getViewHolder(view)
        }
    }

    /**
     * A null entry, or a null dataList, gives a null item, which is classed as a child row.
     */
    override fun getItemViewType(position: Int): Int {
        var item = dataList?.get(position)
        return if (item is ClientBusinessPlanDetailListModel.BusinessPlanItem) {
            ClientBusinessPlanDetailListModel.BusinessPlanItem.ITEM_TYPE_PARENT
        } else {
            ClientBusinessPlanDetailListModel.BusinessPlanItem.ITEM_TYPE_CHILD
        }
    }

    /**
     * Each view is looked up once, when the holder is created. A field stays null if the layout
     * lacks that id, which is why every use is null-safe.
     */
    class ClientViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var detailTextView: TextView? = itemView?.findViewById(R.id.detailTextView)
        var stepTextView: TextView? = itemView?.findViewById(R.id.stepTextView)
        var taskTextView: TextView? = itemView?.findViewById(R.id.taskTextView)
        var progressBar: ProgressView? = itemView?.findViewById(R.id.progressBar)
        var progressTextView: TextView? = itemView?.findViewById(R.id.progressTextView)
        var periodTextView: TextView? = itemView?.findViewById(R.id.periodTextView)
        var departmentContent: TextView? = itemView?.findViewById(R.id.departmentContent)
        var targetContent: TextView? = itemView?.findViewById(R.id.targetContent)
        var salesContent: TextView? = itemView?.findViewById(R.id.salesContent)
        var resourceContent: TextView? = itemView?.findViewById(R.id.resourceContent)
        var departmentContactTextView: TextView? = itemView?.findViewById(R.id.departmentContactTextView)
        var targetResultTextView: TextView? = itemView?.findViewById(R.id.targetResultTextView)
        var salesBehaviorTextView: TextView? = itemView?.findViewById(R.id.salesBehaviorTextView)
        var suggestedResourcesTextView: TextView? = itemView?.findViewById(R.id.suggestedResourcesTextView)
        var leftDotView: ImageView? = itemView?.findViewById(R.id.leftDotView)
        var followUpText: TextView? = itemView?.findViewById(R.id.followUpText)
        var updataText: TextView? = itemView?.findViewById(R.id.updataText)
        var recordText: TextView? = itemView?.findViewById(R.id.recordText)

    }


    /**
     * Wraps the single record widget that draws one follow-record row.
     */
    open class ClientChildViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var recordView: BusinessClientRecordView? = itemView?.findViewById(R.id.clientRecordView)

        init {
            // Default record type at creation; onBindViewHolder overwrites it with 9.
            recordView?.recordType = 1
        }
    }


    /**
     * Layout inflated for plan-step rows and for unknown view types.
     */
    override fun getLayoutId(): Int {
        return R.layout.ch_client_business_plan_detail_list_item
    }

    /**
     * Layout inflated for follow-record rows; it must contain clientRecordView for recordView to
     * be found.
     */
    private fun getChildLayoutId(): Int {
        return R.layout.ch_business_client_follow_list_item
    }
}
