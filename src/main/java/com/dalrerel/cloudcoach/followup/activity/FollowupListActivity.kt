/*
 * Shows the follow-up records by placing CommFollowupFragment into the followRecord container,
 * under a titled bar with a back button. As a RefreshListView, it also receives lists of follow-up
 * types. refreshComplete turns those into a picker of names, and refreshFail shows the message as
 * an alert.
 */
package com.dalrerel.cloudcoach.followup.activity

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.followup.fragment.CommFollowupFragment
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.project.model.FollowClassifyEntity
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

open class FollowupListActivity : BaseActivity(), RefreshListView<Any?> {
    /**
     * The fragment is created once, on first use, so replaceFragment and subclasses work with the
     * same instance.
     */
    protected val fragment: CommFollowupFragment by lazy { CommFollowupFragment() }
    override fun getLayoutId(): Int = R.layout.ch_followup_list_activity
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener { finish() }
        findViewById<NormalTextView>(R.id.titleBar).text = "跟进记录"
        replaceFragment(R.id.followRecord, fragment)
    }

    /**
     * 跟进类型列表
     */
    override fun refreshComplete(list: List<Any?>?) {
        // Each item is cast to FollowClassifyEntity, and any other type throws ClassCastException.
        // A null name is listed as "", and a null list gives an empty picker.
        val classifyList = java.util.ArrayList<String>()
        if (list != null) {
            for (entity in list) {
                val name = (entity as FollowClassifyEntity).name
                classifyList.add(name ?: "")
            }
        }
        //条件选择器
        val pvOptions = OptionsPickerBuilder(
            this
        ) { options1, option2, options3, v ->
            findViewById<RelativeLayout>(R.id.filterSelectView).visibility = View.VISIBLE
        }.setContentTextSize(24).setLineSpacingMultiplier(2.0f).build<String>()

        // A new single-level picker is built and shown on every call.
        pvOptions.setPicker(classifyList)
        pvOptions.show()
    }

    override fun refreshFail(t: String?) {
        ToastUtils.alert(this, t)
    }
}
