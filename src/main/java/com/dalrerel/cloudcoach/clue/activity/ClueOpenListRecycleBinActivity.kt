/*
 * Hosts a ClueOpenListRecycleBinFragment under a title bar whose right button shows a search icon
 * and opens ClueOpenListRecycleBinSearchActivity. The back button closes the screen.
 */
package com.dalrerel.cloudcoach.clue.activity

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.fragment.ClueOpenListRecycleBinFragment
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_clue_open_recycle_list.*

class ClueOpenListRecycleBinActivity : BaseActivity() {
    private val fragment by lazy { ClueOpenListRecycleBinFragment() }

    override fun getLayoutId(): Int {
        return R.layout.activity_clue_open_recycle_list;
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE;
        backButton.setOnClickListener { finish() }
        rightView.visibility = View.VISIBLE;
        rightButton.visibility = View.VISIBLE;
        // setCompoundDrawables draws with the bounds already set on the drawable, so bounds are
        // set here to its minimum width and height. A null drawable skips this and leaves the
        // button without a left icon.
        var drawable =  resources?.getDrawable(R.mipmap.ch_project_search_icon)
        if(drawable!=null) {
            drawable!!.setBounds(
                0,
                0,
                drawable!!.minimumWidth,
                drawable!!.minimumHeight
            )
        }
        rightButton.setCompoundDrawables(
            drawable,
            null,
            null,
            null
        );
        rightButton.setOnClickListener(View.OnClickListener {
            ActivityUtils.startActivity(
                ClueOpenListRecycleBinSearchActivity::class.java
            )
        })

        // The fragment is attached before the title is set.
        replaceFragment(R.id.container, fragment)
        titleBar.text = "线索回收站";
    }
}
