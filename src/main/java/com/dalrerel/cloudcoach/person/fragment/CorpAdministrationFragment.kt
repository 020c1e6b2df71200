/*
 * Shows the enterprise-management screen: a titled page with six rows, each opening its own
 * management activity, and a back button that closes the hosting activity. All six rows share one
 * listener, the fragment itself, and onClick picks the target activity by the clicked view's id.
 */
package com.dalrerel.cloudcoach.person.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.home.activity.RecycleBinActivity
import com.dalrerel.cloudcoach.home.activity.ResourceManagementActivity
import com.dalrerel.cloudcoach.person.activity.AuthInfoActivity
import com.dalrerel.cloudcoach.person.activity.DepartmentStaffActivity
import com.dalrerel.cloudcoach.person.activity.InstitutionalInfoActivity
import com.dalrerel.cloudcoach.person.activity.ProductInfoActivity
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

/**
 * The fragment is its own click listener, so one onClick serves every row instead of six separate
 * lambdas.
 */
class CorpAdministrationFragment : BaseFragment(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.ch_fragment_corp_administration
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireView() returns the view that was just created here; it would throw if called
        // before the view exists.
        requireView().findViewById<NormalTextView>(R.id.titleBar).text = "企业管理"
        requireView().findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.institutionalInfo)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.departmentStaff)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.productInfo).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.resourceManagement).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.authInfo).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.recycleBin).setOnClickListener(this)

        // The safe call means that if the fragment is detached and activity is null, the click
        // does nothing.
        requireView().findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            activity?.finish()
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

    }

    override fun onClick(v: View?) {
        // Open the chosen page without a transition animation
        when (v?.id) {
            // Ids not matched below, including the case of a null view, fall through the when and
            // do nothing.
            R.id.institutionalInfo -> ActivityUtils.startActivity(InstitutionalInfoActivity::class.java, 0, 0)
            R.id.departmentStaff -> ActivityUtils.startActivity(DepartmentStaffActivity::class.java, 0, 0)
            R.id.productInfo -> ActivityUtils.startActivity(ProductInfoActivity::class.java, 0, 0)
            R.id.resourceManagement -> ActivityUtils.startActivity(ResourceManagementActivity::class.java, 0, 0)
            R.id.authInfo -> ActivityUtils.startActivity(AuthInfoActivity::class.java, 0, 0)
            R.id.recycleBin -> ActivityUtils.startActivity(RecycleBinActivity::class.java, 0, 0)
        }
    }
}
