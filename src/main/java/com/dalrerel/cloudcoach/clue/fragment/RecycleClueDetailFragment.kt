package com.dalrerel.cloudcoach.clue.fragment

import com.dalrerel.cloudcoach.clue.view.RecoveryView
import com.dalrerel.cloudcoach.clue.viewmodel.ClueDetailViewModel
import com.dalrerel.cloudcoach.manager.AppManager

class RecycleClueDetailFragment : PrivateClueDetailFragment(), RecoveryView {


    private val viewModel by lazy {
        ClueDetailViewModel(this)
    }

    override fun onRecoveryFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }

    override fun onRecoverySuccess() {
        // On success the screen closes without a toast.
        requireActivity().finish()
    }

    fun recovery() {
        // One id; before any detail has loaded it is sent as the text "null".
        viewModel.recovery(detailData?.detail?.clue_id.toString())
    }
}
