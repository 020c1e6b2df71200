/*
 * Shows a full-screen popup filter in which the user picks exactly one department or one member
 * from two lists. The two inner adapters share a selection made of currKey, currId and currName,
 * which are fields of the dialog. A click in either list rewrites that selection and refreshes
 * both lists, so only the matching row in one list shows the checked icon. The caller fills the
 * lists with setGroupList and setItemList, registers a FilterListener, then calls show. After the
 * ok or reset callback, the caller reads the selection from the public fields.
 */
package com.dalrerel.cloudcoach.comm.widget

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

class DeptFilterDialog(private val context: Context) {
    /**
     * currKey is DEPT_KEY or MEMBER_KEY and says which list currId belongs to. For example,
     * currKey "dep" with currId "7" checks department 7, and no member row is checked, because
     * member rows also require MEMBER_KEY.
     */
    var currId: String? = null
    var currKey: String? = null
    var currName: String? = null
    private var parentListener: FilterListener? = null
    /**
     * Both adapters are inner classes, so they can read and write the dialog's selection and
     * refresh each other. The lazy delegate builds each one when init first assigns it to its
     * RecyclerView.
     */
    private val groupAdapter: SelectOrgDeptAdapter by lazy { SelectOrgDeptAdapter(context) } // 部门列表
    private val itemAdapter: SelectOrgMemberAdapter by lazy { SelectOrgMemberAdapter(context) } // 成员列表
    private var popupWindow: PopupWindow
    internal var parentHolder:ViewHolder
    companion object {
        const val DEPT_KEY = "dep"
        const val MEMBER_KEY = "member"
    }

    init {
        // The layout is inflated with no parent, so its root layout params are ignored; the
        // PopupWindow sets the size to match parent in both directions.
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.ch_weekly_filter_dialog, null)
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        parentHolder = ViewHolder(view)
        //* 获得焦点
        popupWindow.isFocusable = true
        //* 设置此参数点击外边可消失
        popupWindow.isOutsideTouchable = true
        //* 半透明背景
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        // The alpha range is 0 to 255, so 30 leaves the empty background mostly see-through. A
        // background drawable is set so that touches outside the popup can dismiss it.
        popupWindow.background.alpha = 30
        //* 进入退出的动画
        popupWindow.animationStyle = R.style.AnimationRightFade

        parentHolder.departmentList?.adapter = groupAdapter
        // Vertical scrolling is turned off, so the department list does not scroll by itself; the
        // contact list below is set up the same way.
        parentHolder.departmentList?.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        parentHolder.contactList?.adapter = itemAdapter
        parentHolder.contactList?.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        // Reset closes the popup first and then notifies the listener. The selection fields are
        // not cleared here.
        parentHolder.resetButton?.setOnClickListener {
            popupWindow.dismiss()
            parentListener?.onResetClick()
        }
        // The back button does not dismiss the popup; the listener is expected to load the parent
        // level into the lists.
        parentHolder.backLevel?.setOnClickListener {
            parentListener?.onBackClick()
        }
        parentHolder.cancelButton?.setOnClickListener {
            popupWindow.dismiss()
        }
        // The listener runs before dismiss, so it can read currId, currKey and currName while the
        // popup is still showing.
        parentHolder.okButton?.setOnClickListener {
            parentListener?.onOkClick()
            popupWindow.dismiss()
        }
    }


    /**
     * Passing null or a new list replaces the department rows through the base adapter. Call this
     * again when the user moves to another level.
     */
    fun setGroupList(list: MutableList<OrgEntity.DepListEntity>?){
        groupAdapter.setDataList(list)
    }

    fun setItemList( list: MutableList<OrgEntity.MemberListEntity>?){
        itemAdapter.setDataList(list)
    }

    fun addFilterListener(listener: FilterListener ){
        this.parentListener = listener
    }

    fun setOnDismissListener(dismissListener: PopupWindow.OnDismissListener){
        popupWindow.setOnDismissListener(dismissListener)
    }

    /**
     * The popup is anchored below the parent view and shifted by the given pixel offsets.
     */
    fun show(parent: View,offsetX:Int,offsetY:Int){
        popupWindow.showAsDropDown(parent,offsetX,offsetY)
    }

    /**
     * Both null and false count as not root, so the back button stays visible in those cases.
     */
    fun setLevel(isRoot:Boolean?){
        if(isRoot == true){
            parentHolder.backLevel?.visibility = View.GONE
        }else{
            parentHolder.backLevel?.visibility = View.VISIBLE
        }
    }

    /**
     * findViewById returns null for any missing id, so each field is nullable and every use goes
     * through a safe call.
     */
    class ViewHolder( view:View){
        var cancelButton :DrawableCenterTextView ?= view.findViewById<DrawableCenterTextView>(R.id.cancelButton)
        var okButton :DrawableCenterTextView ?= view.findViewById<DrawableCenterTextView>(R.id.okButton)
        var departmentList :RecyclerView?= view.findViewById<RecyclerView>(R.id.departmentList)
        var contactList :RecyclerView?= view.findViewById<RecyclerView>(R.id.contactList)
        var backLevel:View?=view.findViewById(R.id.backLevel)
        var resetButton:DrawableCenterTextView?=view.findViewById(R.id.resetButton)

    }

    inner class SelectOrgDeptAdapter(context: Context) : BaseAdapter<OrgEntity.DepListEntity>(context) {

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_select_org_dept_list_item
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // The cast succeeds because getViewHolder above always builds this inner ViewHolder.
            val myHolder = holder as ViewHolder
            val entity = dataList?.get(position)
            myHolder.departmentName?.text = entity?.name
            myHolder.departmentCount?.text = "${entity?.memberCount}人"

            // A department row is checked only when its id matches and the current selection is a
            // department.
            if( currId == entity?.id && currKey == DEPT_KEY){
               myHolder.checkedImg?.setImageResource(getCheckResId())
            }else {
                myHolder.checkedImg?.setImageResource(getUnCheckResId())
            }

            // Tapping the right icon drills into the department instead of selecting it. The
            // entity is null if dataList is null.
            myHolder.imageRightView?.setOnClickListener {
                parentListener?.onParentClick(entity)
            }
            myHolder.checkedImg?.setOnClickListener {
                // Tapping the department that is already checked unchecks it by blanking currId;
                // currKey and currName are left unchanged.
                if( currKey == DEPT_KEY && currId == entity?.id){
                    currId = ""
                    notifyDataSetChanged()
                    return@setOnClickListener
                }
                currKey = DEPT_KEY
                currId = entity?.id
                currName = entity?.name
                notifyDataSetChanged()
                // The member list is refreshed as well, so a member that was checked before loses
                // its checked icon.
                itemAdapter.notifyDataSetChanged()

            }
        }

        inner class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
            var departmentName: TextView? = itemView?.findViewById(R.id.departmentName)
            var departmentCount: TextView? = itemView?.findViewById(R.id.departmentCount)
            var imageRightView: ImageView? = itemView?.findViewById(R.id.imageRightView)
            var checkedImg: ImageView? = itemView?.findViewById(R.id.checkedImg)
        }

        fun getUnCheckResId(): Int {
            return R.mipmap.ch_clientdetail_contact_normal_ico
        }

        fun getCheckResId(): Int {
            return R.mipmap.ch_clientdetail_contact_choice_ico
        }
    }

    inner class SelectOrgMemberAdapter(context: Context) : OrgMemberAdapter(context) {

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView);
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_select_org_member_item;
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val myHolder = holder as ViewHolder

            val entity = dataList?.get(position)

            // A member row matches on userid, and only while the selection is a member.
            if( currKey == MEMBER_KEY && currId == entity?.userid){
                myHolder.checkedImg?.setImageResource(getCheckResId())
            }else{
                myHolder.checkedImg?.setImageResource(getUnCheckResId())
            }

            // The inner view and the whole row set the same selection. Tapping an already checked
            // member keeps it selected rather than unchecking it.
            myHolder.userInfoView?.setOnClickListener {
                currKey = MEMBER_KEY
                currId = entity?.userid
                currName = entity?.realname
                notifyDataSetChanged()
                // The department list is refreshed so that a department that was checked before
                // shows unchecked.
                groupAdapter.notifyDataSetChanged()
            }
            myHolder.itemView.setOnClickListener {
                currKey = MEMBER_KEY
                currId = entity?.userid
                currName = entity?.realname
                notifyDataSetChanged()
                groupAdapter.notifyDataSetChanged()
            }

        }


        inner class ViewHolder(itemView: View) : OrgMemberAdapter.ViewHolder(itemView) {
            var checkedImg: ImageView? = itemView.findViewById(R.id.checkedImg)


        }

        fun getUnCheckResId(): Int {
            return R.mipmap.ch_clientdetail_contact_normal_ico
        }

        fun getCheckResId(): Int {
            return R.mipmap.ch_clientdetail_contact_choice_ico
        }
    }
    /**
     * The dialog calls these methods from its buttons and department rows; the selected value
     * itself is read from the dialog's fields.
     */
    interface FilterListener{
        /**
         * 返回上一级按钮
         */
        fun onBackClick()

        /**
         * 重置按钮
         */
        fun onResetClick()

        /**
         * 确定按钮
         */
        fun onOkClick()

        /**
         * 点击部门右侧图标
         */
        fun onParentClick(item: OrgEntity.DepListEntity?)
    }
}
