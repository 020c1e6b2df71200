/*
 * Shows one parent row of a weekly list. The constructor looks up the row's child views once. On
 * each bind it fills in the type name, the number of child items and the completion rate, with
 * each label drawn in grey through Html.fromHtml.
 */
package com.dalrerel.cloudcoach.weekly.viewholder

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.weekly.entity.WeeklyItemParentEntity

class WeeklyParentViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    var arrowsImageView: ImageView? = null

    var textName: TextView? = null

    var totalText: TextView? = null

    var rootView: ViewGroup? = null

    var amountText: TextView? = null


    var currentWeek: Boolean = false



    init {
        arrowsImageView = itemView?.findViewById(R.id.arrowsImageView)
        textName = itemView?.findViewById(R.id.textName)
        totalText = itemView?.findViewById(R.id.totalText)
        // This view is looked up with an id from the io.rong.imkit R class, not the app's own R
        // class.
        rootView = itemView?.findViewById(io.rong.imkit.R.id.rootView)
        amountText = itemView?.findViewById(R.id.amountText)

    }

    fun bindView(itemData: WeeklyItemParentEntity, position: Int) {

        textName?.text = itemData.type_name



        // If list is null, totalNumber is null and the string template prints it as the text null.
        val totalNumber = itemData?.list?.size

        val totalString = "<font color=${"#b4b4b4"}>总数：</font>$totalNumber"
        val percentageCompleteString = "<font color=${"#b4b4b4"}>完成率：</font>${itemData.percentage_complete}"

        totalText?.text = Html.fromHtml(totalString)

        amountText?.text = Html.fromHtml(percentageCompleteString)



    }

}
