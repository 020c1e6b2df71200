/*
 * Shows a list of share-scope options, each with a check mark, and a three-column grid of chosen
 * members, and turns the choice into request parameters. The selected scope lives in currType. It
 * is set either by checkType or by tapping an option row, and both the row check marks and getData
 * read it. Choosing type 3 reveals the member area and opens SelectMemberActivity, whose OK result
 * replaces the grid's list in onActivityResult. getData then maps the scope to an
 * authorization_corp flag and joins the chosen member ids with commas.
 */
package com.dalrerel.cloudcoach.comm.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.adapter.ShareSelectedAdapter
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.utils.Constants
import java.io.Serializable

class ShareMemberFragment : BaseFragment() {


    /**
     * Both adapters are lazy because they call requireActivity(), which only succeeds once the
     * fragment is attached.
     */
    private val adapter: Adapter by lazy { Adapter(requireActivity()) }
    private val shareSelectedAdapter: ShareSelectedAdapter by lazy { ShareSelectedAdapter(requireActivity()) }
    /**
     * Scope code matching the companion constants: 1 is self, 2 is whole company, 3 is department
     * or designated people; it starts as 1.
     */
    private var currType: Int = 1


    override fun getLayoutId(): Int {
        return R.layout.ch_share_member_fragment
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Neither list scrolls on its own; the grid lays out three members per row and
        // auto-measures its height.
        val layoutManager = object : LinearLayoutManager(requireActivity()) {
            override fun canScrollVertically(): Boolean = false
        }
        val gridLayoutManager = object : GridLayoutManager(activity,3) {
            override fun canScrollVertically(): Boolean = false
            override fun isAutoMeasureEnabled(): Boolean = true
        }
        requireView().findViewById<RecyclerView>(R.id.selectedView).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.selectedView).adapter = shareSelectedAdapter
        requireView().findViewById<RecyclerView>(R.id.optionListView).layoutManager=layoutManager
        requireView().findViewById<RecyclerView>(R.id.optionListView).adapter=adapter

        // Reopens the member picker, seeded with the members currently in the grid.
        requireView().findViewById<Button>(R.id.editShareButton).setOnClickListener {
            gotoSelectShareMember()
        }
    }


    /**
     * Fills the option list with the two entries from initDeptManager.
     */
    fun initData() {
            initDeptManager()
    }

    /**
     * The member area is shown only for type 3, while the edit button is only ever made visible
     * here and never hidden again; the option rows are not redrawn, so their check marks follow
     * the new type only on their next bind.
     */
    fun checkType(type: Int) {
        currType = type
        if (currType == 3) {
            requireView().findViewById<LinearLayout>(R.id.deptMemberView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.deptMemberView).visibility = View.GONE
        }

        if(type ==3){
            requireView().findViewById<Button>(R.id.editShareButton).visibility =View.VISIBLE
        }
    }

    /**
     * Appends to the grid's current list rather than replacing it, so duplicates are kept; if
     * dataList is null nothing is added.
     */
    fun setDeptAndMember(list: List<CommMember>) {
        shareSelectedAdapter.dataList?.addAll(list)
        shareSelectedAdapter.notifyDataSetChanged()

    }

    private fun initNormal() {
        val list: ArrayList<ShareMemberFragment.Option> = ArrayList()
        var option = Option()
        option.caption = "我自己"
        option.type = 1
        list.add(option)
        option = Option()
        option.caption = "全公司"
        option.type = 2
        list.add(option)
        option = Option()
        option.caption = "本部门"
        option.type = 3
        list.add(option)
        adapter.dataList = list
    }

    /**
     * The second entry reuses type 3, so tapping it shows the member area and opens the picker,
     * just like the department option.
     */
    private fun initDeptManager() {
        val list: ArrayList<Option> = ArrayList()
        var option = Option()
        option.caption = "我自己"
        option.type = 1
        list.add(option)
        option = Option()
        option.caption = "指定人员"
        option.type = 3
        list.add(option)
        adapter.dataList = list
    }

    private fun getType(): Int {
        return currType
    }

    private fun getSelectData(): ArrayList<CommMember> {
        return shareSelectedAdapter.getSelectData()
    }

    /**
     * Example: with type 3 and members whose commId are "a", "" and "b", the result is
     * authorization_corp "0", authorization_member "a,b" and authorization_deps "". Types 1 and 3
     * both give "0", type 2 gives "1", and any other value leaves the flag "".
     */
    fun getData(): HashMap<String, String> {
        val data = HashMap<String, String>()

        var type = ""
        when (getType()) {
            1 -> {
                type = "0"
            }
            2 -> {
                type = "1"
            }
            3 -> {
                type = "0"
            }
        }
        data.put("authorization_corp", type)
        val deptIds = StringBuilder()
        val memberIds = StringBuilder()
        // Members with a null or empty commId are skipped, and a comma is written only before the
        // second and later ids.
        getSelectData().forEach {
            if (!TextUtils.isEmpty(it.commId)) {
                if (memberIds.isNotEmpty()) {
                    memberIds.append(",")
                }
                memberIds.append(it.commId)
            }
        }
        // Nothing is ever appended to deptIds, so authorization_deps is always an empty string.
        data.put("authorization_deps", deptIds.toString())
        data.put("authorization_member", memberIds.toString())
        // For self or whole company, both id lists are blanked even if the grid still holds
        // members from an earlier type 3 choice.
        if (getType() == 1 || getType() == 2) {
            data.put("authorization_deps", "")
            data.put("authorization_member", "")
        }
        return data
    }


    /**
     * The current selection travels under SELECT_DATA_KEY, and the picker's answer comes back to
     * onActivityResult through REQUEST_SHARE_MEMBER.
     */
    private fun gotoSelectShareMember() {
        val intent = Intent()
        val data = Bundle()
        data.putSerializable(Constants.SELECT_DATA_KEY, shareSelectedAdapter.getSelected() as Serializable)
        intent.putExtras(data)
        intent.setClass(requireActivity(), SelectMemberActivity::class.java)
        startActivityForResult(intent, REQUEST_SHARE_MEMBER)
    }

    /**
     * Maps each commId to itself; a null list gives an empty map, and a member with a null commId
     * makes the !! throw.
     */
    private fun memberList2IdMap(memberList: ArrayList<CommMember>?): HashMap<String, String> {

        val memberMap = HashMap<String, String>()
        memberList?.forEach {
            memberMap[it.commId!!] = it.commId!!
        }
        return memberMap
    }

    /**
     * caption is the text a row shows, and type is compared with currType to decide which row is
     * checked.
     */
    class Option {
        var caption: String? = null
        var type: Int? = null
    }


    /**
     * Declared inner so it can read and write currType and reach the fragment's views.
     */
    inner class Adapter(context: Context) : BaseAdapter<Option>(context) {
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_select_option_item
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val viewHolder: ViewHolder = holder as ViewHolder
            val option = dataList?.get(position)
            viewHolder.textCaption?.text = option?.caption
            if (option?.type == currType) {
                viewHolder.imgOption?.setImageResource(R.mipmap.ch_white_option_checked)
            } else {
                viewHolder.imgOption?.setImageResource(R.mipmap.ch_white_option_normal)
            }
            viewHolder.itemView.setOnClickListener {
                // An option with a null type is treated as type 1.
                var itemType = 1
                if (option?.type != null) {
                    itemType = option.type!!
                }
                currType = itemType
                // Rebinds every row so that only the option matching the new currType shows the
                // checked image.
                notifyDataSetChanged()
                // The picker opens on every tap of a type 3 row, even when it is already selected.
                if (option?.type == 3) {
                    requireView().findViewById<LinearLayout>(R.id.deptMemberView)?.visibility = View.VISIBLE
                    gotoSelectShareMember()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.deptMemberView)?.visibility = View.GONE
                }
            }

        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var textCaption: TextView? = null
        var imgOption: ImageView? = null

        init {
            textCaption = itemView.findViewById(R.id.textCaption)
            imgOption = itemView.findViewById(R.id.imgOption)
        }
    }
    companion object{
        const val TYPE_OWNER = 1;
        const val TYPE_ALL = 2;
        const val TYPE_DEPARTMENT = 3;
        const val REQUEST_SHARE_MEMBER = 1;
    }

    /**
     * Cancelled results are ignored. An OK result replaces the grid's list rather than appending
     * to it, and if the extra is missing the cast of null to ArrayList throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_SHARE_MEMBER) {
            val data: ArrayList<CommMember> = data?.extras?.get(Constants.SELECT_DATA_KEY) as  ArrayList<CommMember>
            shareSelectedAdapter.dataList = data
        }
    }
}
