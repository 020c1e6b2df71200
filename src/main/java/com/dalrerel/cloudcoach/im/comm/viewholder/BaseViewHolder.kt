/*
 * Open holder base; a null item view throws at construction through the non-null assertion.
 */
package com.dalrerel.cloudcoach.im.comm.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(itemView: View?): RecyclerView.ViewHolder(itemView!!) {
}
