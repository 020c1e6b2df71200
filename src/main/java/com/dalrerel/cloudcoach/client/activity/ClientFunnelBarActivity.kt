/*
 * Shows a client's sales funnel. It sets up the back button and title, then hands the client id to
 * a funnel fragment that fills the body. getDetailFragment is open so that subclasses can supply
 * the fragment.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.client.fragment.ClientDetailFunnelFragment
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

/**
 * @description 客户销售漏斗
 */
open class ClientFunnelBarActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.ch_client_funnel_bar_activity
    }

    private val clientDetailFunnelFragment by lazy {
        ClientDetailFunnelFragment()
    }

    open fun getDetailFragment(): ClientDetailFunnelFragment = clientDetailFunnelFragment

    /**
     * findViewById results are null-checked, so a layout without these views is skipped without a
     * crash.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton)?.visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar)?.text = "销售漏斗"
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            finish()
        }

        // getDetailFragment is called twice. An override must return the same instance both times,
        // or the fragment given the id is not the one shown. A missing extra becomes "".
        getDetailFragment().clientID = intent.getStringExtra(Constants.CLIENT_ID) ?: ""
        replaceFragment(R.id.funnelBody, getDetailFragment())
    }

}
