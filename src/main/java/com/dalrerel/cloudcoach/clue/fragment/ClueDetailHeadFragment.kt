/*
 * Fills the clue detail header. When the base class calls setData, it copies name, company, clue
 * group, status, source, owner and gonghai_category from detailData.head into the text views of
 * its layout.
 */
package com.dalrerel.cloudcoach.clue.fragment

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.widget.NormalTextView

/**
 * 线索详情头部信息
 */
open class ClueDetailHeadFragment : ClueDetailBaseFragment() {
    override fun setData() {
        // If head is null, every text view is set to null; if the view is gone, no view is
        // touched.
        val head = detailData?.head
        view?.findViewById<NormalTextView>(R.id.textName)?.text = head?.name
        view?.findViewById<NormalTextView>(R.id.textClientName)?.text =
            head?.corp_name
        view?.findViewById<NormalTextView>(R.id.clueGroupName)?.text = head?.clue_group_name
        view?.findViewById<NormalTextView>(R.id.textStatus)?.text = head?.status
        view?.findViewById<NormalTextView>(R.id.textSourceName)?.text = head?.source_name
        view?.findViewById<NormalTextView>(R.id.textOwnerName)?.text = head?.realname
        view?.findViewById<NormalTextView>(R.id.textOwnerGroup)?.text =
            head?.gonghai_category


    }

    override fun getLayoutId(): Int {
        return R.layout.ch_clue_detail_base_fragment
    }


}
