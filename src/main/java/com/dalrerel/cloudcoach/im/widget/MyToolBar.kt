/*
 * Builds a vertical toolbar that inflates the tool_bar layout and shows a grid of icon-and-caption
 * items in its listView RecyclerView. Each item is described by a ToolBarModel; add, clear, remove
 * and removeRes edit the adapter's toolList and then call notifyDataSetChanged so the grid
 * redraws. Binding attaches a click listener that runs the item's MenuCommand.
 */
package com.dalrerel.cloudcoach.im.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.im.R

class MyToolBar(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    /**
     * Created on first access, which happens in init when it is assigned to the RecyclerView.
     */
    private val adapter: Adapter by lazy { Adapter(context) }

    class ToolBarModel(
        var resId: Int, var caption: String, click: MenuCommand
    ) {
        /**
         * Nullable, so onBindViewHolder calls it through ?. and a null click leaves the item
         * inert.
         */
        var click: MenuCommand? = click
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rootView: View? = itemView.findViewById(R.id.rootView)
        var imgIco: ImageView? = itemView.findViewById(R.id.imgIco)
        var txtCaption: TextView? = itemView.findViewById(R.id.txtCaption)
    }

    class Adapter(context: Context) : RecyclerView.Adapter<ViewHolder>() {
        var toolList: ArrayList<ToolBarModel> = ArrayList<ToolBarModel>();

        val inflater: LayoutInflater by lazy {
            LayoutInflater.from(context)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view: View = inflater.inflate(R.layout.tool_bar_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return toolList.size;
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val toolBarModel: ToolBarModel = toolList.get(position)
            holder.txtCaption?.text = toolBarModel.caption
            holder.imgIco?.setImageResource(toolBarModel.resId)
            // The listener captures this position's model, and every rebind replaces it, so a tap
            // runs the command of the item currently shown.
            holder.rootView?.setOnClickListener {
                toolBarModel.click?.onClick()
            }
        }
    }

    init {
        orientation = VERTICAL
        val rootView: View =
            LayoutInflater.from(context).inflate(R.layout.tool_bar, null)
        addView(rootView)

        val recyclerView = rootView.findViewById<RecyclerView>(R.id.listView)
        recyclerView.adapter = adapter
        // Four-column grid that never scrolls vertically
        recyclerView.layoutManager = object : GridLayoutManager(context, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
    }

    fun add(toolBarModel: ToolBarModel) {
        adapter.toolList.add(toolBarModel)
        adapter.notifyDataSetChanged()
    }

    fun clear() {
        adapter.toolList.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * index must lie in 0 until toolList.size, otherwise ArrayList.removeAt throws
     * IndexOutOfBoundsException.
     */
    fun remove(index: Int) {
        adapter.toolList.removeAt(index)
        adapter.notifyDataSetChanged()
    }

    fun removeRes(resId: Int) {
        for (item in adapter.toolList) {
            if (item.resId == resId) {
                // Only the first item with this resId is removed; the break is required because
                // continuing the for-each after removing from the ArrayList would throw
                // ConcurrentModificationException.
                adapter.toolList.remove(item)
                adapter.notifyDataSetChanged()
                break
            }
        }
    }

}
