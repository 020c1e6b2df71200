/*
 * Shows a clue's detail with the tab strip hidden and offers three actions on that clue: receive,
 * delete, and allot to a member. Each action passes the clue_id from detailData to a lazily built
 * ClueDetailViewModel. Delete and allot results come back through the DelView and AllotView
 * callbacks implemented here. Success shows a toast and closes the host activity, and failure
 * shows the message in a dialog. Allotting takes two steps: allot() opens the member picker, and
 * onActivityResult asks for confirmation before calling the view model.
 */
package com.dalrerel.cloudcoach.clue.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.view.AllotView
import com.dalrerel.cloudcoach.clue.viewmodel.ClueDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.google.android.material.tabs.TabLayout

class OpenClueDetailFragment : PrivateClueDetailFragment(),
    UpdateView, DelView, AllotView {


    /**
     * Created on first use, with this fragment passed in.
     */
    private val viewModel by lazy {
        ClueDetailViewModel(this)
    }


    override fun onAllotSuccess() {
        ToastUtils.alert(requireActivity(), "操作成功")
        requireActivity().finish()
    }

    override fun onAllotFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }

    override fun onDelSuccess(t: Any?) {
        ToastUtils.alert(requireActivity(), "操作成功")
        requireActivity().finish()
    }

    override fun onDelFail(t: String) {
        AppManager.showCommDialogMessage(activity, t)
    }


    fun get() {
        viewModel.receive(this.detailData?.detail?.clue_id)
    }


    fun allot() {
        val intent = Intent()
        var bundle = Bundle()
        intent.putExtras(bundle)
        intent.setClass(requireActivity(), SingleSelectMemberActivity::class.java)
        // Request code 1 must match the check in onActivityResult, or the picked member is
        // ignored.
        startActivityForResult(intent, 1)
    }

    /**
     * Deletion only runs when the user presses the positive button, and cancelling leaves the clue
     * untouched.
     */
    fun del() {
        MaterialDialog.Builder(requireActivity())
            .title("提示信息")
            .content("确定要删除吗？")
            .positiveText("确定")
            .onPositive { _, _ ->
                viewModel.del(this.detailData?.detail?.clue_id)
            }
            .negativeText("取消")
            .build()
            .show()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)

        // Runs after the parent has built the view, so the tabs it set up exist and can be hidden.
        requireView().findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode != 1){
            return
        }
        if (requestCode == 1) {

            // The picker returns a list of Member under SELECT_DATA_KEY, and only its first entry
            // is used.
            val member = data?.extras?.get(Constants.SELECT_DATA_KEY)!! as ArrayList<Member>

            // An empty selection ends here with no dialog and no allot call.
            if (member.isEmpty()) return

            val member1 = member[0]

            MaterialDialog.Builder(requireActivity())
                .title("温馨提示")
                .content("确定要分配给${member1.name}吗？")
                .positiveText("确定")
                .onPositive { _, _ ->
                    viewModel.allot(detailData?.detail?.clue_id, member1.id)
                }
                .negativeText("取消")
                .show()
        }
    }
}
