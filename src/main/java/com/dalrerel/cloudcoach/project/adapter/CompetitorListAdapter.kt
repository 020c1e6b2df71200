/*
 * Shows competitors as a multi-select list. The public checkData map, keyed by comId with the
 * competitor name as value, holds the current selection. Tapping a row adds its entry to the map
 * or removes it, then notifyDataSetChanged rebinds every row. Each bind reads the map to choose
 * the checked or unchecked icon, so the map alone decides what appears selected.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.Competitor

open class CompetitorListAdapter(context: Context) : BaseAdapter<Competitor.ListDTO>(context) {

	//id->竞争对手名
	var checkData: HashMap<String, String> = HashMap()

	override fun getViewHolder(itemView: View): BaseViewHolder {
		return ViewHolder(itemView)
	}

	override fun getLayoutId(): Int {
		return R.layout.ch_competitor_list_item
	}

	override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
		super.onBindViewHolder(holder, position)

		var viewHolder = holder as ViewHolder
		var entity = dataList?.get(position)
		viewHolder.competitorNameView?.text = entity?.name
		viewHolder.comStyleNameView?.text = entity?.comStyle
		viewHolder.saleStyleNameView?.text = entity?.salesCl
		viewHolder.priceStyleNameView?.text = entity?.priceCl
		viewHolder.saleNameView?.text = entity?.salesman

		// The listener is set again on every bind and captures this row's entity, so a tap always
		// toggles the item now shown.
		viewHolder.rootView?.setOnClickListener {
			if (checkData.containsKey(entity?.comId)) {
				checkData.remove(entity?.comId)
			} else {
				// A null comId or name is stored as "".
				checkData.put(entity?.comId ?: "", entity?.name ?: "")
			}
			// Rebinds all rows so every icon matches the updated map.
			notifyDataSetChanged()
		}

		// The icon comes from the map on each bind, so a reused row never keeps another item's
		// check state.
		if (checkData.containsKey(entity?.comId)) {
			viewHolder.checkedIco?.setImageResource(R.mipmap.option_checked_ico)
		} else {
			viewHolder.checkedIco?.setImageResource(R.mipmap.option_normal_ico)
		}
	}

	/**
	 * Views are looked up once per holder; a missing id yields null, which the ?. calls in binding
	 * skip.
	 */
	class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
		var competitorNameView: TextView? = itemView?.findViewById(R.id.competitorNameView)
		var comStyleNameView: TextView? = itemView?.findViewById(R.id.comStyleNameView)
		var saleStyleNameView: TextView? = itemView?.findViewById(R.id.saleStyleNameView)
		var priceStyleNameView: TextView? = itemView?.findViewById(R.id.priceStyleNameView)
		var saleNameView: TextView? = itemView?.findViewById(R.id.saleNameView)
		var rootView: View? = itemView?.findViewById(R.id.rootView)
		var checkedIco: ImageView? = itemView?.findViewById(R.id.checkedIco)
	}

}
