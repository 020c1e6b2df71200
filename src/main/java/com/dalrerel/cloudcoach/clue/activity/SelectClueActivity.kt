/*
 * Reuses the clue list as a picker: tapping a row posts that clue in `Event.OnSelectClue` and
 * closes the screen.
 */
package com.dalrerel.cloudcoach.clue.activity

import android.view.View
import com.dalrerel.cloudcoach.comm.model.Event
import org.greenrobot.eventbus.EventBus

class SelectClueActivity : ClueListActivity() {

    override fun onItemClick(view: View, position: Int) {
        val dock = clueListFragment.adapter?.getDataList()?.get(position)

        EventBus.getDefault().post(Event.OnSelectClue(dock!!))

        finish()
    }
}
