/*
 * Behaves as SearchActivity except that after the parent's getData it sets initialPosition to 2,
 * replacing any value the parent set.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.home.activity.SearchActivity

class ClientSearchActivity:SearchActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
    }
    override fun getData() {
        super.getData()
        initialPosition = 2
    }

}
