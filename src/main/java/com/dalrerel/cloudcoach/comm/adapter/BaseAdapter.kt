/*
 * Base RecyclerView adapter for a typed list. Subclasses supply a layout id and a view holder,
 * onCreateViewHolder inflates that layout for each new row, and onBindViewHolder routes a tap on
 * the whole row to the optional OnItemClick listener. The row count comes from listData, which
 * dataListOf also exposes. A BaseView can be stored and read back, but nothing here uses it.
 */
package com.dalrerel.cloudcoach.comm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

abstract class BaseAdapter<T>(context: Context) : DataListAdapter<T>() {

    protected var listData: MutableList<T> = ArrayList()
    protected var inflater = LayoutInflater.from(context)
    var context: Context? = null
        protected set

    private var baseView: BaseView? = null

    interface OnItemClick {
        fun onItemClick(view: View, position: Int)
    }

    protected var listener : OnItemClick? = null

    init {
        this.context = context
    }

    abstract fun getLayoutId(): Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // attachToRoot is false because RecyclerView adds the row to its parent itself. The parent
        // only supplies the layout params.
        val itemView = inflater.inflate(getLayoutId(), parent, false)
        return getViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The position is captured at bind time. A subclass that calls super and then sets its own
        // click listener replaces this one.
        holder.itemView?.setOnClickListener(View.OnClickListener { view -> listener?.onItemClick(holder.itemView, position) })
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    fun getView(): BaseView? {
        return baseView
    }

    fun setView(view: BaseView?) {
        this.baseView = view
    }

    /**
     * Returns listData itself, not a copy, so changes made through it change what getItemCount
     * counts.
     */
    override fun dataListOf(): MutableList<T> = listData

    fun setOnItemClick(listener: OnItemClick?){
        this.listener = listener
    }
}
