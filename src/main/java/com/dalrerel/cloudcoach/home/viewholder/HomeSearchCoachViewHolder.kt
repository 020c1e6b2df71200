/*
 * Caches a coach row's name, image and layout views, found once in the constructor. There is no
 * bind method, so callers fill the row through these public fields.
 */
package com.dalrerel.cloudcoach.home.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class HomeSearchCoachViewHolder : BaseViewHolder {

    var searchName:TextView? = null
    var searchImg:ImageView? = null
    var tipInfoLayout:ViewGroup? = null

    constructor(itemView: View?):super(itemView){
        searchName = itemView?.findViewById(R.id.searchName)
        searchImg = itemView?.findViewById(R.id.searchImg)
        tipInfoLayout = itemView?.findViewById(R.id.tipInfoLayout)
    }

}
