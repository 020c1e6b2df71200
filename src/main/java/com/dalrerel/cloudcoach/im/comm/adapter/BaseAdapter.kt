/*
 * Generic RecyclerView adapter base. Subclasses supply a layout id and a holder factory.
 * onCreateViewHolder inflates that layout against the parent without attaching it, then wraps it
 * in a holder. The item count follows an internal list that setDataList replaces wholesale, and
 * item clicks go to the one registered OnItemClick listener.
 */
package com.dalrerel.cloudcoach.im.comm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.im.comm.viewholder.BaseViewHolder

abstract class BaseAdapter<T>(context: Context): RecyclerView.Adapter<BaseViewHolder>() {

    protected var inflater = LayoutInflater.from(context)
    protected var context: Context? = context
    private var listData = mutableListOf<T>()
    protected var listener: OnItemClick? = null

    abstract fun getViewHolder(itemView: View): BaseViewHolder
    abstract fun getLayoutId():Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = inflater.inflate(this.getLayoutId(), parent, false)
        return getViewHolder(view)
    }

    /**
     * Click forwarding is set up only here, so subclasses overriding this must call super to keep
     * it. The position passed on is the one captured at bind time.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.itemView?.setOnClickListener {
            listener?.onItemClick(holder.itemView, position)
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    /**
     * A null list leaves the current data untouched; otherwise the contents are copied in and
     * every row is redrawn.
     */
    fun setDataList(list: List<T>?) {
        list?.let {
            listData.clear()
            listData.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * getDataList and dataList both return the live backing list, so edits made through them
     * trigger no notify call.
     */
    fun getDataList(): MutableList<T> {
        return listData
    }

    @get:JvmName("dataListOf")
    val dataList: MutableList<T>
        get() = listData

    fun setOnItemClick(listener: OnItemClick){
        this.listener = listener
    }

    interface OnItemClick {
        fun onItemClick(view: View, position: Int)
    }
}
