/*
 * Holds the two image views of one list row, looked up once by id when the holder is built, so
 * binding code does not search the view tree again.
 */
package com.dalrerel.cloudcoach.business.contract.viewholder

import android.view.View
import android.widget.ImageView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ContractDetailFjViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var fileImage: ImageView? = null
    var deleteImage: ImageView? = null

    init {
        fileImage = itemView?.findViewById(R.id.fileImage)
        deleteImage = itemView?.findViewById(R.id.deleteImage)
    }
}
