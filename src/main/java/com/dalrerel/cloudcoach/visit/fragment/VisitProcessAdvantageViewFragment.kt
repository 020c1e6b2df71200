/*
 * Read-only page that shows the special advantage content from a visit's preparation data. A fixed
 * heading and a placeholder are set when the view is built.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.widget.NormalTextView

class VisitProcessAdvantageViewFragment : VisitProcessBaseViewFragment() {

    private var viewHolder: ViewHolder? = null
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        viewHolder = ViewHolder(view)
        this.view?.findViewById<NormalTextView>(R.id.visit_process_title)?.setText("为了满足客户期望和需求，你将呈现如下优势……")
        viewHolder?.textContent?.setText("无")
    }

    override fun refresh() {
        // Unlike the action page, the content is set as is, so a null content replaces the
        // placeholder with empty text.
        viewHolder?.textContent?.text = visitReadyEntity?.specialadvantage?.content
    }

    override fun getLayoutId(): Int {
        // Uses the layout named for the expect view; ViewHolder needs only its textContent view.
        return R.layout.visit_process_expect_view_fragment
    }

    class ViewHolder(view: View?) {
        var textContent: TextView? = null
        init {
            textContent = view?.findViewById(R.id.textContent)
        }
    }
}
