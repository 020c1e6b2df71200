/*
 * Lists ClientItem entries with name, creation time, address, definition and an unread marker.
 * ClientViewHolder looks the row views up once. onBindViewHolder fills them from the item at the
 * bound position and sets the marker from the item's two counts, while InvisibleReadView lets a
 * caller hide the marker on one holder.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientItem
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

/**
 * 最近1周内客户筛选列表
 */
open class ClientWeekAdapter(context: Context) : BaseAdapter<ClientItem?>(context) {

    class ClientViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textName: TextView?
        var address: TextView?
        var createTime: TextView?
        var definition: TextView?
        var unreadView: TextView?

        init {
            textName = itemView?.findViewById(R.id.textName)
            address = itemView?.findViewById(R.id.address)
            createTime = itemView?.findViewById(R.id.createTime)
            definition = itemView?.findViewById(R.id.definition)
            unreadView = itemView?.findViewById(R.id.unreadView)
        }
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ClientViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The cast holds only for holders built by getViewHolder.
        val clientViewHolder = holder as ClientViewHolder
        val item = dataList?.get(position)

        clientViewHolder.textName?.text = item?.name

        clientViewHolder.createTime?.text = item?.addtime_str

        clientViewHolder.address?.text = item?.dir

        clientViewHolder?.definition?.text = item?.definition
        // Every item must be non-null, since item!! throws NullPointerException otherwise. The
        // marker shows when the counts sum above zero, e.g. fo_count 0 plus msg_count 2 gives 2;
        // INVISIBLE keeps its space so the row does not shift.
        if (item!!.fo_count + item.msg_count > 0)
            clientViewHolder.unreadView?.visibility = View.VISIBLE
        else
            clientViewHolder.unreadView?.visibility = View.INVISIBLE
    }

    /**
     * Changes only the view, not the counts, so the next bind of that position shows the marker
     * again while they stay above zero.
     */
    fun InvisibleReadView(clientViewHolder: ClientViewHolder) {
        clientViewHolder.unreadView?.visibility = View.INVISIBLE
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_client_list_item
    }
}
