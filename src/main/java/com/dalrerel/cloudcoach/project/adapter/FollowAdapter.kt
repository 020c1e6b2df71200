/*
 * Lists follow-up records, choosing one of three row layouts by each item's special_type. Every
 * row's RecordView receives the shared view model, its item and whether that item is expanded.
 * Expand state is kept in expandStatus by item id rather than in the holders, so a recycled row is
 * redrawn from the map. bindViewModel must be called before rows are bound, because each bind
 * reads the current viewModel.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.FollowDataEntity
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewModel
import com.dalrerel.cloudcoach.project.widget.RecordView
import com.dalrerel.cloudcoach.project.widget.expandlayout.ExpandLayout

import java.util.HashMap

/**
 * 描述：跟进记录列表适配器
 */
open class FollowAdapter(context: Context) : BaseAdapter<FollowDataEntity.ItemData>(context) {
    open class FollowViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var recordView: RecordView? = itemView?.findViewById(R.id.ll_follow_record_view)

        init {
            // Every holder of this adapter sets its RecordView to recordType 1.
            recordView?.recordType = 1
        }
    }

    protected var viewModel: FollowViewModel? = null
    fun bindViewModel(viewModel: FollowViewModel?){
        this.viewModel = viewModel
    }


    /**
     * 保存各个数据的展开状态
     */
    protected val expandStatus = HashMap<String,Boolean>()

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return FollowViewHolder(itemView)
    }
    override fun getItemViewType(position: Int): Int {
        // Maps special_type onto this adapter's own type constants. A null item or an unknown type
        // gets TYPE_NORMAL.
        val dataItem = dataList?.get(position)
        return when(dataItem?.special_type) {
            FollowDataEntity.TYPE_ANALYSE_REPORT -> TYPE_ANALYSE_REPORT
            FollowDataEntity.TYPE_PROJECT_ACTION -> TYPE_ACTION
            else -> TYPE_NORMAL
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val itemView: View
        itemView = when(viewType) {

            TYPE_ANALYSE_REPORT -> inflater.inflate(R.layout.ch_follow_report_list_item, parent, false)
            TYPE_ACTION -> inflater.inflate(R.layout.ch_follow_action_list_item, parent, false)
            else -> inflater.inflate(R.layout.ch_follow_list_item, parent, false)
        }
        // All three layouts produce a FollowViewHolder, so each layout must contain
        // ll_follow_record_view for recordView to be non-null.
        return getViewHolder(itemView)
    }
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as FollowViewHolder
        val dataList = getDataList()
        val dataItem = dataList?.get(position) as FollowDataEntity.ItemData
        viewHolder.recordView?.bindViewModel(viewModel)
        // The presence of the id as a key marks the item as expanded. The stored value itself is
        // never read.
        viewHolder.recordView?.bindData(dataItem,expandStatus.containsKey(dataItem.id),object : ExpandLayout.OnExpandListener{
            override fun expandChange() {
                // Toggles the entry: the key is removed if present and added otherwise.
                // notifyItemChanged then rebinds the position captured at bind time, and that
                // rebind passes the new state to the RecordView.
                if (expandStatus.containsKey(dataItem.id)){
                    expandStatus.remove(dataItem.id)
                }else{
                    expandStatus[dataItem.id?:""] = true
                }
                notifyItemChanged(position)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_follow_list_item
    }

    companion object{
        /**
         * These view types are returned by getItemViewType and matched in onCreateViewHolder.
         */
        const val TYPE_NORMAL = 1
        const val TYPE_ANALYSE_REPORT = 2
        const val TYPE_ACTION = 3

    }
}
