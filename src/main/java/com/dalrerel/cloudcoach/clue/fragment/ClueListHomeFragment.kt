/*
 * Reuses the ClueListFragment screen as is: its initView override only calls the parent
 * implementation.
 */
package com.dalrerel.cloudcoach.clue.fragment

import android.os.Bundle
import android.view.View

class ClueListHomeFragment: ClueListFragment() {
    var clueIds: String? = null;

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
    }

}
