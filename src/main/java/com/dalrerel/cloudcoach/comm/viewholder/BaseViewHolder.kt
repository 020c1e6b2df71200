/*
 * Base RecyclerView holder whose constructor throws NullPointerException when given a null view.
 */
package com.dalrerel.cloudcoach.comm.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder : RecyclerView.ViewHolder {

    constructor(itemView: View?) : super(itemView!!)
}
