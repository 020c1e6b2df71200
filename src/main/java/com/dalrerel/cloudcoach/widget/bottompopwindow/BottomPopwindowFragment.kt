/*
 * Default popup content, inflated from ch_bottom_popwindow_fragment. Two buttons show placeholder
 * toasts and cancel closes the hosting activity. Subclasses override getLayoutId and initView as a
 * pair, because each layout has its own button ids.
 */
package com.dalrerel.cloudcoach.widget.bottompopwindow

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.widget.LargeTextView
import com.dalrerel.cloudcoach.widget.ToastUtil

open class BottomPopwindowFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.ch_bottom_popwindow_fragment

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<LargeTextView>(R.id.button1).setOnClickListener {
            ToastUtil.showShortToast("按钮1")
        }
        requireView().findViewById<LargeTextView>(R.id.button2).setOnClickListener {
            ToastUtil.showShortToast("按钮2")
        }
        requireView().findViewById<LargeTextView>(R.id.cancelButton).setOnClickListener {
            // activity is null once the fragment is detached, and then the tap does nothing.
            activity?.finish()

        }
    }

}
