/*
 * Shows parents and their children in one flat data list and expands or collapses a parent by
 * splicing its pro_list into or out of that list right after the parent. getItemViewType picks
 * parent or child from isParent, and onCreateViewHolder inflates the matching layout. A tap on a
 * parent flips isExpand, rotates its arrow and inserts or removes its children. The isExpand flag
 * and the list contents must stay in step: while a parent is marked expanded, exactly its children
 * are expected to sit directly after it.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectListParent
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.project.viewholder.ProjectListChildViewHolder
import com.dalrerel.cloudcoach.project.viewholder.ProjectListParentViewHolder

/**
 * 描述：可展开的项目列表Adapter
 */
class ExpandProjectAdapter(context: Context) : BaseAdapter<ProjectListSub>(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_project_list_child_item
    }

    /**
     * Copied into each child holder when that child is bound, so a change only reaches rows bound
     * afterwards.
     */
    var isResource: String? = null

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return ProjectListChildViewHolder(itemView)
    }

    /**
     * Any view type other than parent falls back to the child layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return if (viewType == ProjectListSub.ITEM_TYPE_PARENT) {
            ProjectListParentViewHolder(
                LayoutInflater.from(context).inflate(R.layout.ch_expand_project_parent, parent, false)
            )
        } else if (viewType == ProjectListSub.ITEM_TYPE_CHILD) {
            ProjectListChildViewHolder(
                LayoutInflater.from(context).inflate(R.layout.ch_project_list_child_item, parent, false)
            )
        } else {
            ProjectListChildViewHolder(
                LayoutInflater.from(context).inflate(R.layout.ch_project_list_child_item, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val dataList = getDataList()
        val item = dataList!![position]
        val itemViewType = getItemViewType(position)
        if (itemViewType == ProjectListSub.ITEM_TYPE_PARENT) {
            val viewHolder = holder as ProjectListParentViewHolder
            // A new listener is set on every bind, and it captures the item held at that position
            // at bind time.
            viewHolder.itemView.setOnClickListener {
                item as ProjectListParent
                // This is the state before the flip: true means the children are currently shown
                // and must be removed.
                val isExpand = item.isExpand
                item.isExpand = !isExpand
                val imageView = viewHolder.arrowsImageView
                imageView?.let { expandClick(it, item) }
                if (isExpand) {
                    // A parent without children only toggles its flag and arrow; the list is left
                    // unchanged.
                    if (item.pro_list == null || item.pro_list?.size == 0)
                        return@setOnClickListener
                    // The parent's index is looked up by key instead of using the bound position,
                    // because inserts or removes above it may have moved it. For example, a parent
                    // bound at 2 sits at 5 after an earlier parent expands with 3 children, so its
                    // children start at 6.
                    val start = getCurrentPosition(item.key)
                    removeAll(item.pro_list!!, start + 1)
                } else {
                    if (item.pro_list == null|| item.pro_list?.size == 0)
                        return@setOnClickListener
                    val startIndex = getCurrentPosition(item.key)
                    addAll(item.pro_list!!,startIndex +1)
                }
            }
            // Binds the parent row after its listener is set.
            viewHolder.bindView(item as ProjectListParent, position)
        } else if (itemViewType == ProjectListSub.ITEM_TYPE_CHILD) {
            val viewHolder = holder as ProjectListChildViewHolder
            viewHolder.bindView(viewHolder,item)
            viewHolder.isResource = isResource
        }
    }

    /**
     * Called after the flip, so isExpand is the new state. Expanding turns the arrow from 0 to 180
     * degrees and collapsing turns it from 180 to 360, both around the view's centre. fillAfter
     * keeps the final angle once the 200 ms animation ends.
     */
    fun expandClick(view: View, projectListSubEntity: ProjectListParent) {
        val rotateAnimation: RotateAnimation
        if (projectListSubEntity.isExpand) {
            rotateAnimation = RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        } else {
            rotateAnimation = RotateAnimation(180f, 360!!.toFloat(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        }
        rotateAnimation.fillAfter = true
        rotateAnimation.duration = 200
        view.startAnimation(rotateAnimation)
    }

    override fun getItemViewType(position: Int): Int {
        // Positions outside the list are passed to the base class. Inside the list, isParent
        // decides the type.
        return if (position < 0 || position >= dataList!!.size) super.getItemViewType(position) else {
            val subEntity = dataList!![position]
            if (subEntity.isParent) ProjectListSub.ITEM_TYPE_PARENT else ProjectListSub.ITEM_TYPE_CHILD
        }
    }



    /**
     * 单独插入一条
     *
     * @param projectListEntity 　数据
     * @param position 　插入位置
     */
    fun add(projectListEntity: ProjectListSub, position: Int) {
        // Inserts the item and shifts later rows down. The position must lie within 0..size.
        dataList?.add(position, projectListEntity)
        notifyItemInserted(position)
    }

    /**
     * 批量插入数据
     *
     * @param list 需要插入的数据集合
     * @param position 　开始插入的位置
     */
    fun addAll(list: List<ProjectListSub>, position: Int) {
        // The whole list goes in as one contiguous block and is reported as a single inserted
        // range.
        dataList?.addAll(position, list)
        notifyItemRangeInserted(position, list.size)
    }

    /**
     * 批量删除子节点
     *
     * @param list 需要删除的数据集合
     * @param position 　从哪个位置开始删除
     */
    private fun removeAll(list: List<ProjectListSub>, position: Int) {
        // Calls removeAt on the same index size times, because each removal shifts the next child
        // into that index. With a parent at 4 and 3 children, position is 5 and the entries at 5,
        // 6 and 7 are removed.
        val size = list.size
        if (size > 0) {
            for (i in 0 until size) {
                dataList?.removeAt(position)
            }
        }
        // The branch depends on the start index compared with the child count. Position 5 with 3
        // children takes the else branch and reports 5..7 as removed. Position 1 with 3 children
        // takes the first branch, which also redraws the whole list.
        if (position < size) {
            notifyItemRangeRemoved(position + 1, list.size)
            notifyDataSetChanged()
        } else {
            notifyItemRangeRemoved(position, list.size)
        }
    }

    /**
     * 获取parent本身在列表中所在的position
     *
     * @param key 唯一的key
     * @return 未找到时返回-1
     */
    private fun getCurrentPosition(key: String?): Int {
        // Scans linearly from index 0 and returns the first match, so a duplicate key resolves to
        // the earliest row. An empty or null list gives -1.
        val size = dataList?.size ?: 0
        if (size > 0) {
            var index = 0
            while (true) {
                val i = index + 1
                val item = dataList!![index]
                if (key == item.key) {
                    return index
                }
                if (i < size) {
                    index = i
                } else {
                    break
                }
            }
        }
        return -1
    }
}
