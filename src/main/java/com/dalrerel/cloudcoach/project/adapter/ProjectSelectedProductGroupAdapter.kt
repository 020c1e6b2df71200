/*
 * Lists product groups as captions indented by level, marking a caption selected from the item's
 * own flags or from selectIndex.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.person.model.ProductList

class ProjectSelectedProductGroupAdapter(context: Context) : BaseAdapter<ProductList>(context) {
    var selectIndex: Int? = null
    /**
     * Filled by callers; selectList returns the map's values view, so it reflects later changes to
     * the map.
     */
    var chooseMap: HashMap<String, ProductList> = HashMap()
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return GroupViewHolder(itemView)
    }
    val selectList get() = chooseMap.values
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as GroupViewHolder
        val dataList = dataList
        val item = dataList?.get(position)
        viewHolder.caption?.text = item?.name
        // Level 0 gets a left padding of 25; a deeper level n gets 25*(n+1), so level 2 gets 75.
        if (item?.level?.toInt() == 0) {
            viewHolder.caption?.setPadding(25,15,15,15)
        } else {
            // 按层级缩进
            viewHolder.caption?.setPadding(25*(item?.level.toString().toInt()+1),15,15,15)
        }

        // The checks run in order: isChecked selects the caption, otherwise it is selected when
        // position equals selectIndex, and selectChecked, checked last, forces it unselected.
        if(item!=null&&item.isChecked) {
            viewHolder.caption?.isSelected = true
        }else {
            viewHolder.caption?.isSelected = (null != selectIndex && position == selectIndex)
        }

        if (item != null&&item.selectChecked) {
            viewHolder.caption?.isSelected = false
        }

    }


    override fun getLayoutId(): Int = R.layout.ch_project_selector_product_group

    private fun selectIitem(item: ProductList, viewHolder: GroupViewHolder){

    }

    class GroupViewHolder(view: View) : BaseViewHolder(view) {
        var caption: TextView? = null

        init {
            caption = view.findViewById(R.id.caption)
        }
    }
}
