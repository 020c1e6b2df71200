/*
 * Read-only page that shows the best and lowest action commitments from a visit's preparation data
 * in one text view. A placeholder stays until an entity is drawn.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R

class VisitProcessActionViewFragment : VisitProcessBaseViewFragment() {
    private var viewHolder: ViewHolder? = null

    override fun refresh() {
        // Each value goes under its own fixed label on a separate line; for example, content A and
        // des B give label, A, label, B.
        var content = "最佳行动承诺：\n" + visitReadyEntity?.actionpromise?.content +"\n最低行动承诺：\n"+
        visitReadyEntity?.actionpromise?.des

        viewHolder?.textContent?.text = content
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Views are found on the view passed in, not on the fragment's own view.
        viewHolder = ViewHolder(view)
        viewHolder?.textContent?.setText("无")
    }

    override fun getLayoutId(): Int {
        return   R.layout.visit_process_action_view_fragment
    }

    class ViewHolder(view: View?) {
        var textContent: TextView? = null
        init {
            textContent = view?.findViewById(R.id.textContent)
        }
    }

}
