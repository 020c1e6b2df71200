/*
 * Works like BaseAdapter, but each row is held as a string-keyed map and the class extends
 * RecyclerView.Adapter directly. Subclasses provide layoutId and getViewHolder, and rows are
 * inflated and click-wired the same way. setMapDataList replaces the whole list and redraws it,
 * and mapDataList exposes the live list for reading or editing.
 */
package com.dalrerel.cloudcoach.comm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

abstract class BaseMapAdapter<T>(context: Context) : RecyclerView.Adapter<BaseViewHolder>() {

    protected var listData: MutableList<HashMap<String, Any>> = ArrayList()
    protected var inflater = LayoutInflater.from(context)
    protected var context: Context? = null

    private var baseView: BaseView? = null

    interface OnItemClick {
        fun onItemClick(view: View, position: Int)
    }

    protected var listener : OnItemClick? = null

    init {
        this.context = context
    }

    abstract fun getViewHolder(itemView: View): BaseViewHolder

    abstract val layoutId: Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val itemView = inflater.inflate(layoutId, parent, false)
        return getViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Row taps go to the listener with the position from the most recent bind of this holder.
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
     * The list is cleared before copying, so null or an empty list leaves zero rows. For example,
     * five rows replaced by a list of three shows three after notifyDataSetChanged rebinds
     * everything.
     */
    open fun setMapDataList(list: List<HashMap<String,Any>>?) {
        listData.clear()
        if (list != null) {
            listData.addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * Returns listData itself. Edits made through it change the rows, but the RecyclerView only
     * shows them after a notify call.
     */
    val mapDataList: MutableList<HashMap<String, Any>>?
        get() = listData

    fun setOnItemClick(listener: OnItemClick?){
        this.listener = listener
    }
}
