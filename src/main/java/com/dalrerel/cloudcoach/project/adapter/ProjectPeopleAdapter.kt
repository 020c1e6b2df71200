/*
 * Lists people by name and eutc_input, shows a red marker for anyone whose whether_input is 0, and
 * passes delete taps to one registered ItemListener along with that row's item.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.PeopleBean

class ProjectPeopleAdapter(context: Context) : BaseAdapter<PeopleBean>(context) {

    var canDel = false

    /**
     * Holds one listener, which addItemListener replaces; taps do nothing until a listener is set.
     */
    private var event: ItemListener? = null

    interface ItemListener {
        fun onDelClick(data: PeopleBean?)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_people_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ProjectPeopleAdapter.ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as ProjectPeopleAdapter.ViewHolder
        val item = dataList?.get(position)
        viewHolder.textCaption?.text = item?.name
        viewHolder.peopleEutc?.text = item?.eutc_input
        // Only the exact value 0 shows the marker; any other value, or a null item, hides it.
        if (item?.whether_input == 0) {
            viewHolder.redButton?.visibility = View.VISIBLE
        } else {
            viewHolder.redButton?.visibility = View.GONE
        }

        viewHolder.delButton?.visibility = View.GONE
        // The lambda captures this bind's item, so a recycled row reports the person it currently
        // shows.
        viewHolder.delButton?.setOnClickListener {
            event?.onDelClick(item)
        }
    }


    fun addItemListener(event: ItemListener) {
        this.event = event
    }


    /**
     * Looks up each view once per holder; a field stays null if the inflated layout lacks that id,
     * and the ?. calls above then skip it.
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textCaption: TextView? = itemView?.findViewById(R.id.textCaption)
        var peopleEutc: TextView? = itemView?.findViewById(R.id.peopleEutc)
        var redButton: TextView? = itemView?.findViewById(R.id.redButton)
        var delButton: ImageView? = itemView?.findViewById(R.id.delButton)

    }
}
