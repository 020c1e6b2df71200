/*
 * Binds recommendation rows in a list adapter, giving each row one of three looks from its model:
 * an ordinary item, a header or a footer. Because holders are reused, each branch sets the
 * visibility of the holder's views again rather than relying on earlier state. Each bind then sets
 * click listeners that post events on the default EventBus carrying this row's model. What happens
 * next is up to the event subscribers.
 */
package com.dalrerel.cloudcoach.recommend.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.recommend.model.RecommendItemModel
import com.dalrerel.cloudcoach.recommend.viewHolder.RecommendViewHolder
import com.dalrerel.cloudcoach.utils.Preference
import org.greenrobot.eventbus.EventBus

class RecommendPageAdapter : BaseAdapter<RecommendItemModel.ListModel> {

    constructor(context: Context) : super(context)

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return RecommendViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return com.dalrerel.cloudcoach.R.layout.ch_recommend_item_layout
    }


    /**
     * The base bind runs first. A model that is neither header nor footer takes the item branch. A
     * header takes the second branch even if it is also a footer, and only a footer that is not a
     * header reaches the last branch.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder as RecommendViewHolder
        // A null list yields a null model, which falls into the item branch.
        val itemModel: RecommendItemModel.ListModel? = dataList?.get(position)
        holder.lineView?.setVisibility(View.GONE)

        // A null model also lands here, and its title then reads "null：null" from the string
        // template.
        if (itemModel == null || !(itemModel.isHeader() || itemModel.isFooter())) {
            holder.replaceBtn?.setVisibility(View.GONE)
            holder.txtTitle?.setVisibility(View.VISIBLE)
            holder.txtTitle?.text = "${itemModel?.rule_name}：${itemModel?.origin_content}"
            holder.txtTitle?.paint?.isFakeBoldText = false
            holder.fridtBtn?.setVisibility(View.VISIBLE)
            holder.secondBtn?.setVisibility(View.VISIBLE)
            holder.aiTextView?.setVisibility(View.VISIBLE)
            holder.fridtBtn?.setImageResource(R.mipmap.recommend_unselect)
            holder.secondBtn?.setImageResource(R.mipmap.recommend_unselect)
            holder.imageIcon?.setVisibility(View.GONE)
            holder.sure?.setVisibility(View.GONE)
            holder.cancle?.setVisibility(View.GONE)
            holder.lineView?.setVisibility(View.GONE)
            // The AI entry stays visible only when canUseAi is exactly 1. Any other value hides
            // it, overriding the VISIBLE set a few lines above.
            if (Preference.getInstance(context).canUseAi == 1) {
                holder.aiTextView?.setVisibility(View.VISIBLE)
            } else {
                holder.aiTextView?.setVisibility(View.GONE)
            }
        } else if (itemModel?.isHeader() == true) {
            holder.txtTitle?.setVisibility(View.VISIBLE)
            holder.txtTitle?.paint?.isFakeBoldText = true
            // For example, name "A" with list_all_count 3 shows "A（3条）" in bold.
            holder.txtTitle?.text = "${itemModel?.name}（${itemModel.list_all_count}条）"
            holder.fridtBtn?.setVisibility(View.GONE)
            holder.secondBtn?.setVisibility(View.GONE)
            holder.aiTextView?.setVisibility(View.GONE)
            holder.imageIcon?.setVisibility(View.VISIBLE)
            holder.sure?.setVisibility(View.VISIBLE)
            holder.cancle?.setVisibility(View.VISIBLE)
            holder.lineView?.setVisibility(View.VISIBLE)
            holder.replaceBtn?.setVisibility(View.GONE)
        } else {
            holder.txtTitle?.setVisibility(View.GONE)
            holder.fridtBtn?.setVisibility(View.GONE)
            holder.secondBtn?.setVisibility(View.GONE)
            holder.aiTextView?.setVisibility(View.GONE)
            holder.imageIcon?.setVisibility(View.GONE)
            holder.sure?.setVisibility(View.GONE)
            holder.cancle?.setVisibility(View.GONE)
            holder.lineView?.setVisibility(View.VISIBLE)
            holder.replaceBtn?.setVisibility(View.VISIBLE)
        }

        // Listeners are set again on every bind so they capture this position's model after the
        // holder is reused.
        holder.secondBtn?.setOnClickListener {
            // The selected icon is set only on tap. It returns to unselected when an item row is
            // next bound.
            holder.secondBtn?.let {
                it.setImageResource(R.mipmap.recommend_select)
            }
            EventBus.getDefault().post(Event.OnRefreshItemListWithModel(itemModel!!));
        }
        holder.fridtBtn?.setOnClickListener {
            holder.fridtBtn?.let {
                it.setImageResource(R.mipmap.recommend_select)
            }
            EventBus.getDefault().post(Event.OnNotacceptItemListWithModel(itemModel!!));

        }
        // replaceBtn is visible only on footer rows, so this event comes from footers.
        holder.replaceBtn?.setOnClickListener {
            EventBus.getDefault().post(Event.OnRefreshReplaceListWithModel(itemModel!!));
        }

        // This is reachable only on item rows, and only when the AI entry was left visible.
        holder.aiTextView?.setOnClickListener {
            EventBus.getDefault().post(Event.OnAiGuessWithModel(itemModel!!));
        }
    }
}
