/*
 * A full-screen popup that lets the user pick a single department or a single member from two
 * lists of organization data. Both lists are filled by the caller through setGroupList and
 * setItemList. Both inner adapters read and write the shared currKey, currId and currName fields.
 * A tap in either list updates those fields and refreshes both adapters, so at most one row across
 * the two lists shows as checked. Navigation and confirmation are passed to a FilterListener,
 * which the caller registers before show.
 */
package com.dalrerel.cloudcoach.schedule.widget

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.adapter.OrgMemberAdapter
import com.dalrerel.cloudcoach.comm.model.OrgEntity
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.visit.widget.DrawableCenterTextView

class MoreDialog(private val context: Context) {

    private var parentListener: FilterListener? = null

    /**
     * currId and currName hold the current pick, and currKey says which list currId refers to. For
     * example, tapping department "d1" sets currKey to "dep" and currId to "d1".
     */
    var currId: String? = null
    var currName: String? = null
    var currKey: String? = null
    /**
     * Holds the popup's own views. It is filled once in init, before any listener or adapter is
     * wired to them.
     */
    internal var parentHolder: ViewHolder
    private val groupAdapter by  lazy { SelectOrgDeptAdapter(context) }
    private val itemAdapter by  lazy { SelectOrgMemberAdapter(context)}
    private var popupWindow: PopupWindow

    init {
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(
            R.layout.ch_schedule_filter_more_dialog,
            null
        )
        this.popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        parentHolder = ViewHolder(view)

        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        // The popup has a background drawable so that, together with isOutsideTouchable, touches
        // outside the popup can dismiss it. Setting its alpha to 30 out of 255 makes it almost
        // transparent.
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.background.alpha = 30
        popupWindow.animationStyle = R.style.AnimationRightFade
        parentHolder.departmentList?.adapter = groupAdapter
        // This layout manager reports that it cannot scroll vertically, so the list never scrolls
        // by itself. The contact list below is set up the same way.
        parentHolder.departmentList?.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean = false
        }
        parentHolder.contactList?.adapter = itemAdapter
        parentHolder.contactList?.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean = false
        }
        // The back control only notifies the listener. Refilling the lists and calling setLevel
        // for the new level is left to the caller.
        parentHolder.backLevel?.setOnClickListener {
            parentListener?.onBackClick()
        }

        parentHolder.cancelButton?.setOnClickListener {
            popupWindow.dismiss()
        }
        // onOkClick runs before dismiss, so the listener can still read currId and currName while
        // the popup is open.
        parentHolder.okButton?.setOnClickListener {
            parentListener?.onOkClick()
            popupWindow.dismiss()
        }
    }

    /**
     * The list is passed straight through to the adapter, null included.
     */
    fun setGroupList(list: List<OrgEntity.DepListEntity>?){
        groupAdapter.setDataList(list)
    }

    fun setItemList(list: List<OrgEntity.MemberListEntity>?){
        itemAdapter.setDataList(list)
    }

    fun addFilterListener(listener: FilterListener?) {
        this.parentListener = listener
    }

    fun setOnDismissListener(dismissListener: PopupWindow.OnDismissListener){
        this.popupWindow.setOnDismissListener(dismissListener)
    }

    fun show(parent: View, offsetX: Int, offsetY: Int) {
        this.popupWindow.showAsDropDown(parent, offsetX, offsetY)
    }

    /**
     * Both null and false count as not root, so the back control stays visible unless true is
     * passed.
     */
    fun setLevel(isRoot: Boolean?) {
        if(isRoot == true){
            parentHolder.backLevel?.visibility = View.GONE
        }else{
            parentHolder.backLevel?.visibility = View.VISIBLE
        }
    }

    inner class SelectOrgDeptAdapter(context: Context) : BaseAdapter<OrgEntity.DepListEntity>(context) {

        override fun getLayoutId(): Int {
            return R.layout.ch_select_org_dept_list_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val viewHolder = holder as ViewHolder
            val entity = dataList?.get(position)
            viewHolder.departmentName?.text = entity?.name
            viewHolder.departmentCount?.text = entity?.memberCount.toString() + "人"
            val checkedImg = viewHolder.checkedImg
            // A row is checked only when both currKey and currId match. A member whose userid
            // equals this department's id therefore never checks this row.
            if (currId == entity?.id && currKey == DEPT_KEY){
                checkedImg?.setImageResource(checkResId)
            }else{
                checkedImg?.setImageResource(unCheckResId)
            }
            // The arrow hands this department to the listener so the caller can drill into it. It
            // does not change the selection.
            viewHolder.imageRightView?.setOnClickListener {
                this@MoreDialog.parentListener?.onParentClick(entity)

            }
            checkedImg?.setOnClickListener {
                // Tapping the checked department again sets currId to "" but keeps currKey and
                // currName. Only this adapter is refreshed, because while currKey is DEPT_KEY no
                // member row can be checked.
                if (currKey == DEPT_KEY && currId == entity?.id){
                    currId = ""
                    notifyDataSetChanged()
                }else{
                    // Choosing a department refreshes both adapters so that any member that was
                    // checked before loses its check.
                    currKey = DEPT_KEY
                    currId = entity?.id
                    currName = entity?.name
                    notifyDataSetChanged()
                    itemAdapter.notifyDataSetChanged()
                }

            }
        }

        /**
         * These getters return the unchecked and checked icons. The member adapter defines the
         * same pair.
         */
        val unCheckResId: Int
            get() = R.mipmap.ch_clientdetail_contact_normal_ico

        val checkResId: Int
            get() = R.mipmap.ch_clientdetail_contact_choice_ico


        inner class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
            var departmentName: TextView? = null
            var departmentCount: TextView? = null
            var imageRightView: ImageView? = null
            var checkedImg: ImageView? = null

            init {
                departmentName = itemView?.findViewById(R.id.departmentName)
                departmentCount = itemView?.findViewById(R.id.departmentCount)
                imageRightView = itemView?.findViewById(R.id.imageRightView)
                checkedImg = itemView?.findViewById(R.id.checkedImg)
            }
        }
    }

    inner class SelectOrgMemberAdapter(context: Context) : OrgMemberAdapter(context) {

        override fun getLayoutId(): Int {
            return R.layout.ch_select_org_member_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val viewHolder = holder as ViewHolder
            val entity = dataList?.get(position)
            val checkedImg = viewHolder.checkedImg
            // This uses the same key-and-id rule as the department list, but compares against the
            // member's userid.
            if (currKey == MEMBER_KEY && currId == entity?.userid){
                checkedImg?.setImageResource(checkResId)
            }else{
                checkedImg?.setImageResource(unCheckResId)
            }

            // Tapping the user info area or anywhere on the row selects this member. Tapping an
            // already selected member selects it again and does not clear the selection.
            viewHolder.userInfoView?.setOnClickListener{
                currKey = MEMBER_KEY
                currId = entity?.userid
                currName = entity?.realname
                notifyDataSetChanged()
                groupAdapter.notifyDataSetChanged()
            }

            viewHolder.itemView.setOnClickListener{
                currKey = MEMBER_KEY
                currId = entity?.userid
                currName = entity?.realname
                notifyDataSetChanged()
                groupAdapter.notifyDataSetChanged()
            }
        }

        val unCheckResId: Int
            get() = R.mipmap.ch_clientdetail_contact_normal_ico

        val checkResId: Int
            get() = R.mipmap.ch_clientdetail_contact_choice_ico


        /**
         * This holder adds the check icon to the member holder of the base adapter. Its itemView
         * is non-null, unlike the department holder's.
         */
        inner class ViewHolder(itemView: View) : OrgMemberAdapter.ViewHolder(itemView) {
            var checkedImg: ImageView? = null

            init {
                checkedImg = itemView.findViewById(R.id.checkedImg)
            }
        }
    }

    /**
     * A plain holder for the popup's root layout, not a RecyclerView holder. Any of its fields is
     * null if the layout has no view with that id.
     */
    class ViewHolder(view: View) {
        var cancelButton: DrawableCenterTextView? = null
        var okButton: DrawableCenterTextView? = null
        var departmentList: RecyclerView? = null
        var contactList: RecyclerView? = null
        var backLevel: View? = null

        init {
            this.cancelButton = view.findViewById(R.id.cancelButton)
            this.okButton = view.findViewById(R.id.okButton)
            this.departmentList = view.findViewById(R.id.departmentList)
            this.contactList = view.findViewById(R.id.contactList)
            this.backLevel = view.findViewById(R.id.back_level)
        }


    }

    /**
     * These callbacks are sent by the confirm button, the back control and a department's arrow,
     * in that order of members.
     */
    interface FilterListener {

        fun onOkClick()

        fun onBackClick()

        fun onParentClick(item: OrgEntity.DepListEntity?)
    }

    /**
     * These are the only values the adapters assign to currKey.
     */
    companion object {
        const val DEPT_KEY = "dep"
        const val MEMBER_KEY = "member"
    }


}
