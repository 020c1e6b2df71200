/*
 * Shows the visit's expectation content as read-only text. initView binds the holder, sets the
 * fixed title and a placeholder, and refresh later replaces the placeholder with
 * visitReadyEntity's expect content.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.widget.NormalTextView

class VisitProcessExpectViewFragment : VisitProcessBaseViewFragment() {


    private var viewHolder: ViewHolder? = null

    override fun getLayoutId(): Int {
        return R.layout.visit_process_expect_view_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        viewHolder = ViewHolder(view)
        requireView().findViewById<NormalTextView>(R.id.visit_process_title).text =
            "客户的认知与期望"
        viewHolder?.textContent?.text = "无"
    }

    override fun refresh() {
        // If the entity or its expect part is null, the whole chain yields null and the
        // placeholder text is cleared.
        viewHolder?.textContent?.text = visitReadyEntity?.expect?.content
    }

    class ViewHolder(itemView: View?) {
        var textContent: TextView? = null

        init {
            textContent = itemView?.findViewById(R.id.textContent)
        }

    }
}
