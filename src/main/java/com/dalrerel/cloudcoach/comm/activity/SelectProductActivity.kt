/*
 * Connects product data to the shared multistage selection screen. Each loading hook of the base
 * activity goes to a lazily created ProductSelectViewModel, and the title is set after the base
 * view setup.
 */
package com.dalrerel.cloudcoach.comm.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.person.viewmodel.ProductSelectViewModel
import com.dalrerel.cloudcoach.widget.NormalTextView

class SelectProductActivity : CommSelectMultistageActivity() {
    private val viewModel: ProductSelectViewModel by lazy {
        ProductSelectViewModel(this)
    }

    override fun loadData() {
        viewModel.loadFilterData()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<NormalTextView>(R.id.titleBar).setText("选择产品")
    }

    override fun loadSub(id: String?) {
        // Unlike the industry screen, a null id is passed on to the view model unchanged.
        viewModel.loadSubData(id)
    }

    override fun loadRoot() {
        viewModel.loadRoot()
    }
}
