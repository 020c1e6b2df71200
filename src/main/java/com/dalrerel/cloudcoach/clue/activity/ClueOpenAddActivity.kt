/*
 * Reuses the clue add screen: it reads the id stored under Constants.OPEN_POOL_ID into gonghaiId,
 * and saving sends getSaveData() to this class's own view model.
 */
package com.dalrerel.cloudcoach.clue.activity

import com.dalrerel.cloudcoach.clue.viewmodel.ClueOpenAddViewModel
import com.dalrerel.cloudcoach.utils.Constants

class ClueOpenAddActivity : ClueAddActivity() {
    private val viewModel: ClueOpenAddViewModel by lazy { ClueOpenAddViewModel(this) }

    override fun saveData() {
        viewModel.save(getSaveData())
    }


    override fun getData() {
        val extras = intent.extras
        if (extras != null) {
            gonghaiId = extras.getString(Constants.OPEN_POOL_ID)
        }
    }


}
