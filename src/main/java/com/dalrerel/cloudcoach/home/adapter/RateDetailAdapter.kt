/*
 * Draws a ranked list of completion rates with one RateMemberlItem per row. The rank comes from
 * the row position, not from the data, so the list must arrive already ordered. Each bind sets the
 * rank badge, a progress bar, the percentage text, the name and a portrait. It also wires an edit
 * button whose click packs the item's ids and type into a Bundle and opens
 * ViewRateMoreEditActivity. Items of type "member" get a loaded head image, and tapping the
 * portrait goes to member detail through AppManager.
 */
package com.dalrerel.cloudcoach.home.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.home.activity.ViewRateMoreEditActivity
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.person.model.RateMemberlItem
import com.dalrerel.cloudcoach.person.viewholder.RateDetailViewHolder
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.HeadUtils

class RateDetailAdapter(context: Context) : BaseAdapter<RateMemberlItem>(context) {
    override fun getLayoutId(): Int = R.layout.ch_rate_detail_item

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return RateDetailViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as RateDetailViewHolder
        val item = dataList?.get(position)
        viewHolder.number?.setText((position + 1).toString())
        // completion_rates is force-unwrapped, so a null item or rate throws here. The same number
        // feeds both views; for example, 75 sets progress to 75 and the text reads "75%".
        viewHolder.progressBar?.progress = item?.completion_rates!!
        viewHolder.textName?.setText(item?.realname)
        viewHolder.textRate?.setText("${item?.completion_rates}%")
        // Only an isthis_dep of exactly "0" shows the edit button; INVISIBLE, unlike GONE, keeps
        // the button's space in the layout.
        if ("0" == item?.isthis_dep) {
            viewHolder.editRate?.visibility = View.VISIBLE
        } else {
            viewHolder.editRate?.visibility = View.INVISIBLE
        }
        // The listener is attached even when the button is hidden, and its values are read from
        // this bind's item at click time; the two zeros passed to startActivity are the enter and
        // exit animation resources.
        viewHolder.editRate?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("is_manager", item?.ismanager)
            bundle.putString(Constants.USER_ID, item?.userid)
            bundle.putString(Constants.DEP_ID, item?.departmentid)
            bundle.putString(Constants.WEEK_SKIP_TYPE, item?.type)
            ActivityUtils.startActivity(bundle, ViewRateMoreEditActivity::class.java, 0, 0)
        }
        // Only the exact type "member" loads a remote head through HeadUtils; any other type, null
        // included, shows the department icon.
        if (item?.type == "member") {
            PhotoManager.setUserHead(context as Context, viewHolder.protrait!!, HeadUtils.getHeadUrl(item?.head))
        } else {
            viewHolder.protrait?.setImageResource(R.mipmap.ch_department_icon)
        }
        // Ranks 1 to 3 swap the text number for a medal image; for example, position 0 is rank 1
        // and shows ch_rate_icon_one. From rank 4 on, the image is hidden and the number is shown.
        // Each branch sets both visibilities because rows are recycled.
        when (position + 1) {
            1 -> {
                viewHolder.numberIcon?.setVisibility(View.VISIBLE)
                viewHolder.number?.setVisibility(View.GONE)
                viewHolder.numberIcon?.setImageResource(R.mipmap.ch_rate_icon_one)
            }
            2 -> {
                viewHolder.numberIcon?.setVisibility(View.VISIBLE)
                viewHolder.number?.setVisibility(View.GONE)
                viewHolder.numberIcon?.setImageResource(R.mipmap.ch_rate_icon_two)
            }
            3 -> {
                viewHolder.numberIcon?.setVisibility(View.VISIBLE)
                viewHolder.number?.setVisibility(View.GONE)
                viewHolder.numberIcon?.setImageResource(R.mipmap.ch_rate_icon_three)
            }
            else -> {
                viewHolder.numberIcon?.setVisibility(View.INVISIBLE)
                viewHolder.number?.setVisibility(View.VISIBLE)
            }
        }
        viewHolder.protrait?.setOnClickListener {
            AppManager.gotoMemberDetail(item?.userid)
        }
    }
}
