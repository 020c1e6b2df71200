/*
 * Shows visit activity statistics in a VisitActivityItemFragment and opens
 * VisitActivityFilterActivity from the filter icon. The filter screen receives the current
 * selection, read through filterList from the fragment's view model. The list fragment owns the
 * filter state, and this activity only forwards it.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.FilterEntity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.fragment.VisitActivityItemFragment

import kotlinx.android.synthetic.main.ch_visit_activity_list_activity.*

//拜访活动显示统计
open class VisitActivityListActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.ch_visit_activity_list_activity
    }


    // Lazy, so the instance placed in the container is the same one filterList queries; protected
    // so subclasses can reach it.
    protected val fragment by lazy {
        VisitActivityItemFragment()
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        filterImageView.visibility = View.VISIBLE
        filterImageView?.setOnClickListener {

            val bundle = Bundle()
            // The value is null while the fragment has no view model yet.
            bundle.putSerializable(Constants.SELECT_DATA_KEY, filterList)

            // Zero enter and exit animation ids start the filter screen without a transition
            // animation.
            ActivityUtils.startActivity(bundle, VisitActivityFilterActivity::class.java, 0, 0)
        }

        titleBar.text = "拜访活动统计表"

        replaceFragment(R.id.container, fragment)
    }

    val filterList: ArrayList<FilterEntity>?
        get() {
            return fragment.visitListViewModel?.selectFilterList
        }
}
