/*
 * Supplies the phone-login layout resource to BaseFragment; the fragment adds no view setup or
 * teardown of its own beyond calling the base class.
 */
package com.dalrerel.cloudcoach.login.fragment

import android.os.Bundle
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment

class PhoneLoginFragment : BaseFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_fragment_phone_login
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

    }

}
