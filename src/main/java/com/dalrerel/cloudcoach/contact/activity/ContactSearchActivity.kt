/*
 * Contact search screen that reuses SearchActivity and only sets its starting tab after the
 * superclass reads its data.
 */
package com.dalrerel.cloudcoach.contact.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.home.activity.SearchActivity

class ContactSearchActivity:SearchActivity(){
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

    }

    override fun getData() {
        super.getData()
        // initial tab position for contact search
        initialPosition = 3
    }
}
