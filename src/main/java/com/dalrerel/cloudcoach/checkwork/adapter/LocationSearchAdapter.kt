/*
 * Lists AMap input tips from a location search, one row per Tip showing its name and address.
 */
package com.dalrerel.cloudcoach.checkwork.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.amap.api.services.help.Tip
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

open class LocationSearchAdapter(context: Context) : BaseAdapter<Tip>(context) {

    /**
     * Both TextViews are found once here; an id missing from the layout leaves the field null, and
     * its text is then never set.
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var name: TextView? = null
        var adress: TextView? = null

        init {
            name = itemView?.findViewById(R.id.name)
            adress = itemView?.findViewById(R.id.adress)
        }
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as ViewHolder
        // A null dataList gives a null item, and both TextViews are then given null text and show
        // empty.
        val item = dataList?.get(position)
        viewHolder.name?.text = item?.name
        viewHolder.adress?.text = item?.address
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_location_search_item
    }
}
