/*
 * Shows a visit's action promise read-only inside the expandable panel that
 * VisitExpandViewFragment provides. initView inflates the content, sets the title and placeholder
 * text, hands the content to bindView, and wires the edit button to gotoEdit with the visit id and
 * the model type "actionpromise". bindData copies content, des and visit_contacts from
 * visitDetailEntity into the views.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.utils.Constants

class VisitActionViewFragment : VisitExpandViewFragment() {
    private var textBestContent:TextView?=null
    private var textLowestContent:TextView?=null
    private var visitObjects : TextView?=null

    override fun bindData() {
        // A null or empty value leaves the placeholder set in initView in place instead of
        // blanking it. visit_contacts below has no such check.
        if (!TextUtils.isEmpty(visitDetailEntity?.readyinfo?.actionpromise?.content)) {
            textBestContent?.text = visitDetailEntity?.readyinfo?.actionpromise?.content
        }
        if (!TextUtils.isEmpty(visitDetailEntity?.readyinfo?.actionpromise?.des)) {
            textLowestContent?.text = visitDetailEntity?.readyinfo?.actionpromise?.des
        }
        visitObjects?.text = visitDetailEntity?.visit_contacts
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // Inflated with no parent, so the root's layout params are not applied; bindView places
        // the view.
        val content = LayoutInflater.from(activity).inflate(R.layout.visit_comm_view_action_fragment, null)
        textBestContent = content.findViewById<TextView>(R.id.textBestContent)
        textLowestContent = content.findViewById<TextView>(R.id.textLowestContent)
        visitObjects = content.findViewById<View>(R.id.visitObjects) as TextView
        setTitle("行动承诺", R.mipmap.detail_action_ico)
        textBestContent?.text = "无"
        textLowestContent?.text = "无"
        bindView(content)
        // The click reads visitDetailEntity when tapped, so it passes whatever id is bound at that
        // moment.
        holder?.editButton?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.VISIT_ID, visitDetailEntity?.id)
            bundle.putString(Constants.MODEL_TYPE, "actionpromise")
            gotoEdit(bundle)
        }
    }

}
