/*
 * Shows the corporate administration screen by placing one CorpAdministrationFragment into its
 * layout container, alongside a CorpAdministrationModel that reports back to this activity as its
 * view.
 */
package com.dalrerel.cloudcoach.person.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.person.fragment.CorpAdministrationFragment
import com.dalrerel.cloudcoach.person.view.CorpAdministrationView
import com.dalrerel.cloudcoach.person.viewmodel.CorpAdministrationModel

class CorpAdministrationActivity : BaseActivity(), CorpAdministrationView {
    private var corpAdministrationModel: CorpAdministrationModel? = null
    /**
     * Created on first access, so every use of this property yields the same fragment instance.
     */
    private val corpAdministrationFragment by lazy {
        CorpAdministrationFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_corp_administration
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The model gets this activity as its view callback and is kept in a field.
        corpAdministrationModel = CorpAdministrationModel(this as BaseView)

        replaceFragment(R.id.fragment_corp_administration, corpAdministrationFragment as Fragment)
    }
}
