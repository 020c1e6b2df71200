/*
 * Binds expert rows for a single-choice picker. Each row shows a head image, name, score and a
 * nested two-column label grid, and its item's checked flag sets a selected or unselected look.
 * Tapping the select button rejects experts whose have_time is 0 with a toast; otherwise it
 * notifies the listener, clears checked on every item, checks this one and rebinds all rows. Other
 * taps open the expert detail or a schedule screen that carries the expert id and currTime.
 */
package com.dalrerel.cloudcoach.visit.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.res.activity.ResViewExpertScheduleActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.HeadUtils
import com.dalrerel.cloudcoach.visit.model.VisitExpertItemEntity

import java.util.Date

class ExpertSelectListAdapter(context: Context) : BaseAdapter<VisitExpertItemEntity>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    /**
     * Set once, in epoch milliseconds, when the adapter is created and sent to the schedule
     * screen; later binds do not refresh it.
     */
    var currTime: Long? = Date().time

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as ViewHolder
        val data = dataList?.get(position)
        // A new grid manager is made on every bind; the holder's tag adapter then gets this row's
        // labels.
        val layoutManager =
            ExpertSelectGridLayoutManager(context)
        viewHolder.labelList?.layoutManager = layoutManager
        viewHolder.tagAdapter.setDataList(data?.label_list)

        viewHolder.selectButton?.setOnClickListener {

            // With null data this guard is skipped and the selection still goes ahead; a have_time
            // of 0 stops here with no listener call and no change to the selection.
            if (data != null && data.have_time == 0) {
                ToastUtils.alert(context, "请选择有时间的专家")
                return@setOnClickListener
            }

            // The listener runs before the checked flags change, so it sees the previous selection
            // in dataList.
            listener?.onItemClick(holder.itemView, position)

            // Clearing every item first keeps at most one item checked.
            dataList?.forEach {
                it.checked = false
            }

            data?.checked = true

            // A full rebind is needed so that the previously checked row also redraws with the
            // unselected background and icon.
            notifyDataSetChanged()
        }

        // Only checked == true counts as selected; false, a null checked flag or null data all use
        // the unselected look.
        if (data?.checked == true) {
            viewHolder.selectState?.background =
                context?.resources?.getDrawable(R.drawable.ch_expert_item_select_satae_back)
            viewHolder.selectButton?.setImageResource(checkResId)
        } else {
            viewHolder.selectState?.background =
                context?.resources?.getDrawable(R.drawable.ch_expert_item_unselect_satae_back)
            viewHolder.selectButton?.setImageResource(unCheckResId)
        }

        PhotoManager.setUserHead(context!!, viewHolder.head, HeadUtils.getHeadUrl(data?.head))

        viewHolder.name?.text = data?.name

        // The score sits in full-width brackets with 分 added, so 4.5 shows as （4.5分）.
        viewHolder.score?.text = "（${data?.score}分）"

        viewHolder.personalDetailsItem?.setOnClickListener {
            AppManager.gotoExpertDetail(data?.id)
        }

        viewHolder.viewDetailsItem?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.Extras.ID, data?.id)
            // A null currTime is sent as 0.
            bundle.putLong(Constants.Extras.DATA_KEY, currTime ?: 0)
            // The two trailing zeros are the enter and exit animation arguments of
            // ActivityUtils.startActivity.
            ActivityUtils.startActivity(
                bundle,
                ResViewExpertScheduleActivity::class.java,
                0,
                0
            )
        }
    }

    /**
     * These getters give the selected and unselected select-button icons used in the checked
     * branch of onBindViewHolder.
     */
    private val checkResId: Int
        get() = R.mipmap.ch_expert_selected_icon

    private val unCheckResId: Int
        get() = R.mipmap.ch_expert_unselected_icon


    override fun getLayoutId(): Int {
        return R.layout.ch_expert_select_item
    }

    /**
     * Declared inner so it can reach the adapter's context for its tag adapter.
     */
    inner class ViewHolder(view: View?) : BaseViewHolder(view) {
        var selectState: View? = null
        var selectButton: ImageView? = null
        var head: ImageView? = null
        var name: TextView? = null
        var labelList: RecyclerView? = null
        var score: TextView? = null
        var personalDetailsItem: RelativeLayout? = null
        var viewDetailsItem: LinearLayout? = null
        // Each row has its own tag adapter, so rows on screen keep their own label_list.
        val tagAdapter = ExpertSelectListTagAdapter(context!!)

        init {
            selectState = view?.findViewById(R.id.selectState)
            selectButton = view?.findViewById(R.id.select)
            head = view?.findViewById(R.id.head)
            name = view?.findViewById(io.rong.callkit.R.id.name)
            score = view?.findViewById(R.id.score)
            labelList = view?.findViewById(R.id.labelList)
            // The tag adapter is attached only once, here; each bind only swaps its data and the
            // layout manager.
            labelList?.adapter = tagAdapter
            personalDetailsItem = view?.findViewById(R.id.personalDetailsItem)
            viewDetailsItem = view?.findViewById(R.id.viewDetailsItem)
        }
    }
}
