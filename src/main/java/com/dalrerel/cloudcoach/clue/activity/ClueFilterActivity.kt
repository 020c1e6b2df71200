/*
 * Clue filter screen that reuses the client filter activity, giving it a clue filter view model
 * and ignoring failure callbacks.
 */
package com.dalrerel.cloudcoach.clue.activity

import com.dalrerel.cloudcoach.client.activity.ClientFilterActivity
import com.dalrerel.cloudcoach.clue.viewmodel.ClueFilterViewModel

open class ClueFilterActivity : ClientFilterActivity() {
    override fun getFilterViewModel(): ClueFilterViewModel {
        return ClueFilterViewModel(this@ClueFilterActivity)
    }

    override fun onFail(msg: String?) {}
}
