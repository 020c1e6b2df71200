/*
 * Hosts a visit list fragment under a title bar with a back button, and passes that fragment the
 * IS_RESOURCE extra from the launching intent. Subclasses can supply a different VisitListFragment
 * by overriding getFragment.
 */
package com.dalrerel.cloudcoach.visit.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseListActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.fragment.VisitListFragment
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

open class VisitListActivity : BaseListActivity(){
    /**
     * Lazy, so getFragment and the isResource assignment in initView both use this one instance.
     */
    protected val visitListFragment by lazy { VisitListFragment() }
    var isResource:String? = null
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.titleBar).text = "拜访计划"
        replaceFragment(R.id.contentFragment, getFragment())
        // getData runs before the copy below, so the fragment gets the intent value; with no
        // extras isResource stays null.
        getData()
        visitListFragment.isResource = isResource
    }

    private fun getData(){
        val bundle = intent.extras
        if (bundle != null) {
            isResource = bundle.getString(Constants.IS_RESOURCE)
        }
    }
    open fun getFragment():VisitListFragment{
        return visitListFragment
    }
    override fun getLayoutId(): Int {
       return R.layout.ch_visit_list_activity
    }
}
