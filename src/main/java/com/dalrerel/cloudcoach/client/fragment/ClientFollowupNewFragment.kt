/*
 * Shows one client's follow-up list on top of the shared follow-up fragment and decides how new
 * follow-ups are added. The host passes in two detail objects: ClientDetail from bindData supplies
 * the client id and name, and ClientDetailNew from settingAddFollowUpButton supplies the
 * permission flags. The list view model is built lazily from clientId on first access. Tapping the
 * add button opens CommAddFollowupActivity, first asking for a follow-up type when can_add_jlsf is
 * 1.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.client.model.ClientDetail
import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity
import com.dalrerel.cloudcoach.followup.fragment.CommFollowupFragment
import com.dalrerel.cloudcoach.followup.viewmodel.ClientFollowupNewListViewModel
import com.dalrerel.cloudcoach.followup.viewmodel.FollowupListViewModel
import com.dalrerel.cloudcoach.utils.Constants

class ClientFollowupNewFragment : CommFollowupFragment() {
    /**
     * Source of the id and name put into the add-follow-up bundle; both stay null there if
     * bindData was never called.
     */
    private var detailData: ClientDetail? = null
    /**
     * Read at click time, so a later settingAddFollowUpButton call changes the click behaviour
     * without rebinding the listener.
     */
    private var detailDataNew: ClientDetailNew? = null

    /**
     * Copied into the view model only when it is first created, so it must be set before the first
     * listViewModel access; later changes are not passed on.
     */
    var clientId: String = ""

    fun bindData(detail: ClientDetail?) {
        detailData = detail
    }

    fun settingAddFollowUpButton(detailData: ClientDetailNew?) {
        detailDataNew = detailData
        var hasAddPermission = false
        // Only follow_add equal to 1 shows the button; a null detail, a null jurisdiction or any
        // other value hides it.
        if (detailData != null && detailData.jurisdiction?.follow_add == 1) {
            hasAddPermission = true
        }
        if (hasAddPermission) {
            // addButton is null-safe here, so a call made before the view exists changes nothing
            // and has to be repeated.
            addButton?.visibility = View.VISIBLE
        } else {
            addButton?.visibility = View.GONE
        }
    }

    override val listViewModel: FollowupListViewModel?
        get() {
            // The lock is the shared class object, so two first accesses cannot each create a view
            // model.
            synchronized(CommFollowupFragment::class.java) {
                if (followupListViewModel == null) {
                    followupListViewModel = ClientFollowupNewListViewModel(this)
                    (followupListViewModel as ClientFollowupNewListViewModel).clientId = clientId
                }
            }
            return followupListViewModel
        }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        addButton?.setOnClickListener { view: View? ->
            var isFollowUpLeader = false
            if (detailDataNew != null && detailDataNew!!.jurisdiction?.can_add_jlsf == 1) {
                isFollowUpLeader = true
            }
            if (isFollowUpLeader) {
                // Item order matters: index 0 is the only choice that sets IS_MANGER_JLSP to "1".
                val array = arrayOf("经理随访", "日常跟进")
                val list = ArrayList<String>()
                for (m in array.indices) {
                    list.add(array[m])
                }
                MaterialDialog.Builder(requireActivity())
                    .cancelable(false)
                    .title("跟进类型")
                    .items(list)
                    .negativeText("取消")
                    .positiveText("确定")
                    .itemsCallbackSingleChoice(0) { dialog, view1, which, text ->
                        val bu = Bundle()
                        // Choosing the first item gives which 0 and "1"; choosing the second gives
                        // 1 and "0".
                        if (which == 0) {
                            bu.putString(Constants.IS_MANGER_JLSP, "1")
                        } else {
                            bu.putString(Constants.IS_MANGER_JLSP, "0")
                        }
                        bu.putString(Constants.CLIENT_ID, detailData?.id)
                        bu.putString(Constants.CLIENT_NAME, detailData?.name)
                        ActivityUtils.startActivity(bu, CommAddFollowupActivity::class.java, 0, 0)
                        false
                    }
                    .build().show()
            } else {
                // Without the can_add_jlsf flag no dialog appears and IS_MANGER_JLSP is always
                // "0".
                val bundle = Bundle()
                bundle.putString(Constants.CLIENT_ID, detailData?.id)
                bundle.putString(Constants.IS_MANGER_JLSP, "0")
                bundle.putString(Constants.CLIENT_NAME, detailData?.name)
                ActivityUtils.startActivity(bundle, CommAddFollowupActivity::class.java, 0, 0)
            }
        }
    }
}
