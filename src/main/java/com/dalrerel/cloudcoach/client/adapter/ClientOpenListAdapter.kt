/*
 * Renders a list of ListDTO client entries, one row per item, with seven labelled TextViews.
 * getViewHolder wraps each row view in ClientViewHolder, which looks its TextViews up once, and
 * onBindViewHolder fills them from the item at the bound position. getLayoutId names the row
 * layout whose ids the holder expects.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientOpenListDataEntity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class ClientOpenListAdapter(context: Context) :
    BaseAdapter<ClientOpenListDataEntity.DataDTO.ListDTO?>(context) {
    /**
     * findViewById gives null for an id missing from the view, and every later write goes through
     * ?. so such a view is simply skipped.
     */
    class ClientViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textNameView: TextView?
        var backCountView: TextView?
        var lastOwnerView: TextView?
        var createView: TextView?
        var createTimeView: TextView?
        var backTimeView: TextView?
        var groupView: TextView?

        init {
            textNameView = itemView?.findViewById(R.id.textNameView)
            backCountView = itemView?.findViewById(R.id.backCountView)
            lastOwnerView = itemView?.findViewById(R.id.lastOwnerView)
            createView = itemView?.findViewById(R.id.createView)
            createTimeView = itemView?.findViewById(R.id.createTimeView)
            backTimeView = itemView?.findViewById(R.id.backTimeView)
            groupView = itemView?.findViewById(R.id.groupView)
        }
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ClientViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The cast holds only for holders built by getViewHolder; any other holder type throws
        // ClassCastException.
        val clientViewHolder = holder as ClientViewHolder
        val item = dataList?.get(position)

        clientViewHolder.textNameView?.text = item?.name

        // String.plus takes Any?, so a null field is appended as the literal text null after the
        // label.
        clientViewHolder.backCountView?.text = "退回次数：".plus(item?.sendBackCount)

        clientViewHolder.lastOwnerView?.text = "最后负责人：".plus(item?.lastUserid)

        clientViewHolder.createView?.text = "创建人：".plus(item?.userRealname)

        clientViewHolder.createTimeView?.text = "创建时间：".plus(item?.addtimeStr)

        // TextUtils.isEmpty is true for both null and "", so the back-time row shows only when
        // createTimeStr has text, and GONE also drops its space.
        if (!TextUtils.isEmpty(item?.createTimeStr)) {
            clientViewHolder.backTimeView?.text = "退回时间：".plus(item?.createTimeStr)
            clientViewHolder.backTimeView?.visibility = View.VISIBLE
        } else {
            // Clearing the text resets a recycled row that earlier showed a back time.
            clientViewHolder.backTimeView?.text = ""
            clientViewHolder.backTimeView?.visibility = View.GONE
        }

        clientViewHolder.groupView?.text = "公海池：".plus(item?.gonghaiName)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_open_list_item
    }
}
