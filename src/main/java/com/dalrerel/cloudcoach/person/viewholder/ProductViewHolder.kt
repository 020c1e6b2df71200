/*
 * Caches a product row's name and count texts, right-side image, container layout, and the
 * productEdit and deleteProduct icons, each found once by id. A null itemView or an absent id
 * leaves that field null, so binding code must use safe calls.
 */
package com.dalrerel.cloudcoach.person.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ProductViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    var productName: TextView? = itemView?.findViewById(R.id.productName)

    var productCount: TextView? = itemView?.findViewById(R.id.productCount)

    var imageRightView: ImageView? = itemView?.findViewById(R.id.imageRightView)

    var productLayout: ViewGroup? = itemView?.findViewById(R.id.productLayout)

    var productEdit: ImageView? = itemView?.findViewById(R.id.productEdit)
    var deleteProduct: ImageView? = itemView?.findViewById(R.id.deleteProduct)
}
