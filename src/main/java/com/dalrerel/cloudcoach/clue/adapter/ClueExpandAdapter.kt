/*
 * Shows a two-level clue list as one flat RecyclerView list, in which each parent row is followed
 * by its child rows only while it is expanded. getItemViewType picks the row kind from each item's
 * isParent flag, and onCreateViewHolder inflates the matching layout. onBindViewHolder wires each
 * parent row so a tap toggles isExpand and splices its children into or out of dataList right
 * after the parent, which is found again by key. A long press on a parent opens a menu leading to
 * group management, and child rows receive the adapter's disableClick flag each time they are
 * bound.
 */
package com.dalrerel.cloudcoach.clue.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.ClueListChildViewHolder
import com.dalrerel.cloudcoach.clue.ClueListParentViewHolder
import com.dalrerel.cloudcoach.clue.activity.ClueListGroupManageActivity
import com.dalrerel.cloudcoach.clue.model.ClueListParent
import com.dalrerel.cloudcoach.clue.model.ClueListSub
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.widget.menudialog.ClueMenuDialog
import com.dalrerel.cloudcoach.widget.menudialog.MenuDialog

class ClueExpandAdapter(context: Context) : BaseAdapter<ClueListSub>(context) {

    /**
     * Copied into each child holder when it is bound, so a change reaches only rows bound
     * afterwards unless the list is refreshed.
     */
    var disableClick = false

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ClueListChildViewHolder(itemView)
    }

    /** {@inheritDoc} */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        val sub = dataList?.get(position) as ClueListSub
        val itemViewType: Int = getItemViewType(position)

        if (itemViewType == ClueListSub.ITEM_TYPE_PARENT) {
            //ParentViewHolder
            val parentViewHolder = holder as ClueListParentViewHolder
            // The arrow follows the state stored in the item, so a recycled holder shows the right
            // icon; expandClick uses the same two icons after a tap.
            if (sub.isExpand) {
                parentViewHolder.arrowsImageView?.setImageResource(R.mipmap.ch_project_parent_arrows)
            } else {
                parentViewHolder.arrowsImageView?.setImageResource(R.mipmap.ch_clue_parent_arrows)
            }
            parentViewHolder.itemView.setOnClickListener {
                val parentListEntity = sub as ClueListParent
                // The flag flips before the empty-list early return below, so the arrow still
                // turns for a parent with no children.
                parentListEntity.setExpand(!parentListEntity.isExpand)
                parentViewHolder.arrowsImageView?.let { expandClick(it, parentListEntity) }
                if (parentListEntity.isExpand) {
                    // An empty child list changes no rows; a null list also changes none, because
                    // the let blocks below are skipped.
                    if (parentListEntity.list != null && parentListEntity.list!!.size == 0) {
                        return@setOnClickListener
                    }
                    // The position is looked up by key at tap time rather than taken from bind,
                    // since earlier expands or collapses shift indices; for example, a parent at
                    // index 2 with 3 children gets them inserted at 3, 4 and 5.
                    val position = getCurrentPosition(parentListEntity.key)
                    val dataList = parentListEntity.list
                    dataList?.let { list ->
                        addAll(list, position + 1)
                    }
                } else {
                    if (parentListEntity.list != null && parentListEntity.list!!.size == 0) {
                        return@setOnClickListener
                    }
                    // Collapsing removes as many rows as the parent has children, starting right
                    // after it; with the parent at 2 and 3 children, index 3 is removed three
                    // times, which relies on the children still sitting directly below.
                    val position = getCurrentPosition(parentListEntity.key)
                    val dataList = parentListEntity.list
                    dataList?.let { list ->
                        removeAll(list, position + 1)
                    }
                }
            }

            // Opens a menu with one entry, which starts ClueListGroupManageActivity with an empty
            // Bundle.
            parentViewHolder.itemView.setOnLongClickListener {
                val menuDialog = ClueMenuDialog(context!!).apply {
                    addMenu(0, "分组管理", object : MenuDialog.MenuCommand {
                        override fun onClick() {
                            ActivityUtils.startActivity(
                                Bundle(),
                                ClueListGroupManageActivity::class.java,
                                0, 0
                            )
                        }
                    })
                }
                menuDialog.showAsUpCentre(parentViewHolder.itemView)
                // Returning true consumes the long press, so the click listener does not also
                // toggle expansion.
                true
            }

            // Both branches set a background, so a recycled holder never keeps the previous row's
            // look.
            if (sub.mine) {
                parentViewHolder.rootView?.setBackgroundResource(R.color.workbench_bg)
            } else {
                parentViewHolder.rootView?.setBackgroundResource(R.drawable.ch_card_back)
            }
            parentViewHolder.bindView(sub as ClueListParent, position)
        } else if (itemViewType == ClueListSub.ITEM_TYPE_CHILD) {
            val childViewHolder = holder as ClueListChildViewHolder
            childViewHolder.disableClick = disableClick
            childViewHolder.bindView(holder, sub)
        }
    }

    fun expandClick(view: ImageView, projectListSubEntity: ClueListSub) {
        if (projectListSubEntity.isExpand) {
            view.setImageResource(R.mipmap.ch_project_parent_arrows)
        } else {
            view.setImageResource(R.mipmap.ch_clue_parent_arrows)
        }
    }

    /** {@inheritDoc} */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == ClueListSub.ITEM_TYPE_PARENT) {
            return ClueListParentViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.ch_clue_list_parent_item, parent,
                    false
                )
            )
        } else if (viewType == ClueListSub.ITEM_TYPE_CHILD) {
            return ClueListChildViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.ch_clue_list_child_item, parent,
                    false
                )
            )
        }
        // Unknown view types fall back to the child layout, matching getViewHolder and
        // getLayoutId.
        return ClueListChildViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.ch_clue_list_child_item, parent,
                false
            )
        )
    }

    /** {@inheritDoc} */
    override fun getItemViewType(position: Int): Int {
        // Out-of-range positions defer to the base class; a null dataList throws here because of
        // the !! on its size.
        return if (position >= 0 && position < dataList?.size!!) {
            val sub = dataList?.get(position) as ClueListSub
            if(sub.isParent) {
                 ClueListSub.ITEM_TYPE_PARENT
            } else{
                 ClueListSub.ITEM_TYPE_CHILD
            }
        } else {
            super.getItemViewType(position)
        }
    }

    /**
     * Inserts into dataList and then notifies only that slot, so RecyclerView can animate it; the
     * position must lie within 0..size or the list throws.
     */
    fun add(projectListEntity: ClueListSub, position: Int) {
        dataList?.add(position, projectListEntity)
        notifyItemInserted(position)
    }

    /**
     * Inserts the whole list starting at position, so the children keep their order; with position
     * 3 and 2 items, they land at 3 and 4.
     */
    fun addAll(list: List<ClueListSub>, position: Int) {
        dataList?.addAll(position, list)
        notifyItemRangeInserted(position, list.size)
    }

    /**
     * Removes size rows one at a time at the same index, each removal shifting the next row into
     * that index.
     */
    private fun removeAll(list: List<ClueListSub>, position: Int) {
        val size = list.size
        if (size > 0) {
            for (i in 0 until size) {
                dataList?.removeAt(position)
            }
        }
        if (position < size) {
            notifyItemRangeRemoved(position + 1, list.size)
            notifyDataSetChanged()
        } else {
            notifyItemRangeRemoved(position, list.size)
        }
    }

    /**
     * Linear scan comparing keys that returns the first match, or -1 when dataList is null, empty
     * or has no row with that key.
     */
    private fun getCurrentPosition(key: String): Int {
        val size = if(dataList == null) 0 else dataList!!.size
        if (size > 0) {
            for (i in 0 until size) {
                val sub = dataList?.get(i) as ClueListSub
                if (key == sub.key) {
                    return i
                }
            }
        }
        return -1
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_clue_list_child_item
    }
}
