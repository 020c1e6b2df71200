/*
 * Shows an expandable two-level list in one flat data list: parent rows for groups and child rows
 * for selectable projects. Tapping a parent flips its isExpand flag and rotates its arrow. It then
 * inserts the parent's children directly after it, or removes them, finding the parent's current
 * index by its key. Tapping a child flips its isCheck flag and rebinds that row. getSelectedList
 * collects the checked items that are currently in the data list.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectCarryDownList

class ProjectCarryDownSelectedAdapter(context: Context): BaseAdapter<ProjectCarryDownList.Item>(context) {

    override fun getViewHolder(itemView: View): BaseViewHolder? {
        return ViewHolder(itemView)
    }

    /**
     * The view type from getItemViewType picks the layout. Unknown types fall back to the child
     * row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        when (viewType) {
            ProjectCarryDownList.Item.ITEM_TYPE_PARENT -> {
                return ParentViewHolder(LayoutInflater.from(context).inflate(R.layout.ch_project_carry_down_parent, parent, false))
            }
            ProjectCarryDownList.Item.ITEM_TYPE_CHILD -> {
                return ViewHolder(LayoutInflater.from(context).inflate(R.layout.ch_project_carry_down_list_item, parent, false))
            }
            else -> {
                return ViewHolder(LayoutInflater.from(context).inflate(R.layout.ch_project_carry_down_list_item, parent, false))
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_carry_down_list_item
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Assumes the data list is non-null whenever rows are being bound.
        val item = getDataList()!![position]

        when(getItemViewType(position)) {
            ProjectCarryDownList.Item.ITEM_TYPE_PARENT -> {
                val itemHolder = holder as ParentViewHolder

                // The expand state lives on the item itself, so a recycled or rebound parent row
                // keeps its state.
                itemHolder.itemView.setOnClickListener {
                    val itemParent = item as ProjectCarryDownList.ItemParent

                    itemParent.isExpand = !itemParent.isExpand

                    itemHolder.arrowsImageView?.let { it1 -> expandClick(it1, itemParent) }

                    if (itemParent.isExpand) {
                        // A null list also passes this check, because null != 0, and the let below
                        // then does nothing.
                        if (itemParent.list?.size != 0) {
                            // The position is looked up by key at tap time, because expanding or
                            // collapsing an earlier group shifts later indices.
                            val parentPosition = getCurrentPosition(itemParent.key)

                            // 添加所有子node
                            itemParent.list?.let { addAll(it, parentPosition+1) }
                        }
                    } else {
                        if (itemParent.list?.size != 0) {
                            val parentPosition = getCurrentPosition(itemParent.key)

                            // 删除所有子node
                            itemParent.list?.let { removeAll(it, parentPosition+1) }
                        }
                    }
                }

                // Shows the parent's own count field, not the size of its child list.
                itemHolder.stageText?.text = (item as ProjectCarryDownList.ItemParent).realname
                itemHolder.totalText?.text = "${item.count}个"
            }
            ProjectCarryDownList.Item.ITEM_TYPE_CHILD -> {
                val itemHolder = holder as ViewHolder

                itemHolder.textProjectName?.text = item.name
                itemHolder.statusName?.text = item.close_status_name
                itemHolder.textClientName?.text = item.client_name

                // The icon is set on every bind so a recycled row never keeps another item's check
                // state.
                if (item.isCheck) itemHolder.checkbox?.setImageResource(getCheckResId())
                else itemHolder.checkbox?.setImageResource(getUnCheckResId())

                itemHolder.itemView.setOnClickListener {
                    if (item.isCheck) {
                        item.isCheck = false
                    } else {
                        item.isCheck = true
                    }
                    // adapterPosition gives the row's current index even after rows above it were
                    // inserted or removed since binding.
                    notifyItemChanged(itemHolder.adapterPosition)
                }
            }
        }
    }

    // 动画效果
    fun expandClick(view: View, item: ProjectCarryDownList.Item) {
        // Expanding turns the arrow from 0 to 180 degrees and collapsing turns it from 180 to 360.
        // fillAfter keeps the final angle, so the arrow stays flipped after each 200 ms turn.
        var rotate: RotateAnimation? = null
        if (item.isExpand) {
            rotate = RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        } else {
            rotate = RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        }
        rotate.fillAfter = true
        rotate.duration = 200
        view.startAnimation(rotate)
    }

    override fun getItemViewType(position: Int): Int {
        // Positions outside the data list fall back to the base adapter's view type.
        if (position < 0 || position >= getDataList()?.size!!) {
            return super.getItemViewType(position)
        } else {
            val entity = getDataList()?.get(position);

            if (entity!!.isParent) {
                return ProjectCarryDownList.Item.ITEM_TYPE_PARENT;
            } else {
                return ProjectCarryDownList.Item.ITEM_TYPE_CHILD;
            }
        }
    }

    /**
     * 添加一个
     */
    fun add(projectListEntity: ProjectCarryDownList.Item, position: Int) {
        getDataList()?.add(position, projectListEntity)
        notifyItemInserted(position)
    }

    /**
     * 添加一组
     */
    fun addAll(list: List<ProjectCarryDownList.Item>, position: Int) {
        // Children are inserted as one block, so they appear in their original order starting at
        // position.
        getDataList()?.addAll(position, list)
        notifyItemRangeInserted(position, list.size)
    }

    /**
     * 删除一组
     */
    private fun removeAll(list: List<ProjectCarryDownList.Item>, position: Int) {
        // Removes `size` items, all at the same index. Each removal shifts the next child down
        // into that slot. For example, with children at 4 and 5 and position 4, two calls to
        // removeAt(4) delete both.
        val size = list.size
        if (size > 0) {
            var i = 0
            do {
                i++
                getDataList()?.removeAt(position)
            } while (i < size)
        }
        // When position is less than the removed count, the range is reported one index later and
        // then followed by a full refresh. Otherwise the exact removed range is reported.
        if (position < size) {
            notifyItemRangeRemoved(position + 1, list.size)
            notifyDataSetChanged()
        } else {
            notifyItemRangeRemoved(position, list.size)
        }
    }

    private fun getCurrentPosition(key: String?): Int {
        // Scans linearly and returns the first index whose key matches. It returns -1 for an empty
        // list or when no key matches.
        val size = getDataList()?.size?:0
        if (size > 0) {
            var i = 0
            do {

                val item = getDataList()!![i]

                if (key == item.key) {
                    return i;
                }
            } while (++i < size)
        }
        return -1
    }

    fun getSelectedList(): ArrayList<ProjectCarryDownList.Item>? {
        // Children of collapsed parents are not in the data list, so their check state is not
        // collected here.
        return getDataList()?.filter { it.isCheck } as ArrayList<ProjectCarryDownList.Item>?
    }

    private fun getCheckResId(): Int {
        return R.mipmap.ch_choice_checked_ico
    }

    private fun getUnCheckResId(): Int {
        return R.mipmap.ch_choice_normal_ico
    }

    /**
     * Views are looked up once when the holder is created. Each field is null if the inflated
     * layout lacks that id.
     */
    class ParentViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var arrowsImageView: ImageView? = itemView?.findViewById(R.id.arrowsImageView)
        var stageText: TextView? = itemView?.findViewById(R.id.stageText)
        var totalText: TextView? = itemView?.findViewById(R.id.totalText)
        var rootView: ViewGroup? = itemView?.findViewById(R.id.rootView)
    }

    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textProjectName: TextView? = itemView?.findViewById(R.id.txt_project_name)
        var statusName: TextView? = itemView?.findViewById(R.id.txt_status_name)
        var textClientName: TextView? = itemView?.findViewById(R.id.txt_client)
        var checkbox: ImageView? = itemView?.findViewById(R.id.checkbox)
        var itemLayout: RelativeLayout? = itemView?.findViewById(R.id.itemLayout)
    }
}
