/*
 * Fills each row of an activity list from the matching item in the base adapter's data list,
 * setting the activity name, creation time, address and link title text views. The base adapter
 * holds dataList and inflates rows from getLayoutId, and getViewHolder wraps each row in the
 * nested ViewHolder whose fields onBindViewHolder writes.
 */
package com.dalrerel.cloudcoach.act.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.act.model.ActListEntity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ActListAdapter(context: Context) : BaseAdapter<ActListEntity>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // The cast holds because getViewHolder returns this ViewHolder type for every row.
        val viewHolder: ViewHolder = holder as ViewHolder

        // If the list or the entry is null, each text view is set to null and shows empty text.
        val entity = dataList?.get(position)

        viewHolder.textName?.text = entity?.activityname
        viewHolder.createTime?.text = entity?.addtime_str

        viewHolder.address?.text = entity?.activityaddr
        viewHolder.linksNumbers?.text = entity?.link_title

    }

    override fun getLayoutId(): Int {
        return R.layout.ch_act_list_item
    }


    class ViewHolder(itemView: View?) : BaseViewHolder(itemView){
        var textName: TextView? = itemView?.findViewById(R.id.textName)
        var unreadView: TextView? = itemView?.findViewById(R.id.unreadView)
        var address: TextView? = itemView?.findViewById(R.id.address)
        var createTime: TextView? = itemView?.findViewById(R.id.createTime)
        var linksNumbers: TextView? = itemView?.findViewById(R.id.linksNumbers)
    }

}
