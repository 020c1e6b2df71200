/*
 * Shows a two-level client list as one flat RecyclerView list, where parent rows and the child
 * rows of expanded parents sit side by side in dataList. getItemViewType picks the row kind from
 * isParent(), onCreateViewHolder inflates the matching layout, and onBindViewHolder binds it.
 * Tapping a parent flips its isExpand flag and rotates its arrow through expandClick. It then
 * finds the parent's current index by key with getCurrentPosition, and either inserts its children
 * right after that index or removes the same number of rows from there. Children are not tracked
 * separately, so collapsing relies on the rows after the parent still being exactly that parent's
 * list.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientList
import com.dalrerel.cloudcoach.client.model.ClientListSub
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.viewholder.ClientListChildViewHolder
import com.dalrerel.cloudcoach.viewholder.ClientListParentViewHolder

class ExpandClientAdapter(context: Context) : BaseAdapter<ClientListSub>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder? {
        return ClientListChildViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // If dataList is null this cast throws, because a null result cannot be cast to the
        // non-null type.
        val clientListSub = dataList?.get(position) as ClientListSub

        val itemViewType = getItemViewType(position)
        if (itemViewType == ClientListSub.ITEM_TYPE_PARENT) {
            val viewHolder = holder as ClientListParentViewHolder
            // The listener is set on each bind and reads the parent's state only when tapped;
            // isExpand is flipped first so that both the arrow and the branch below see the new
            // state.
            holder.itemView.setOnClickListener { v ->
                val clientList = clientListSub as ClientList
                clientList.isExpand = !clientList.isExpand
                if (viewHolder.arrowsImageView != null) {
                    expandClick(
                        viewHolder.arrowsImageView!!,
                        clientList
                    )
                }
                if (clientList.isExpand) {
                    // 展开：把子项插入到父项后面
                    if (clientList.list?.size != 0) {
                        // The parent's index is looked up by key at tap time instead of using the
                        // bound position, because earlier expansions shift rows; if the key is
                        // missing, pos is -1 and the children go in at index 0.
                        val pos = getCurrentPosition(clientList.key)
                        // When list is null the size check above still passes, but let then skips,
                        // so nothing is inserted.
                        clientList.list?.let { addAll(it, pos + 1) }
                    }
                } else {
                    // 收起：移除父项后面的子项
                    if (clientList.list?.size != 0) {
                        val pos = getCurrentPosition(clientList.key)
                        // Removes as many rows as the parent has children, starting just after the
                        // parent.
                        clientList.list?.let { removeAll(it, pos + 1) }
                    }
                }
            }
            viewHolder.bindView(clientListSub as ClientList, position);
        } else if (itemViewType == ClientListSub.ITEM_TYPE_CHILD) {
            val viewHolder = holder as ClientListChildViewHolder
            viewHolder.bindView(viewHolder, clientListSub);
        }
    }

    fun expandClick(view: View, clientListSubEntity: ClientListSub) {
        // Expanding turns the arrow from 0 to 180 degrees and collapsing turns it from 180 to 360,
        // both around the view's centre, so each tap continues a half turn in the same direction
        // and 360 looks the same as the start.
        val rotateAnimation: RotateAnimation = if (clientListSubEntity.isExpand) {
            RotateAnimation(
                0.0f,
                180.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
        } else {
            RotateAnimation(
                180.0f,
                360.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
        }
        // fillAfter keeps the final angle once the 200 ms animation ends; without it the arrow
        // would snap back to its original angle.
        rotateAnimation.fillAfter = true
        rotateAnimation.duration = 200
        view.startAnimation(rotateAnimation)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Only the parent type uses the parent layout; the child type and any other value both
        // inflate getLayoutId().
        return if (viewType == ClientListSub.ITEM_TYPE_PARENT) {
            ClientListParentViewHolder(LayoutInflater.from(context).inflate(
                R.layout.ch_expand_client_parent,
                parent,
                false)
            )
        } else if (viewType == ClientListSub.ITEM_TYPE_CHILD) {
            ClientListChildViewHolder(LayoutInflater.from(context)
                .inflate(getLayoutId(), parent, false))
        } else {
            ClientListChildViewHolder(LayoutInflater.from(context)
                .inflate(getLayoutId(), parent, false))
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Rows inside the list are typed by isParent(); the !! throws when dataList is null, and
        // positions out of range fall back to the base adapter's type.
        if (position >= 0 && position < dataList?.size!!) {
            val clientListSub = dataList?.get(position) as ClientListSub
            return if (clientListSub.isParent()) ClientListSub.ITEM_TYPE_PARENT else ClientListSub.ITEM_TYPE_CHILD
        }
        return super.getItemViewType(position)
    }

    /**
     * Inserts one row and notifies only that slot, so RecyclerView animates the insertion instead
     * of rebinding every row.
     */
    fun add(clientListEntity: ClientListSub, position: Int) {
        if (dataList != null) {
            dataList!!.add(position, clientListEntity)
        }
        notifyItemInserted(position)
    }

    fun addAll(list: List<ClientListSub>, position: Int) {
        if (dataList != null) {
            dataList!!.addAll(position, list)
        }
        // The range notice covers list.size rows starting at position, which matches the block
        // just inserted.
        notifyItemRangeInserted(position, list.size)
    }

    /**
     * 获取 key 对应项的位置，找不到时返回 -1
     */
    private fun getCurrentPosition(key: String?): Int {
        // Scans rows in order and returns the first whose key equals the given one; a null key
        // matches a row whose key is also null.
        val size: Int = if (dataList == null) 0 else dataList!!.size
        if (size > 0) {
            for (i in 0 until size) {
                val searchList = dataList?.get(i) as ClientListSub
                if (key == searchList.key) {
                    return i
                }
            }
        }
        return -1
    }

    private fun removeAll(list: List<ClientListSub>, pos: Int) {
        val len = list.size
        if (len > 0) {
            for (i in 0 until len) {
                if (dataList != null) {
                    // Removing at the same index len times deletes the consecutive block starting
                    // at pos, because each removal shifts the next row down into pos.
                    dataList!!.removeAt(pos)
                }
            }
        }
        if (pos < len) {
            notifyItemRangeRemoved(pos + 1, list.size)
            notifyDataSetChanged()
        } else {
            notifyItemRangeRemoved(pos, list.size)
        }
    }

    override fun getLayoutId(): Int =
        R.layout.ch_client_list_home_report_item
}
