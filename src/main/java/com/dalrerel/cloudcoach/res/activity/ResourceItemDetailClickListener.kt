/*
 * Forwards a click to a static handler on ResourceItemDetailActivity, passing the string,
 * activity, views, reference holder and edit text captured at construction.
 */
package com.dalrerel.cloudcoach.res.activity

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class ResourceItemDetailClickListener(
    val value: String,
    val activity: ResourceItemDetailActivity,
    val titleView: TextView,
    val layout: LinearLayout,
    val subtitleView: TextView,
    val ref: Ref.ObjectRef<*>,
    val countView: TextView,
    val editText: EditText
) : View.OnClickListener {
    /**
     * Appends the clicked view after the eight stored values; nothing is computed here, so all
     * behavior lives in the activity's handler.
     */
    override fun onClick(view: View) {
        ResourceItemDetailActivity.`_lambda$ygSAKhWxaez_oE26bWqKSk_nqfo`(
            value,
            activity,
            titleView,
            layout,
            subtitleView,
            ref,
            countView,
            editText,
            view
        )
    }
}
