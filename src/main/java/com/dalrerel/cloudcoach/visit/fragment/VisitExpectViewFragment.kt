/*
 * Shows a visit's contacts and expectation content as a read-only card inside the view built by
 * VisitExpandViewFragment, with an edit button that opens the editor. initView inflates the card,
 * sets its title and a placeholder, and hands it to bindView. bindData then fills it from
 * visitDetailEntity.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.utils.Constants

class VisitExpectViewFragment : VisitExpandViewFragment() {

    internal var textContent: TextView? = null
    internal var visitObjects: TextView? = null
    override fun bindData() {
        visitObjects?.setText(visitDetailEntity?.visit_contacts)
        val content = visitDetailEntity?.readyinfo?.expect?.content
        // Null or empty content keeps the placeholder set in initView rather than blanking the
        // card.
        if (!TextUtils.isEmpty(content)) {
            textContent?.text = visitDetailEntity?.readyinfo?.expect?.content
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        val contentView = LayoutInflater.from(activity).inflate(R.layout.visit_comm_view_expect_fragment, null)
        textContent = contentView.findViewById(R.id.textContent)
        visitObjects = contentView.findViewById(R.id.visitObjects)
        setTitle("认知期望", R.mipmap.detail_expect_ico)
        textContent?.setText("无")
        bindView(contentView)
        holder?.editButton!!.setOnClickListener {

            var bundle = Bundle()
            bundle.putString(Constants.VISIT_ID, visitDetailEntity?.id)
            // The model type tells the edit screen which section to open for this visit id.
            bundle.putString(Constants.MODEL_TYPE, "expect")
            gotoEdit(bundle)
        }
    }
}
