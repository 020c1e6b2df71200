/*
 * Area picker built on the multistage selection screen: root, child and filter loads are passed to
 * a lazily created AddressViewModel, and the title is set after the parent has built its views.
 */
package com.dalrerel.cloudcoach.comm.activity

import android.os.Bundle

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewmodel.AddressViewModel
import com.dalrerel.cloudcoach.widget.NormalTextView

class SelectAreaActivity : CommSelectMultistageActivity() {

    private val viewModel by lazy {
        AddressViewModel(this)
    }

    override fun loadData() {
        viewModel.loadFilterData()
    }



    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<NormalTextView>(R.id.titleBar).setText("选择地区")
    }

    override fun loadSub(parentId: String?) {
        viewModel.loadSubData(parentId)
    }


    override fun loadRoot() {
        viewModel.loadRoot()
    }
}
