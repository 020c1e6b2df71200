/*
 * A client filter screen that differs only in supplying a ClientOpenFilterViewModel built with
 * this activity.
 */
package com.dalrerel.cloudcoach.client.activity

import com.dalrerel.cloudcoach.client.viewmodel.ClientFilterViewModel
import com.dalrerel.cloudcoach.client.viewmodel.ClientOpenFilterViewModel

class ClientOpenFilterActivity: ClientFilterActivity(){
    override fun getFilterViewModel(): ClientFilterViewModel {
        return ClientOpenFilterViewModel(this)
    }
}
