/*
 * Adds an add-follow-up button to the shared follow-up list for one clue. bindData shows the
 * button only when the clue's rights allow adding. A click opens CommAddFollowupActivity with the
 * clue id, the clue name and a manager follow-up flag, and first asks for the follow-up type when
 * the rights allow that choice. The list view model is created lazily with the current clueId.
 */
package com.dalrerel.cloudcoach.clue.fragment

import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.clue.model.ClueDetailEntity
import com.dalrerel.cloudcoach.clue.viewmodel.ClueFollowupNewListViewModel
import com.dalrerel.cloudcoach.followup.activity.CommAddFollowupActivity
import com.dalrerel.cloudcoach.followup.fragment.CommFollowupFragment
import com.dalrerel.cloudcoach.followup.viewmodel.FollowupListViewModel
import com.dalrerel.cloudcoach.utils.Constants

class ClueFollowupNewFragment : CommFollowupFragment() {
    var detailData: ClueDetailEntity? = null
    fun bindData(detailEntity: ClueDetailEntity?) {
        detailData = detailEntity
        // Any value other than 1, or a missing entity or jurisdiction, hides the button.
        if (detailEntity?.jurisdiction?.follow_add == 1) {
            addButton?.visibility = View.VISIBLE
        } else {
            addButton?.visibility = View.GONE
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        addButton?.setOnClickListener {
            // The type is asked only when can_add_jlsf equals 1; otherwise the flag is always "0".
            if (detailData?.jurisdiction?.can_add_jlsf == 1) {
                val jlsfs = arrayOf("经理随访","日常跟进")
                MaterialDialog.Builder(requireActivity())
                    .cancelable(false)
                    .title("跟进类型")
                    .items(jlsfs.toMutableList())
                    .itemsCallbackSingleChoice(0) { dialog, itemView, which, text ->
                        val bundle = Bundle()
                        // The first item sets the flag to "1" and the second sets it to "0".
                        if (which == 0) {
                            bundle.putString(Constants.IS_MANGER_JLSP, "1") // 设置是否经理随访
                        } else {
                            bundle.putString(Constants.IS_MANGER_JLSP, "0") // 设置是否经理随访
                        }
                        // clueId and clueName are read at click time, so values set after initView
                        // still go into the bundle.
                        bundle.putString(Constants.CLUE_ID, clueId)
                        bundle.putString(Constants.CLUE_NAME, clueName)
                        ActivityUtils.startActivity(bundle, CommAddFollowupActivity::class.java, 0, 0)
                        false
                    }
                    .negativeText("取消")
                    .positiveText("确定")
                    .build().show()
                return@setOnClickListener
            }

            val bundle = Bundle()
            bundle.putString(Constants.IS_MANGER_JLSP, "0") // 设置是否经理随访
            bundle.putString(Constants.CLUE_ID, clueId)
            bundle.putString(Constants.CLUE_NAME, clueName)
            ActivityUtils.startActivity(bundle, CommAddFollowupActivity::class.java, 0, 0)
        }

    }

    override val listViewModel: FollowupListViewModel get() {
        // clueId is copied only when the view model is first created; setting clueId afterwards
        // does not update it.
        if (followupListViewModel == null) {
            followupListViewModel = ClueFollowupNewListViewModel(this)
            (followupListViewModel as ClueFollowupNewListViewModel).clueId = clueId
        }
        return followupListViewModel as FollowupListViewModel
    }
    var clueId: String = ""
    var clueName: String = ""
}
