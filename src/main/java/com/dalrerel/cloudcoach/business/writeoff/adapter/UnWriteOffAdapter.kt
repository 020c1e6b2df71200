/*
 * Makes the tick icon visible on every row so records can be selected; the base bind then replaces
 * this empty listener with its toggle.
 */
package com.dalrerel.cloudcoach.business.writeoff.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.business.writeoff.viewholder.WriteOffViewHolder

class UnWriteOffAdapter(context: Context) : WriteOffAdapter(context) {

    override fun setCheckedIco(holder: WriteOffViewHolder) {
        holder.imgChecked?.visibility = View.VISIBLE
        holder.imgChecked?.setOnClickListener {


        }
    }
}
