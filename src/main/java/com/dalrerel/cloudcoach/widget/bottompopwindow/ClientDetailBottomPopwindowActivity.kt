/*
 * Reuses the bottom popup activity and hosts the client-adding fragment by overriding
 * createFragment.
 */
package com.dalrerel.cloudcoach.widget.bottompopwindow

/**
 * 添加客户的popwindow
 */
class ClientDetailBottomPopwindowActivity : BottomPopwindowActivity() {


    override fun createFragment() {
        bottomPopwindowFragment = ClientDetailPopwindowFragment()
    }

}
