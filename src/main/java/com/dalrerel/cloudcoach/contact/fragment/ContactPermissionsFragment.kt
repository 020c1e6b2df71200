/*
 * Lets the user pick one of four permission modes by tapping one of four option images, and stores
 * the choice as a code in selectAuthType: "0" by default, "1", "3", or "2", the only mode that
 * carries a chosen member list. Choosing the "2" option, or tapping any member in the three-column
 * grid, opens SelectMemberActivity, and onActivityResult copies the returned members into
 * commMemberList for display and their ids into selectAuthIdArray. Hosting code reads the result
 * through backPermissionsData and restores a saved state through setPermissionWithMap. Restoring
 * only sticks after initView, because initView resets the mode to "0" and the icon updates need
 * the view to exist.
 */
package com.dalrerel.cloudcoach.contact.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.contact.adapter.ContactDetailSetMemberAdapter
import com.dalrerel.cloudcoach.utils.Constants
import java.io.Serializable

class ContactPermissionsFragment : BaseFragment() {

    /**
     * Built on first use with requireActivity, so it must not be touched before the fragment is
     * attached; initView is the first place that uses it.
     */
    private val memberItemAdapter: ContactDetailSetMemberAdapter by lazy { ContactDetailSetMemberAdapter(requireActivity()) }
    var selectAuthType: String? = ""
    /**
     * Holds ids only while the mode is "2"; every other path that sets a mode clears it.
     */
    var selectAuthIdArray = arrayListOf<String?>()
    /**
     * Members shown in the grid; the same list object is handed to the adapter each time it
     * changes.
     */
    var commMemberList = arrayListOf<CommMember>()

    override fun getLayoutId(): Int {
        return R.layout.ch_contact_add_permissions_fragment
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

        // The layout manager turns off vertical scrolling and measures to fit its content, so the
        // grid grows with the number of members.
        requireView().findViewById<RecyclerView>(R.id.addOtherPeopleList).layoutManager = ContactPermissionsLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.addOtherPeopleList).adapter = memberItemAdapter
        // Tapping any member reopens the selection screen, with the current selection passed in,
        // instead of acting on that one item.
        memberItemAdapter.setOnItemClick(object :BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                gotoAddJoined()
            }

        })
        // Default state: the "0" option is checked before any click or restore.
        getView()?.findViewById<ImageView>(R.id.addZgImgOption)?.setImageResource(R.mipmap.ch_white_option_checked)
        selectAuthType = "0"

        // The four option handlers share one pattern: check their own icon, uncheck the other
        // three, empty the members and ids, then set their code. The "2" handler differs because
        // it keeps the list.
        getView()?.findViewById<ImageView>(R.id.addGkImgOption)?.setOnClickListener {
            getView()?.findViewById<ImageView>(R.id.addGkImgOption)?.setImageResource(R.mipmap.ch_white_option_checked)
            getView()?.findViewById<ImageView>(R.id.addZgImgOption)?.setImageResource(R.mipmap.ch_white_option_normal)
            getView()?.findViewById<ImageView>(R.id.addMyImgOption)?.setImageResource(R.mipmap.ch_white_option_normal)
            getView()?.findViewById<ImageView>(R.id.addOtherImgOption)?.setImageResource(R.mipmap.ch_white_option_normal)

            commMemberList.clear()
            memberItemAdapter.dataList = commMemberList
            selectAuthIdArray.clear()
            selectAuthType = "1"
        }

        getView()?.findViewById<ImageView>(R.id.addZgImgOption)?.setOnClickListener {
            getView()?.findViewById<ImageView>(R.id.addGkImgOption)?.setImageResource(R.mipmap.ch_white_option_normal)
            getView()?.findViewById<ImageView>(R.id.addZgImgOption)?.setImageResource(R.mipmap.ch_white_option_checked)
            getView()?.findViewById<ImageView>(R.id.addMyImgOption)?.setImageResource(R.mipmap.ch_white_option_normal)
            getView()?.findViewById<ImageView>(R.id.addOtherImgOption)?.setImageResource(R.mipmap.ch_white_option_normal)

            commMemberList.clear()
            memberItemAdapter.dataList = commMemberList
            selectAuthIdArray.clear()
            selectAuthType = "0"
        }

        getView()?.findViewById<ImageView>(R.id.addMyImgOption)?.setOnClickListener {
            getView()?.findViewById<ImageView>(R.id.addGkImgOption)?.setImageResource(R.mipmap.ch_white_option_normal)
            getView()?.findViewById<ImageView>(R.id.addZgImgOption)?.setImageResource(R.mipmap.ch_white_option_normal)
            getView()?.findViewById<ImageView>(R.id.addMyImgOption)?.setImageResource(R.mipmap.ch_white_option_checked)
            getView()?.findViewById<ImageView>(R.id.addOtherImgOption)?.setImageResource(R.mipmap.ch_white_option_normal)

            commMemberList.clear()
            memberItemAdapter.dataList = commMemberList
            selectAuthIdArray.clear()
            selectAuthType = "3"
        }

        // Unlike the other three options, this one keeps the current members and sends them to the
        // selection screen. The mode becomes "2" right away, before any result comes back.
        getView()?.findViewById<ImageView>(R.id.addOtherImgOption)?.setOnClickListener {
            getView()?.findViewById<ImageView>(R.id.addGkImgOption)?.setImageResource(R.mipmap.ch_white_option_normal)
            getView()?.findViewById<ImageView>(R.id.addZgImgOption)?.setImageResource(R.mipmap.ch_white_option_normal)
            getView()?.findViewById<ImageView>(R.id.addMyImgOption)?.setImageResource(R.mipmap.ch_white_option_normal)
            getView()?.findViewById<ImageView>(R.id.addOtherImgOption)?.setImageResource(R.mipmap.ch_white_option_checked)
            gotoAddJoined()
            selectAuthType = "2"
        }
    }

    /**
     * The returned map has two entries, e.g. {"auth_type": "2", "auth_ids": ["a", "b"]}. A null
     * selectAuthType becomes the text "null".
     */
    fun backPermissionsData(): HashMap<String, Any> {
        val hashMap: HashMap<String, Any> = HashMap()
        hashMap["auth_type"] = selectAuthType.toString()
        // The fragment's own list goes in, not a copy, so later selections also change a map that
        // was already returned.
        hashMap["auth_ids"] = selectAuthIdArray
        return hashMap
    }

    /**
     * Expects "auth_member" to be a list of maps, each with "name" and "id". If that key is
     * missing or of another type, the cast throws.
     */
    fun setPermissionWithMap(hashMap: HashMap<String, Any>) {
        commMemberList.clear()
        selectAuthIdArray.clear()
        // A missing key gives the text "null", which falls through to the final branch and becomes
        // mode "0".
        selectAuthType = hashMap["auth_type"].toString()
        val dataArray = hashMap["auth_member"] as ArrayList<HashMap<String, Any>>
        for (memberItem in dataArray) {
            val newMember = Member()
            newMember.name = memberItem["name"].toString()
            newMember.id = memberItem["id"].toString()
            // Members are added to the grid whatever the mode, but their ids are kept only for
            // mode "2".
            commMemberList.add(newMember)

            if (selectAuthType == "2")
            {
                selectAuthIdArray.add(memberItem["id"].toString())
            }
        }
        memberItemAdapter.dataList = commMemberList

        getView()?.findViewById<ImageView>(R.id.addGkImgOption)?.setImageResource(R.mipmap.ch_white_option_normal)
        getView()?.findViewById<ImageView>(R.id.addZgImgOption)?.setImageResource(R.mipmap.ch_white_option_normal)
        getView()?.findViewById<ImageView>(R.id.addMyImgOption)?.setImageResource(R.mipmap.ch_white_option_normal)
        getView()?.findViewById<ImageView>(R.id.addOtherImgOption)?.setImageResource(R.mipmap.ch_white_option_normal)
        // Checks only the icon that matches the restored code. Any code other than "0" to "3"
        // falls back to mode "0" with no ids.
        if (selectAuthType == "0")
        {
            getView()?.findViewById<ImageView>(R.id.addZgImgOption)?.setImageResource(R.mipmap.ch_white_option_checked)
            selectAuthIdArray.clear()
            selectAuthType = "0"
        }
        else if (selectAuthType == "1")
        {
            getView()?.findViewById<ImageView>(R.id.addGkImgOption)?.setImageResource(R.mipmap.ch_white_option_checked)
            selectAuthIdArray.clear()
            selectAuthType = "1"
        }
        else if (selectAuthType == "2")
        {
            getView()?.findViewById<ImageView>(R.id.addOtherImgOption)?.setImageResource(R.mipmap.ch_white_option_checked)
            selectAuthType = "2"
        }
        else if (selectAuthType == "3")
        {
            getView()?.findViewById<ImageView>(R.id.addMyImgOption)?.setImageResource(R.mipmap.ch_white_option_checked)
            selectAuthIdArray.clear()
            selectAuthType = "3"
        }
        else
        {
            getView()?.findViewById<ImageView>(R.id.addZgImgOption)?.setImageResource(R.mipmap.ch_white_option_checked)
            selectAuthType = "0"
            selectAuthIdArray.clear()
        }
    }

    /**
     * Passes the adapter's selected value under SELECT_DATA_KEY so the selection screen can start
     * from it. REQUEST_SHARE_MEMBER identifies the reply in onActivityResult.
     */
    private fun gotoAddJoined() {
        val intent = Intent()
        val data = Bundle()
        data.putSerializable(Constants.SELECT_DATA_KEY, memberItemAdapter.selected as Serializable?)
        intent.putExtras(data)
        intent.setClass(requireActivity(), SelectMemberActivity::class.java)
        startActivityForResult(intent, REQUEST_SHARE_MEMBER)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed selection leaves the mode, ids and grid as they were.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == REQUEST_SHARE_MEMBER) {
            // An OK result must carry a member list under SELECT_DATA_KEY. Missing data makes this
            // cast throw.
            val memberList: ArrayList<CommMember> = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<CommMember>
            selectAuthIdArray.clear()
            // Returning an empty list drops back to mode "0" and checks the "0" icon.
            if (memberList.size == 0)
            {
                selectAuthType = "0"
                getView()?.findViewById<ImageView>(R.id.addGkImgOption)?.setImageResource(R.mipmap.ch_white_option_normal)
                getView()?.findViewById<ImageView>(R.id.addZgImgOption)?.setImageResource(R.mipmap.ch_white_option_checked)
                getView()?.findViewById<ImageView>(R.id.addMyImgOption)?.setImageResource(R.mipmap.ch_white_option_normal)
                getView()?.findViewById<ImageView>(R.id.addOtherImgOption)?.setImageResource(R.mipmap.ch_white_option_normal)
            }
            else
            {
                // E.g. members with commId "a" and "b" give mode "2" and ids ["a", "b"].
                selectAuthType = "2"
                for (memberItem in memberList)
                {
                    selectAuthIdArray.add(memberItem.commId)
                }
            }
            // The grid is refreshed in both cases, so an empty result also clears the shown
            // members.
            commMemberList.clear()
            commMemberList.addAll(memberList)
            memberItemAdapter.dataList = commMemberList
        }
    }

    companion object {
        const val REQUEST_SHARE_MEMBER = 1
    }

}
