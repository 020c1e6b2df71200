package com.dalrerel.cloudcoach.home.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.HomeSearchItem
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class HomeSearchProjectHintViewHolder : BaseViewHolder {

    var searchName:TextView? = null
    var searchImg:ImageView? = null
    var tipInfoLayout:ViewGroup? = null
    /**
     * Holds the views of a project hint row. A missing itemView or id leaves that field null.
     */
    constructor(itemView: View?):super(itemView){
        searchName = itemView?.findViewById(R.id.searchName)
        searchImg = itemView?.findViewById(R.id.searchImg)
        tipInfoLayout = itemView?.findViewById(R.id.tipInfoLayout)

    }
    /**
     * Only the name text is set. The image and tip layout keep their layout defaults.
     */
    fun bindView(itemData: HomeSearchItem, position: Int) {
        searchName?.setText(itemData.name)
    }
}
