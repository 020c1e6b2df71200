/*
 * Shows a visit's special-advantage content read-only, inside the expandable card supplied by
 * VisitExpandViewFragment. initView() inflates the card body, shows placeholder text and wires the
 * edit button. bindData() then fills the contacts and the content from visitDetailEntity.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.model.VisitDetailEntity

class VisitAdvantageViewFragment : VisitExpandViewFragment() {


    internal var textContent: TextView? = null
    internal var visitObjects: TextView? = null

    protected override fun bindData() {
        visitObjects?.let {
            it.text = visitDetailEntity?.visit_contacts
        }
        val content = visitDetailEntity?.readyinfo?.specialadvantage?.content
        // TextUtils.isEmpty is true for both null and "", so missing content keeps the placeholder
        // set in initView().
        if (!TextUtils.isEmpty(content) && textContent != null) {
            textContent?.text = visitDetailEntity?.readyinfo?.specialadvantage?.content
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // The layout is inflated without a parent and handed to bindView() below.
        val rootView = LayoutInflater.from(activity).inflate(
            R.layout.visit_advantage_view_layout, null
        )

        textContent = rootView.findViewById(R.id.textContent)
        visitObjects = rootView.findViewById(R.id.visitObjects)
        setTitle("优势清单", R.mipmap.detail_action_ico)
        textContent?.text = "无"
        bindView(rootView)
        // The click passes the visit id and the "specialadvantage" model type to gotoEdit(), which
        // selects the page to edit.
        holder?.editButton?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.VISIT_ID, visitDetailEntity?.id)
            bundle.putString(Constants.MODEL_TYPE, "specialadvantage")
            gotoEdit(bundle)
        }
    }
}
