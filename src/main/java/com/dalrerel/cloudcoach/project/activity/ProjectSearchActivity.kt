/*
 * Reuses the shared search screen, changing only initialPosition, which is set to 0 after the base
 * class reads its data.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.home.activity.SearchActivity

class ProjectSearchActivity : SearchActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
    }

    override fun getData() {
        super.getData()
        initialPosition = 0
    }
}
