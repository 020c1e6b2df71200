/*
 * Lists schedule members with avatar and real name. When isJoinMember is set, each row also shows
 * the member's status_name, coloured by its status code. Status "3" adds an icon after the name
 * and makes the row open a centred dialog with name, status, save time and refusal reasons.
 * Otherwise the status is hidden and row clicks do nothing. The class is open, and it keeps the
 * listener and dialog as protected fields so subclasses can reach them.
 */
package com.dalrerel.cloudcoach.schedule.adapter

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.schedule.model.ScheduleDetail
import com.dalrerel.cloudcoach.utils.HeadUtils

open class ScheduleMemberAdapter(context: Context) : BaseAdapter<ScheduleDetail.Member>(context) {

    /**
     * Holds the listener passed to addItemListener; only the latest one is kept.
     */
    protected var event: ItemListener? = null

    /**
     * The casts are not safe casts, so each id must exist in the row layout. The name id comes
     * from the io.rong.callkit R class.
     */
    class UserViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var head: ImageView? = null
        var name: TextView? = null
        var userInfoView: View? = null
        var state: TextView? = null

        init {
            head = itemView?.findViewById<View>(R.id.head) as ImageView
            name = itemView?.findViewById<View>(io.rong.callkit.R.id.name) as TextView
            userInfoView = itemView?.findViewById<View>(R.id.userInfoView) as View
            state = itemView?.findViewById<View>(R.id.state) as TextView
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_member_item
    }

    /**
     * Switches every row between plain and status mode. Change it before the list is bound or
     * refreshed.
     */
    var isJoinMember = false

    fun setIsJoinMember(isJoinMember: Boolean) {
        this.isJoinMember = isJoinMember
    }

    override fun getViewHolder(view: View): BaseViewHolder {
        return UserViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val user = dataList?.get(position)
        val viewHolder = holder as UserViewHolder
        viewHolder.name?.setText(user?.realname)
        PhotoManager.setUserHead(context!!, viewHolder.head!!, HeadUtils.getHeadUrl(user?.head))
        if (isJoinMember) {
            viewHolder.state?.visibility = View.VISIBLE
            viewHolder.state?.setText(user?.status_name)
            // Recycled holders may still carry the status "3" icon, padding and click listener, so
            // all three are reset before the status is applied.
            viewHolder.name?.setCompoundDrawables(null, null, null, null)
            viewHolder.state?.setPadding(0, 0, 0, 0)
            viewHolder.userInfoView?.setOnClickListener {}
            // Status "2" is green. Status "3" is styled with clue_icon2_color plus the icon. "0"
            // and any other or null value fall back to clue_icon3_color.
            when (user?.status) {
                "0" -> viewHolder.state?.setTextColor(context!!.getResources().getColor(R.color.clue_icon3_color))
                "2" -> viewHolder.state?.setTextColor(context!!.getResources().getColor(R.color.default_green_color))
                "3" -> {
                    val drawable = context!!.getResources()?.getDrawable(R.mipmap.ch_schedule_member_item_state_icon)
                    // setCompoundDrawables draws nothing without bounds, so they are set to the
                    // drawable's minimum size.
                    drawable?.setBounds(0, 0, drawable!!.getMinimumWidth(), drawable.getMinimumHeight());
                    viewHolder.name?.setCompoundDrawables(null, null, drawable, null);
                    viewHolder.state?.setTextColor(context!!.getResources().getColor(R.color.clue_icon2_color))
                    // The right padding matches the icon width, or falls back to 30 px when the
                    // drawable is null.
                    viewHolder.state?.setPadding(0, 0, drawable?.minimumWidth ?: 30, 0)
                    viewHolder.userInfoView?.setOnClickListener {
                        showStatusDialog(user)
                    }
                }
                else -> viewHolder.state?.setTextColor(context!!.getResources().getColor(R.color.clue_icon3_color))
            }
        } else {
            // Clears any listener left over from a recycled status "3" row.
            viewHolder.userInfoView?.setOnClickListener {}
            viewHolder.state?.visibility = View.GONE
        }
    }

    fun addItemListener(event: ItemListener) {
        this.event = event
    }

    interface ItemListener {
        fun onHeadClick(id: String?)
    }

    /**
     * Refers to the most recently opened dialog. Each tap creates a new one and replaces this
     * reference.
     */
    protected var moreDialog: Dialog? = null

    private fun showStatusDialog(user: ScheduleDetail.Member?) {
        moreDialog = Dialog(context!!, R.style.ActionSheetDialogStyle)
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.ch_schedule_join_status_dialog_layout, null)
        var joinName = view.findViewById<TextView>(R.id.joinName)
        var joinStatus = view.findViewById<TextView>(R.id.joinStatus)
        var objectionLayout = view.findViewById<LinearLayout>(R.id.objectionLayout)
        var joinObjection = view.findViewById<TextView>(R.id.joinObjection)
        var joinTime = view.findViewById<TextView>(R.id.joinTime)
        // The objection section is hidden by default and shown only for status "3".
        objectionLayout.visibility = View.GONE

        joinName.text = user?.realname
        joinStatus.text = user?.status_name
        joinTime.text = user?.save_time
        if (user?.status == "3") {
            objectionLayout.visibility = View.VISIBLE
            joinObjection.text = user.reasons_refusal
        }
        moreDialog?.setContentView(view)
        // If the dialog has no window, the method returns without showing it.
        val dialogWindow = moreDialog?.window ?: return
        dialogWindow.setGravity(Gravity.CENTER)
        val lp: WindowManager.LayoutParams = dialogWindow.attributes
        //设置Dialog的宽,当设置为MATCH_PARENT时,宽度为铺满全屏；
        // 当设置为WRAP_CONTENT时，按照最小的宽度完整显示内部组件
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        // The edited attributes are assigned back so the WRAP_CONTENT width is applied.
        dialogWindow.attributes = lp
        moreDialog?.setCancelable(true)
        moreDialog?.show()
    }

}
