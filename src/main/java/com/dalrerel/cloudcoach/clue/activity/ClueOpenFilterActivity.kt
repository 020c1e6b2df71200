/*
 * Reuses the client filter screen as it is, only swapping in ClueOpenFilterViewModel as its filter
 * view model.
 */
package com.dalrerel.cloudcoach.clue.activity

import com.dalrerel.cloudcoach.client.activity.ClientFilterActivity
import com.dalrerel.cloudcoach.client.viewmodel.ClientFilterViewModel
import com.dalrerel.cloudcoach.clue.viewmodel.ClueOpenFilterViewModel

class ClueOpenFilterActivity : ClientFilterActivity() {
    override fun getFilterViewModel(): ClientFilterViewModel {
        return ClueOpenFilterViewModel(this);
    }

}
