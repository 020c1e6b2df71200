/*
 * Fills the related-record section of a task detail screen from a TaskDetailEntity. bindData first
 * hides all three panels, then shows and fills only the one picked by detail.relatedstatus: 1 for
 * projectView, 2 for clineView, 3 for contractView. initView does nothing, so bindData must run
 * while the fragment's view exists, since each requireView call throws otherwise. The phone icons
 * in the clineView and contractView panels show an alert when no phone is present, and otherwise
 * hand the number to CallMobilePhoneUtils.
 */
package com.dalrerel.cloudcoach.task.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.task.model.TaskDetailEntity
import com.dalrerel.cloudcoach.utils.CallMobilePhoneUtils
import com.dalrerel.cloudcoach.widget.SmallTextView

class TaskDetailRelatedFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_task_detail_related
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
    }

    fun bindData(data: TaskDetailEntity?) {
        // relatedstatus is null when data or detail is null, and that, like any value other than
        // 1, 2 or 3, matches no branch below, so all three panels stay hidden.
        var relatedstatus = data?.detail?.relatedstatus
        // Hiding every panel before choosing one means a second bindData call with another status
        // leaves no earlier panel showing.
        requireView().findViewById<RelativeLayout>(R.id.projectView).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.contractView).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.clineView).visibility = View.GONE
        // Only the panel matching the related type is shown
        when (relatedstatus) {
            // Missing fields show as empty text, except amount, which falls back to "0".
            1 -> {
                requireView().findViewById<RelativeLayout>(R.id.projectView).visibility = View.VISIBLE
                var entity = data?.related
                requireView().findViewById<SmallTextView>(R.id.projectName).text = entity?.name ?: ""
                requireView().findViewById<SmallTextView>(R.id.money).text = entity?.amount ?: "0"
                requireView().findViewById<SmallTextView>(R.id.pro_clineName).text = entity?.clientname ?: ""
                requireView().findViewById<SmallTextView>(R.id.timeText).text = entity?.create_time ?: ""
                requireView().findViewById<SmallTextView>(R.id.stageName).text = entity?.stagename ?: ""
                requireView().findViewById<SmallTextView>(R.id.belongName).text = entity?.create_name ?: ""
            }
            2 -> {
                requireView().findViewById<RelativeLayout>(R.id.clineView).visibility = View.VISIBLE
                var entity = data?.related
                requireView().findViewById<SmallTextView>(R.id.cline_clineName).text = entity?.clientname ?: ""
                requireView().findViewById<SmallTextView>(R.id.industryName).text = entity?.trade_name ?: ""
                requireView().findViewById<SmallTextView>(R.id.cline_contractName).text = entity?.contactname ?: ""
                // The listener reads data.related.phone when clicked, not when bound, and captures
                // the data passed to this bindData call.
                requireView().findViewById<ImageView>(R.id.cline_callPhone).setOnClickListener {
                    // A null or empty phone gives an alert instead of a dial attempt, so
                    // callMobile only ever gets a non-empty string.
                    if (data?.related?.phone == null || data?.related?.phone == "") {
                        ToastUtils.alert(context, "没有手机号，无法拨号")
                    } else {
                        CallMobilePhoneUtils.callMobile(context, data?.related?.phone.toString())
                    }
                }
            }
            3 -> {
                requireView().findViewById<RelativeLayout>(R.id.contractView).visibility = View.VISIBLE
                var entity = data?.related
                // The name is set only when non-empty; for example "A" becomes "A  |". Otherwise
                // the view keeps whatever text it already had.
                if (!entity?.name.isNullOrEmpty()) {
                    requireView().findViewById<SmallTextView>(R.id.contract_name).text = entity?.name + "  |"
                }
                requireView().findViewById<SmallTextView>(R.id.postionName).text = entity?.position_name ?: ""
                requireView().findViewById<ImageView>(R.id.callPhoneImage).setOnClickListener {
                    if (data?.related?.phone == null || data?.related?.phone == "") {
                        ToastUtils.alert(context, "没有手机号，无法拨号")
                    } else {
                        CallMobilePhoneUtils.callMobile(context, data?.related?.phone.toString())
                    }
                }
            }
        }

    }
}
