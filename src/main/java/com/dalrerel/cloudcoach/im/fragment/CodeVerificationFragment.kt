/*
 * Holds a verification code input field and returns the text typed into it, trimmed at both ends.
 */
package com.dalrerel.cloudcoach.im.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.dalrerel.cloudcoach.im.R

class CodeVerificationFragment : BaseFragment() {
    private var editVerification: EditText? = null
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        editVerification = view?.findViewById(R.id.editVerification)
    }

    override fun getLayoutId(): Int {
        return R.layout.code_verification_layout
    }

    fun getText(): String {
        // Any character whose code is at or below the space character is cut from both ends, so
        // tabs and newlines are removed along with spaces.
        return editVerification?.text.toString().trim { it <= ' ' }
    }
}
