/*
 * Renders each reimbursement row as a vertical stack of single-line "caption:value" texts, one for
 * each entry in cols. The text views are created at bind time, so the row layout follows whatever
 * columns were last assigned.
 */
package com.dalrerel.cloudcoach.reimbursement.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseMapAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

open class ReimbursementListAdapter(context: Context) :
    BaseMapAdapter<HashMap<String, Any>>(context) {
    /**
     * Each entry supplies "caption" as the label and "field" as the key looked up in the row map;
     * the activity sets this before setting the rows.
     */
    var cols = ArrayList<HashMap<String, Any>>()

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ViewHolder(itemView)
    }

    override val layoutId: Int
        get() = R.layout.ch_reimbursement_item

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val holder = holder as ViewHolder
        val item = mapDataList?.get(position)
        // Recycled holders still hold the previous row's text views, so they are cleared before
        // rebuilding.
        holder.textContainer.removeAllViews()
        for (e in cols) {
            val textView = TextView(holder.itemView.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Converts 2dp to pixels with rounding; at density 3.0 this gives 6.5,
                    // truncated to 6.
                    val margin = (2 * holder.itemView.resources.displayMetrics.density + 0.5f).toInt()
                    setMargins(0, margin, 0, margin)
                }
                setTextColor(android.graphics.Color.BLACK)
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                textSize = 16f
            }

            val key = e["caption"].toString()
            val field = e["field"].toString()
            // A field missing from the row, or a null value, is shown as "null".
            textView.text = "$key:${item?.get(field).toString()}"
            holder.textContainer.addView(textView)
        }
    }

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val textContainer: LinearLayout = itemView.findViewById(R.id.textContainer)
    }
}
