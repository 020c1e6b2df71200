/*
 * Account-login screen fragment. getLayoutId supplies its layout, and initView makes this fragment
 * the click handler for the login, forgot-password and register buttons.
 */
package com.talrovik.wzq.kotlinprojectdemo.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import kotlinx.android.synthetic.main.ch_fragment_account_login.*

/**
 * 账号登录
 */
class AccountLoginFragment : BaseFragment(), View.OnClickListener {

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        loginButton.setOnClickListener(this)
        forgetPasswordButon.setOnClickListener(this)
        registerButton.setOnClickListener(this)

        // The root view must be focusable in touch mode to receive key events. The listener
        // returns false, so every key event is passed on.
        view?.isFocusable = true
        view?.isFocusableInTouchMode = true
        view?.setOnKeyListener { v, keyCode, event ->
            if(event?.action == KeyEvent.ACTION_DOWN){//判断是否有键按下

            }
            false
        }
    }
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.loginButton -> ""
            R.id.forgetPasswordButon -> ""
        }

    }

    private fun initView(view: View) {}

    override fun getLayoutId(): Int {
        return R.layout.ch_fragment_account_login
    }

}
