/*
 * Adds open-pool client actions to the client detail screen built by ClientDetailFragment.
 * bindData turns clientDetail.jurisdiction into three permission flags, and showOtherMoreDialog
 * uses those flags to decide which action buttons the bottom sheet shows. Claiming, allotting and
 * deleting all go through ClientOpenListViewModel, which calls back through the UpdateView and
 * DelView methods here. On success the host activity is closed; on failure a dialog is shown. An
 * allot target comes from SelectedCompanyOtherStaffActivity through onActivityResult, or from an
 * OnUpdateClient event.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.ClientOpenProjectActivity
import com.dalrerel.cloudcoach.client.activity.SelectedCompanyOtherStaffActivity
import com.dalrerel.cloudcoach.client.viewmodel.ClientOpenListViewModel
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.utils.Constants
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ClientOpenDetailFragment : ClientDetailFragment(), DelView, UpdateView {

    companion object {
        /**
         * This code is matched in onActivityResult to tell an allot result apart from other
         * results the fragment receives.
         */
        const val REQUEST_ALLOT_CODE = 2
    }

    /**
     * The fragment is passed in as the DelView and UpdateView that receives the results of the
     * view model's requests.
     */
    private val clientOpenListViewModel: ClientOpenListViewModel by lazy {
        ClientOpenListViewModel(this)
    }

    /**
     * 领取客户 true:有 false:没有
     */
    private var canGet = false

    /**
     * 分配客户 true:有 false:没有
     */
    private var canAllot = false

    /**
     * 删除客户 true:有 false:没有
     */
    private var canDelete = false

    /**
     * Both claiming and allotting end here, so any successful update closes the screen.
     */
    override fun onUpdateSuccess(t: Any?) {
        activity?.finish()
    }

    /**
     * t.toString() turns a null message into the text "null" rather than failing.
     */
    override fun onUpdateFail(t: String?) {
        activity?.let {
            MaterialDialog.Builder(it)
                .title("提示信息")
                .content(t.toString())
                .positiveText("我知道了")
                .build().show()
        }
    }

    override fun onDelSuccess(t: Any?) {
        activity?.finish()
    }

    /**
     * The message is shown with the "删除失败：" prefix.
     */
    override fun onDelFail(t: String?) {
        activity?.let {
            MaterialDialog.Builder(it)
                .title("提示信息")
                .content("删除失败：$t")
                .positiveText("我知道了")
                .build().show()
        }
    }

    override fun bindData() {
        super.bindData()
        // Only the exact value 1 grants a permission. A null clientDetail, a null jurisdiction or
        // any other value leaves the flag false.
        canGet = if (clientDetail?.jurisdiction?.get == 1) true else false
        canAllot = if (clientDetail?.jurisdiction?.allot == 1) true else false
        canDelete = if (clientDetail?.jurisdiction?.del == 1) true else false
    }

    /**
     * The whole clientDetail is passed as a Serializable under Constants.CLIENT, and 0 is given
     * for both transition animations.
     */
    override fun gotoClientProjectList() {
        val bundle = Bundle()
        bundle.putSerializable(Constants.CLIENT, clientDetail)
        ActivityUtils.startActivity(
                bundle,
                ClientOpenProjectActivity::class.java,
                0,
                0
        )
    }

    override fun gotoClientFollowUpRecord() {
        super.gotoClientFollowUpRecord()
    }

    override fun gotoClientVisit() {
        super.gotoClientVisit()
    }

    override fun setCanMoreButton() {
        // A null clientDetail makes the comparison false, so the button is hidden.
        if (clientDetail?.canClientOpenMoreButton() == true)
            viewMoreButton?.visibility = View.VISIBLE
        else
            viewMoreButton?.visibility = View.GONE
    }

    /**
     * 显示更多弹出框-公海客户
     */
    override fun showOtherMoreDialog() {
        val dialog = Dialog(requireActivity(), R.style.ActionSheetDialogStyle)

        val view =
                LayoutInflater.from(requireActivity()).inflate(R.layout.ch_client_detail_open_more_dialog_layout, null)
        val btnGet: TextView = view.findViewById(R.id.btnGet)
        val btnAllot: TextView = view.findViewById(R.id.btnAllot)
        val btnDelete: TextView = view.findViewById(R.id.btnDelete)
        val btnCancel: TextView = view.findViewById(R.id.btnCancel)

        // These lines only ever show buttons and never hide them, so when a flag is false, the
        // layout's own visibility for that button applies.
        if (canGet) btnGet.visibility = View.VISIBLE
        if (canAllot) btnAllot.visibility = View.VISIBLE
        if (canDelete) btnDelete.visibility = View.VISIBLE

        btnGet.setOnClickListener {
            dialog.dismiss()
            // Claiming uses an empty member id with "0". Both allot paths pass a chosen member id
            // with "1".
            clientOpenListViewModel.allotClient(
                    clientDetail?.id, "", "0"
            )
        }
        btnAllot.setOnClickListener {
            dialog.dismiss()

            // An empty bundle is sent; the chosen member comes back in the result handled by
            // onActivityResult.
            val bundle = Bundle()
            val intent = Intent()
            intent.putExtras(bundle)
            intent.setClass(requireActivity(), SelectedCompanyOtherStaffActivity::class.java)
            startActivityForResult(intent, REQUEST_ALLOT_CODE)
        }
        btnDelete.setOnClickListener {
            dialog.dismiss()

            clientOpenListViewModel.deleteClient(clientDetail?.id)
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.setContentView(view)

        // If the dialog has no window, it is never shown.
        val window = dialog.window ?: return
        window.setGravity(Gravity.BOTTOM)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or other non-OK results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK)
            return
        when (requestCode) {
            REQUEST_ALLOT_CODE -> {
                val bundle = data?.extras
                // If the result has no extras or no MEMBER_ID, memberId is null and is still
                // passed to allotClient.
                val memberId = bundle?.getString(Constants.MEMBER_ID)
                clientOpenListViewModel.allotClient(
                        clientDetail?.id, memberId, "1"
                )
            }
        }
    }

    /**
     * EventBus delivers this on the main thread. event.id is used as the member to allot to, the
     * same as in the activity result path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun OnUpdateClient(event: Event.OnUpdateClient) {
        clientOpenListViewModel.allotClient(
                clientDetail?.id, event.id, "1"
        )
    }

}
