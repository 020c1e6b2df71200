/*
 * Shows a list of function introductions by title; tapping a row opens
 * `FunctionIntrDetailsActivity` with that item's `url` in the Bundle under `FUNC_INTRO_URL`.
 */
package com.dalrerel.cloudcoach.person.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.person.activity.FunctionIntrDetailsActivity
import com.dalrerel.cloudcoach.person.model.FunctionIntroducedItem
import com.dalrerel.cloudcoach.person.viewholder.FunctionIntroducedViewHolder
import com.dalrerel.cloudcoach.utils.Constants

class FunctionIntroducedAdapter(context: Context) : BaseAdapter<FunctionIntroducedItem?>(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_function_introduced_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return FunctionIntroducedViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val vh: FunctionIntroducedViewHolder = holder as FunctionIntroducedViewHolder
        // A null `dataList` gives a null item, which leaves the title empty and sends a null url
        // when tapped.
        val item: FunctionIntroducedItem? = dataList?.get(position)
        vh.introduce?.text = item?.title

        // The listener captures this bind's item, so a recycled holder passes the url of whatever
        // item it was last bound to.
        vh.introducedLayout?.setOnClickListener(){itView ->
            var bundle = Bundle()
            bundle.putString(Constants.FUNC_INTRO_URL, item?.url)
            ActivityUtils.startActivity(bundle,
                FunctionIntrDetailsActivity::class.java,
                0,
                0)
        }
    }
}
