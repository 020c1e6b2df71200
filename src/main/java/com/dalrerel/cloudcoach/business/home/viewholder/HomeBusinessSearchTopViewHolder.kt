/*
 * Holds one list row's view holder, which looks up its single text view only when a root view is
 * given; otherwise the field stays null.
 */
package com.dalrerel.cloudcoach.business.home.viewholder

import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class HomeBusinessSearchTopViewHolder(itemView: View?) : BaseViewHolder(itemView){
     var itemText:TextView? = itemView?.let { itemView.findViewById(R.id.itemText) }
}
