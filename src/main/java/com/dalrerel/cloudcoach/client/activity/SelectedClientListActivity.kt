/*
 * Reuses ClientListActivity as a picker: it hides the menu, turns selection mode on, and closes
 * when an OnClientSelectedRefresh event arrives on the main thread.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.widget.ClickImageView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectedClientListActivity :ClientListActivity(){
    override fun initView(savedInstanceState: Bundle?) {
        // super runs first so the base screen is built before the menu is hidden and the selection
        // flags are set.
        super.initView(savedInstanceState)
        findViewById<ClickImageView>(R.id.menu).visibility = View.GONE
        isSelect = true
        clientFragment.isSelect = true

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientNewSuccessFinishList(event: Event.OnClientSelectedRefresh){
        finish()
    }


}
