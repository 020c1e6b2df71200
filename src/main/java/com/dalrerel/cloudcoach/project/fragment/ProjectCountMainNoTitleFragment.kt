/*
 * Reuses the project count main screen and, once the parent has set up its views, hides its title
 * bar.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.dalrerel.cloudcoach.R

class ProjectCountMainNoTitleFragment : ProjectCountMainFragment() {

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)

        // This runs after super.initView, so the parent's setup is done first, and GONE also gives
        // up the title's layout space.
        requireView().findViewById<RelativeLayout>(R.id.titleView).visibility = View.GONE
    }
}
