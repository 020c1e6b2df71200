/*
 * Connects industry data to the shared multistage selection screen. The base activity's hooks for
 * filter data, root level and sub level each go to a lazily created IndustryViewModel, and the
 * title is set after the base view setup.
 */
package com.dalrerel.cloudcoach.comm.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.viewmodel.IndustryViewModel
import com.dalrerel.cloudcoach.widget.NormalTextView

class SelectIndustryActivity : CommSelectMultistageActivity() {
    private val viewModel: IndustryViewModel by lazy {
        IndustryViewModel(this)
    }

    override fun loadData() {
        viewModel.loadFilterData()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<NormalTextView>(R.id.titleBar).setText("选择行业")
    }

    override fun loadSub(id: String?) {
        // A null id becomes an empty string, so the view model always gets a non-null parent id.
        viewModel.loadSubData(id ?: "")
    }

    override fun loadRoot() {
        viewModel.loadRoot()
    }
}
