/*
 * Filter popup content for follow records. Cancel finishes the hosting activity and OK only shows
 * a toast. It overrides initView without calling super and looks up NormalTextView buttons from
 * its own layout.
 */
package com.dalrerel.cloudcoach.widget.bottompopwindow

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.ToastUtil

/**
 * 跟进进行筛选的popwindow
 */
open class FollowFiltratePopwindowFragment : BottomPopwindowFragment() {
    override fun getLayoutId(): Int = R.layout.ch_follow_filtrate_popwindow_fragment

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<NormalTextView>(R.id.cancelButton).setOnClickListener {
            activity?.finish()

        }
        requireView().findViewById<NormalTextView>(R.id.okButton).setOnClickListener {
            ToastUtil.showShortToast("确定")
        }
    }

}
