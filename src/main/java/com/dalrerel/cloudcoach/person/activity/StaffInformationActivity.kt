/*
 * Shows one staff member's profile and the actions on it: toggling manager status, resending an
 * invite and transferring them to another department. The staff record and their department's
 * member list come from intent extras, read in getDate during initView. StaffInfoViewModel loads
 * the profile on every resume and reports back through the StaffInfoView callbacks, which fill the
 * views. The transfer flow goes through one or two dialogs and then opens DepSelectedActivity with
 * the chosen options in a bundle.
 */
package com.dalrerel.cloudcoach.person.activity

import android.app.AlertDialog
import android.os.Bundle
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.person.model.DepartmentAndMember
import com.dalrerel.cloudcoach.person.model.StaffInfoItem
import com.dalrerel.cloudcoach.person.model.StaffSetManagerItem
import com.dalrerel.cloudcoach.person.view.StaffInfoView
import com.dalrerel.cloudcoach.person.viewmodel.StaffInfoViewModel
import com.dalrerel.cloudcoach.utils.CallMobilePhoneUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.HeadUtils
import kotlinx.android.synthetic.main.ch_activity_staff_information.*

open class StaffInformationActivity : BaseActivity(), StaffInfoView {
    // Filled from intent extras by getDate; its member list supplies the possible project
    // recipients when transferring.
    private var depAndMember: DepartmentAndMember? = null
    // Null when the extra is missing, in which case every view-model call receives a null userid.
    private var staffItem: ShareMemberModel? = null
    private val staffInfoViewModel: StaffInfoViewModel by lazy {
        StaffInfoViewModel(this)
    }

    override fun getLayoutId(): Int = R.layout.ch_activity_staff_information

    override fun onLoadDataSuccess(item: StaffInfoItem?) {
        // The invite button is hidden only when is_login is "0"; any other value, or a null item,
        // shows it.
        if (item?.is_login == "0") {
            staffInvite.visibility = View.GONE
        } else {
            staffInvite.visibility = View.VISIBLE
        }
        PhotoManager.setUserHead(this, staffPortrait, HeadUtils.getHeadUrl(item?.head))
        name.text = item?.realname
        department.text = item?.dep_name
        phone.text = item?.mobile
        email.text = item?.email
        position.text = item?.position_name
        switchButton.isChecked = item?.ismanager == "1"

        // The listener captures this item, so it dials the number from the most recent load.
        phone.setOnClickListener {
            if (item?.mobile == null || item.mobile == "") {
                ToastUtils.alert(this, "没有手机号，无法拨号")
            } else {
                CallMobilePhoneUtils.callMobile(this, item?.mobile.toString())
            }
        }
    }

    override fun onSetManagerSuccess(data: StaffSetManagerItem?) {
        // The switch follows the server's reply rather than the local tap, so a rejected change
        // does not stay toggled.
        switchButton.isChecked = data?.manager == "1"
        position.text = data?.position_name
    }

    override fun onInviteSuccee() {
        ToastUtils.alert(this, "已重新发送邀请")
    }

    override fun onInviteFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun onLoadFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun onSetManagerFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text = "人员管理"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }

        // Must run before the listeners below use staffItem and depAndMember.
        getDate()
        switchButton.setOnClickListener {
            staffInfoViewModel?.changeIsManager(staffItem?.userid)
        }

        staffInvite.setOnClickListener {
            staffInfoViewModel?.sendInvite(staffItem?.userid)
        }

        transferDep.setOnClickListener {
            // 过滤出除当前成员的其他待选成员
            val list = depAndMember?.member?.filter { it.userid != staffItem?.userid }
            // With other members, "带走" moves the person with their projects, while "不带走" first
            // asks who receives the projects; with no one else, projects always go along.
            if ((list?.size ?: 0) > 0) {
                AlertDialog.Builder(this)
                        .setTitle("确定")
                        .setMessage("是否带走项目？")
                        .setPositiveButton("带走") { _, _ ->
                            gotoDepSelectedActivity(staffItem?.userid, "1")
                        }
                        .setNegativeButton("不带走") { _, _ ->
                            selectedProjectTransferStaff(staffItem?.userid, "0")
                        }
                        .setNeutralButton("取消", null)
                        .show()
            } else {
                AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("当该部门没有其他可选人员，默认转移人员带走其项目")
                        .setPositiveButton("我知道了") { _, _ ->
                            gotoDepSelectedActivity(staffItem?.userid, "1")
                        }
                        .setNeutralButton("取消", null)
                        .show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on each resume, so the profile refreshes after returning from
        // DepSelectedActivity.
        staffInfoViewModel?.loadData(staffItem?.userid)
    }

    /**
     * 选择人转移给其他人
     */
    private fun selectedProjectTransferStaff(checkItemAllId: String?, take_project: String?) {
        // 要转移的人
        val list = depAndMember?.member?.filter { it.userid != staffItem?.userid }

        // Names are added in the same order as list, and a null name becomes an empty string, so
        // the clicked index maps back to the right member.
        val list1 = ArrayList<String>()
        list?.forEach {
            list1.add(it.realname ?: "")
        }

        MaterialDialog.Builder(this)
                .title("选择把项目转移给谁？")
                .items(list1)
                .positiveText("确定")
                .negativeText("取消")
                .itemsCallback { dialog, view, which, text ->
                    val model = list?.get(which)
                    // The recipient's userid is the third extra; the first argument is the person
                    // being moved.
                    gotoDepSelectedActivity(checkItemAllId, take_project, model?.userid)
                }
                .build()
                .show()
    }

    // Defaults give take_project "0" and an empty recipient; the take-projects path passes "1" and
    // no recipient.
    private fun gotoDepSelectedActivity(userId: String?, take_project: String? = "0", recipient: String? = "") {
        val bundle = Bundle()
        bundle.putString(Constants.USERS_ID, userId)
        bundle.putString(Constants.TAKE_PROJECT, take_project)
        // The staff member's current department is passed along as the parent department id.
        bundle.putString(Constants.DEP_PARENT_ID, staffItem?.departmentid)
        bundle.putString(Constants.RECIPIENT_ID, recipient)
        ActivityUtils.startActivity(bundle, DepSelectedActivity::class.java, 0, 0)
    }

    private fun getDate() {
        val bundle = intent.extras
        bundle?.apply {
            // A missing key yields null through the nullable cast instead of throwing.
            staffItem = getSerializable(Constants.USER_ITEM) as ShareMemberModel?
            depAndMember = getSerializable(Constants.DEP_AND_MEMBER) as DepartmentAndMember?
        }
    }
}
