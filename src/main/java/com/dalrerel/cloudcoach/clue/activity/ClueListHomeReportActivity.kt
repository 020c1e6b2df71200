/*
 * Clue list screen that reads clue ids from the launching intent and hands them to its home-report
 * fragment, which the parent activity then uses through getFragment.
 */
package com.dalrerel.cloudcoach.clue.activity

import android.os.Bundle
import com.dalrerel.cloudcoach.clue.fragment.ClueListFragment
import com.dalrerel.cloudcoach.clue.fragment.ClueListHomeFragment
import com.dalrerel.cloudcoach.utils.Constants

class ClueListHomeReportActivity : ClueListActivity() {

    private val clueListHomeFragment by lazy { ClueListHomeFragment() }
    private var clueIds :String?= null


    override fun initView(savedInstanceState: Bundle?) {
        getData()
        // Must run before super.initView so the fragment already holds the ids when the parent
        // sets it up; with no intent extras the ids stay null.
        clueListHomeFragment.clueIds = (clueIds)
        super.initView(savedInstanceState)

    }



    override fun getFragment(): ClueListFragment= clueListHomeFragment

    private fun getData(){
        val intent = intent
        val bundle = intent.extras ?: return
        clueIds = bundle.getString(Constants.CLUE_IDS)
    }

}
