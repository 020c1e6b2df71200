/*
 * Binds a list of expert-detail labels to rows whose single TextView shows each label's name,
 * while the base adapter supplies the data list and uses getLayoutId and getViewHolder to build
 * rows.
 */
package com.dalrerel.cloudcoach.res.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.res.entity.ResExpertDetailBean
import com.dalrerel.cloudcoach.res.entity.ResTagEntity

class ExpertDetailTagAdapter(context: Context) :
    BaseAdapter<ResExpertDetailBean.Label>(context) {
    var checkedData: HashMap<String, ResTagEntity> = HashMap()

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override fun getLayoutId(): Int = R.layout.ch_res_expert_tag_item

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)
        // A null dataList gives a null label, and setText then receives null, so the row shows
        // empty text.
        val label: ResExpertDetailBean.Label? = dataList?.get(position)
        // The cast holds because getViewHolder always creates this ViewHolder type.
        val holder = viewHolder as ViewHolder
        if (holder.textName != null) {
            holder.textName?.setText(label?.name)
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var textName: TextView? = null

        init {
            // Looked up once per holder so rebinding reuses the view; stays null if the layout has
            // no textName, which onBindViewHolder tolerates.
            textName = itemView.findViewById<TextView>(R.id.textName)

        }
    }
}
