/*
 * Holds the verification input field and returns its typed text, trimmed, through getText.
 */
package com.dalrerel.cloudcoach.im.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText

import com.dalrerel.cloudcoach.im.R

class TextVerificationFragment : BaseFragment() {

    private var editVerification: EditText? = null

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        editVerification = view?.findViewById<View>(R.id.editVerification) as EditText
    }

    override fun getLayoutId(): Int {
        return R.layout.text_verification_layout
    }

    fun getText(): String {
        // Trimming drops leading and trailing whitespace and control characters, so an all-blank
        // entry yields an empty string.
        return editVerification?.text.toString().trim { it <= ' ' }
    }
}
