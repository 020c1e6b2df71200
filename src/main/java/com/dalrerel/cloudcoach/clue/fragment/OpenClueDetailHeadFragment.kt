/*
 * Reuses the parent's clue header behaviour but supplies the open-clue detail layout.
 */
package com.dalrerel.cloudcoach.clue.fragment

import com.dalrerel.cloudcoach.R

class OpenClueDetailHeadFragment : ClueDetailHeadFragment() {
    override fun getLayoutId(): Int {
        return R.layout.ch_open_clue_detail_base_fragment
    }
}
