/*
 * Shows a vertical panel that inflates a layout with a three-column grid of selected stage names
 * and an add button. Callers pass items through setDataList to a lazily built inner adapter, which
 * writes each item's stageName into a caption. A registered OnClickListener gets onAddClick on
 * each add-button tap. The listener is read at tap time, so it can be set after construction.
 */
package com.dalrerel.cloudcoach.comm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder

class CommFilterSelectedWidget : LinearLayout {

    constructor(context: Context):super(context){
        init()
    }
    constructor(context: Context, attrs: AttributeSet?):super(context,attrs){
        init()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context,attrs,defStyleAttr){
        init()
    }

    fun addOnClickListener(listener: OnClickListener){
        this.listener = listener
    }

    /**
     * Stays null until addOnClickListener is called, and add taps do nothing until then.
     */
    private var listener: OnClickListener? = null

    private val adapter: Adapter by lazy {
        Adapter(context)
    }

    private var selectedListView: RecyclerView? = null
    private var addButton: TextView? = null

    fun init(){
        orientation = VERTICAL
        // The null parent means the XML root's layout parameters are dropped, and addView applies
        // this LinearLayout's default ones.
        var view : View? = LayoutInflater.from(context).inflate(R.layout.ch_comm_filter_selected_widget,null)
        addView(view)
        selectedListView = view?.findViewById(R.id.selectedListView)
        addButton = view?.findViewById(R.id.addButton)

        // This first read of adapter builds it through the lazy delegate.
        selectedListView?.adapter = adapter
        // Three columns, so seven items fill rows of 3, 3 and 1.
        selectedListView?.layoutManager= GridLayoutManager(context, 3)
        addButton?.setOnClickListener {
            listener?.onAddClick()
        }
    }

    fun setDataList(list:List<CommSelectMultistage>?){
        adapter.setDataList(list)
    }

    interface OnClickListener{
        fun onAddClick()

    }

    inner class Adapter(context: Context): BaseAdapter<CommSelectMultistage>(context){
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // If the adapter holds no list, bean is null and the caption is set to an empty
            // string.
            var bean: CommSelectMultistage? = getDataList()?.get(position)
            (holder as ViewHolder).textCaption?.setText(bean?.stageName ?:"")
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_comm_filter_selected_item
        }
    }

    /**
     * The caption view is looked up once when the holder is created, so each bind reuses it.
     */
    inner class ViewHolder(itemView: View?): BaseViewHolder(itemView){
        var textCaption :TextView? = null
        init {
            textCaption = itemView?.findViewById(R.id.textCaption)
        }
    }
}
