/*
 * Keeps FollowFileAdapter's behaviour but answers item clicks with a short toast saying mobile
 * devices cannot edit attachments.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View

import com.dalrerel.cloudcoach.widget.ToastUtil

open class FollowEditFileAdapter(context: Context) : FollowFileAdapter(context) {

    override fun onClickItem(view: View) {
        ToastUtil.showShortToast("移动设备不支持附件修改")
    }
}
