/*
 * Looks up four child views by id once, when the holder is built, and keeps them in public
 * nullable fields: three text views and one image view.
 */
package com.dalrerel.cloudcoach.business.payment.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class CreatPaymentProductViewHolder(itemView: View?) : BaseViewHolder(itemView) {
    var productName: TextView? = null
    var noMoney: TextView? = null
    var lastMoney: TextView? = null
    var editeImage: ImageView? = null


    /**
     * findViewById infers its type from each field, so a view of another class under that id makes
     * the assignment throw.
     */
    init {
        productName = itemView?.findViewById(R.id.productName)
        noMoney = itemView?.findViewById(R.id.noMoney)
        lastMoney = itemView?.findViewById(R.id.lastMoney)
        editeImage = itemView?.findViewById(R.id.editeImage)
    }
}
