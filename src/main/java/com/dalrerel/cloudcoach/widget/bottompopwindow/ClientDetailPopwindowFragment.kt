/*
 * Popup content for adding a client. It supplies its own layout and overrides initView without
 * calling super, so the base listeners for button1 and button2 are never looked up in this layout.
 * Manual-create and contacts-import show toasts only, and cancel finishes the hosting activity.
 */
package com.dalrerel.cloudcoach.widget.bottompopwindow

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.widget.LargeTextView
import com.dalrerel.cloudcoach.widget.ToastUtil

/**
 * 添加客户的popwindow
 */
open class ClientDetailPopwindowFragment : BottomPopwindowFragment() {
    override fun getLayoutId(): Int = R.layout.ch_client_detail_popwindow_fragment

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<LargeTextView>(R.id.newCreateButton).setOnClickListener {
            ToastUtil.showShortToast("手动新建")
        }
        requireView().findViewById<LargeTextView>(R.id.phoneBookButton).setOnClickListener {
            ToastUtil.showShortToast("通讯录导入")
        }
        requireView().findViewById<LargeTextView>(R.id.cancelButton).setOnClickListener {
            activity?.finish()

        }
    }

}
