/*
 * A compound "liked by" row that inflates zanpersonview into itself and shows the likers in a
 * horizontal RecyclerView fed by ZanPersonAdapter. It also shows a count label, an arrow icon and
 * a clickable zanView area. setDataList switches between the filled state and the empty state. The
 * click listener is read only inside setDataList, so setListener must come first for it to be
 * attached.
 */
package com.dalrerel.cloudcoach.visit.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.visit.adapter.ZanPersonAdapter
import com.dalrerel.cloudcoach.visit.model.VisitCommentDetailEntity

class HorizontalZanPersonView : LinearLayout {

    private var holder: ViewHolder? = null
    private var adapter: ZanPersonAdapter? = null
    private var listener: View.OnClickListener? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        // With this as root the layout is attached, and the returned view is this layout, which
        // the holder then searches.
        val view = LayoutInflater.from(context).inflate(R.layout.zanpersonview, this as ViewGroup)
        holder = ViewHolder(view)
        holder?.zanPersonView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = ZanPersonAdapter(context)
        holder?.zanPersonView?.adapter = adapter
    }


    fun setDataList(zanPersonList: List<VisitCommentDetailEntity.CommenderUsersEntity>?) {

        // Null and empty lists both lead to the empty state.
        val haveData = !(zanPersonList == null || zanPersonList.isEmpty())

        if (haveData) {
            adapter?.setDataList(zanPersonList!!)
            holder?.zanPersonView?.visibility = View.VISIBLE
            // The label count is the list size. For example, 3 likers show "3个人赞过".
            holder?.zanNumTv?.text = "${zanPersonList!!.size}个人赞过"
            holder?.gotoZanListIconIv?.visibility = View.VISIBLE
            if (listener != null){
                // If no listener was set, any listener attached earlier stays in place.
                holder?.zanView?.setOnClickListener(listener)
            }
        } else {
            // INVISIBLE keeps the list's space in the layout, while the icon uses GONE and frees
            // its space.
            holder?.zanPersonView?.visibility = View.INVISIBLE
            holder?.zanNumTv?.text = "还没有人赞过"
            holder?.gotoZanListIconIv?.visibility = View.GONE
            // Clears the click so the empty row does nothing when tapped.
            holder?.zanView?.setOnClickListener(null)
        }

    }

    /**
     * Only stores the listener, and setDataList attaches it when a list with data arrives.
     */
    fun setListener(listener: OnClickListener){
        this.listener = listener
    }




    /**
     * Looks up the four child views by id, and each field is null if its id is missing.
     */
    class ViewHolder(view: View?) : BaseViewHolder(view) {
        var gotoZanListIconIv: ImageView? = view?.findViewById(R.id.gotoZanListIconIv)
        var zanPersonView: RecyclerView? = view?.findViewById(R.id.zanPersonView)
        var zanView: View? = view?.findViewById(R.id.zanView)
        var zanNumTv: TextView? = view?.findViewById(R.id.zanNumTv)
    }

}
