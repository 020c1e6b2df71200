/*
 * Lists clock-in records as rows of time and place text. Tapping a row packs the record's place
 * text and coordinates into an AMap Tip and opens MapViewActivity with it.
 */
package com.dalrerel.cloudcoach.checkwork.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.help.Tip
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.activity.MapViewActivity
import com.dalrerel.cloudcoach.checkwork.model.WorkOutSideDetail
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.IntentUtils

open class CardListAdapter(context: Context) : BaseAdapter<WorkOutSideDetail.ClockListDTO>(context) {

    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var timeTextView: TextView? = null
        var addressTextView: TextView? = null
        var rootView: View? = null

        init {
            timeTextView = itemView?.findViewById(R.id.timeTextView)
            addressTextView = itemView?.findViewById(R.id.addressTextView)
            rootView = itemView?.findViewById(R.id.rootView)
        }
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as ViewHolder
        val item = dataList?.get(position)
        // Both strings are shown as they are; a null item or field sets null text, which leaves
        // the TextView empty.
        viewHolder.timeTextView?.text = item?.input_date_str
        viewHolder.addressTextView?.text = item?.site_str
        viewHolder.rootView?.setOnClickListener {
            val bundle = Bundle()
            // A missing latitude or longitude falls back to 0.0, so a record without coordinates
            // still opens the map, at point (0.0, 0.0) for example, instead of failing here.
            val location = LatLonPoint(
                item?.latitude ?: 0.0,
                item?.longitude ?: 0.0
            )
            val tip = Tip()
            tip.address = item?.site_str
            tip.setPostion(location)
            // The Tip travels as a Parcelable under the key tip, so the map screen has to read it
            // back with that same key.
            bundle.putParcelable("tip", tip)
            IntentUtils.startActivity(context, bundle, MapViewActivity::class.java)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_card_list_item
    }
}
