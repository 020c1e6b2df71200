/*
 * Shows a visit's unknown list as a read-only card. initView inflates its own layout, sets the
 * title and a placeholder text, passes the layout to bindView and wires the edit button to
 * gotoEdit with the visit id and model type "unknownlist". bindData then fills the content and
 * contacts from visitDetailEntity.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.utils.Constants

class VisitUnknownViewFragment : VisitExpandViewFragment() {
    internal var textContent: TextView?=null
    internal var visitObjects: TextView?=null
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        var layoutView = LayoutInflater.from(this.activity).
        inflate(R.layout.visit_comm_view_unknown_fragment,null)
        setTitle("未知清单", R.mipmap.detail_unknown_ico)
        textContent=layoutView.findViewById(R.id.textContent)
        visitObjects=layoutView.findViewById(R.id.visitObjects)
        // The placeholder stays when the stored content is null or empty, because bindData only
        // overwrites non-empty text.
        textContent?.text="无"
        bindView(layoutView)
        holder?.editButton?.setOnClickListener {
            val bundle = Bundle()
            // The id is read when the button is clicked, not when the listener is set.
            bundle.putString(Constants.VISIT_ID, visitDetailEntity?.id)
            bundle.putString(Constants.MODEL_TYPE, "unknownlist")
            gotoEdit(bundle)
        }
    }

    override fun bindData() {
        if(!TextUtils.isEmpty(visitDetailEntity?.readyinfo?.unknownlist?.content)){
            textContent?.text=visitDetailEntity?.readyinfo?.unknownlist?.content
        }
        visitObjects?.text=visitDetailEntity?.visit_contacts
    }
}
