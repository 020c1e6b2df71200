/*
 * Caches a row's product name text and its container layout by id at construction. Both are null
 * if itemView is null or the ids are missing.
 */
package com.dalrerel.cloudcoach.person.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ProductListNameViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var productName: TextView? = itemView?.findViewById(R.id.productName)

    var productLayout: ViewGroup? = itemView?.findViewById(R.id.productLayout)
}
