/*
 * Shows weekly items as one flat list where parent entries get view type 0 and all other entries
 * get type 1. Tapping a parent flips its isExpand flag and rotates its arrow. It then either
 * splices the parent's child list into dataList right after the parent or removes that many rows
 * after it. The parent is found again by type_id at click time, since earlier expansions shift
 * indices. On each bind, child holders get the shared AddNoteView and parent holders get the
 * currentWeek flag.
 */
package com.dalrerel.cloudcoach.weekly.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.weekly.entity.WeeklyItemCommEntity
import com.dalrerel.cloudcoach.weekly.entity.WeeklyItemParentEntity
import com.dalrerel.cloudcoach.weekly.entity.WeeklyItemSubEntity
import com.dalrerel.cloudcoach.weekly.view.AddNoteView
import com.dalrerel.cloudcoach.weekly.viewholder.WeeklyChildViewHolder
import com.dalrerel.cloudcoach.weekly.viewholder.WeeklyParentViewHolder

class ExpandWeeklyAdapter(context: Context) : BaseAdapter<WeeklyItemCommEntity>(context) {

    /**
     * Null until bindView is called; each child row gets whatever value this holds when it binds.
     */
    private var addView: AddNoteView? = null
    fun bindView(view: AddNoteView?) {
        this.addView = view
    }

    /**
     * Copied into parent holders only when they bind, so a change reaches only rows bound
     * afterwards.
     */
    var currentWeek = false

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return WeeklyChildViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val entity = dataList!![position];
        when (getItemViewType(position)) {
            0 -> {
                val holder1 = holder as WeeklyParentViewHolder
                holder1.itemView.setOnClickListener {
                    val it = entity as WeeklyItemParentEntity
                    it.isExpand = !it.isExpand
                    holder1.arrowsImageView?.let { it1 -> expandClick(it1, it) }
                    if (it.isExpand) {
                        // For an empty child list the flag and arrow still flip but no rows
                        // change; a null list skips this return and also the let below.
                        if (it.list?.size == 0) {
                            return@setOnClickListener
                        }
                        // 说明是展开，需要在此下面插入数据
                        val position = getCurrentPosition(it.type_id);
                        // Example: a parent at index 2 with three children inserts them at indices
                        // 3, 4 and 5.
                        it.list?.let { list -> addAll(list, position + 1) }
                    } else {
                        if (it.list?.size == 0) {
                            return@setOnClickListener
                        }
                        // 说明是关闭, 需要关闭下面的数据
                        val position = getCurrentPosition(it.type_id)
                        // Assumes the list.size rows after the parent are still its children,
                        // which holds when the branch above inserted them.
                        it.list?.let { list -> removeAll(list, position + 1) }
                    }
                }
                holder1.currentWeek = currentWeek
                holder1.bindView(entity as WeeklyItemParentEntity, position)
            }
            1 -> {
                val holder1 = holder as WeeklyChildViewHolder
                holder1.bindView(addView)
                holder1.bindView(entity as WeeklyItemSubEntity)
                holder.itemView.setOnClickListener {
                    // The position is read at click time, so it follows range inserts and removals.
                    val clicked = holder.adapterPosition
                    // A negative position means the holder is no longer tied to a row, so the
                    // click is dropped.
                    if (clicked >= 0) listener?.onItemClick(holder.itemView, clicked)
                }
            }
        }


    }

    /**
     * Expanding turns the arrow from 0 to 180 degrees about its center, and collapsing turns it
     * from 180 to 360, which looks like 0. fillAfter keeps the end angle.
     */
    fun expandClick(view: View, item: WeeklyItemParentEntity) {
        var animation: RotateAnimation? = null
        if (item.isExpand) {
            animation = RotateAnimation(
                0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
            )

        } else {
            animation = RotateAnimation(
                180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
        }
        animation.fillAfter = true
        animation.duration = 200
        view?.startAnimation(animation)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        when (viewType) {
            0 -> {
                // Parent
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.ch_expand_weekly_parent, parent, false)
                return WeeklyParentViewHolder(view)
            }
            1 -> {
                // Child
                // data 为子项
                val childView = LayoutInflater.from(context)
                    .inflate(R.layout.ch_weekly_list_child_item, parent, false)
                return WeeklyChildViewHolder(childView)
            }
        }
        val view = LayoutInflater.from(context)
            .inflate(R.layout.ch_weekly_list_child_item, parent, false)
        return WeeklyChildViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        if ((position >= 0) && (position < dataList!!.size)) {
            val o = dataList!![position]
            return if (o is WeeklyItemParentEntity) 0 else 1
        }
        return super.getItemViewType(position)
    }

    fun add(item: WeeklyItemCommEntity, position: Int) {
        dataList?.add(position, item)
        notifyItemInserted(position)
    }

    fun addAll(list: List<WeeklyItemCommEntity>, position: Int) {
        this.dataList?.addAll(position, list)
        notifyItemRangeInserted(position, list.size)
    }

    /**
     * Removes len items at the same index because each removal shifts the next one down; e.g.
     * position 3 and two children removes the rows first at indices 3 and 4.
     */
    private fun removeAll(list: List<WeeklyItemCommEntity>, position: Int) {
        val len = list.size
        if (len > 0) {
            var i = 0;
            while (true) {
                if (i++ >= len) break;
                dataList?.removeAt(position)
            }
        }
        // With position 1 and three children this sends a range notice and then a full refresh
        // that redraws every row; with position 5 only the exact range is notified.
        if (position < len) {
            // 位置小于移除数量时, 额外使用 notifyDataSetChanged 全部刷新
            notifyItemRangeRemoved(position + 1, list.size)
            notifyDataSetChanged()
        } else {
            notifyItemRangeRemoved(position, list.size)
        }
    }

    /**
     * Scans from the front and returns the index of the first parent whose type_id equals key, or
     * -1 when none matches or the list is null or empty.
     */
    private fun getCurrentPosition(key: String?): Int {
        val len = dataList?.size ?: 0
        if (len > 0) {
            var i = 0
            while (true) {
                val it = dataList!![i++]
                if (it is WeeklyItemParentEntity) {
                    if (key == it.type_id) {
                        return i - 1
                    }
                }

                if (i >= len) {
                    break
                }
            }
        }
        return -1
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_weekly_list_child_item
    }
}
