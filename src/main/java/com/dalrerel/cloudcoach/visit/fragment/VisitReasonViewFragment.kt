/*
 * Shows the visit's reason as a read-only card. The card has an edit button that opens the editor
 * for this section. initView builds the card with placeholder text, and bindData later fills it
 * from visitDetailEntity.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.utils.Constants

class VisitReasonViewFragment: VisitExpandViewFragment() {

    private var textContent: TextView? = null
    private var visitObjects: TextView? = null

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        val baseView = LayoutInflater.from(activity).inflate(R.layout.visit_comm_view_reason_fragment, null)
        textContent = baseView.findViewById<TextView?>(R.id.textContent)
        visitObjects = baseView.findViewById<TextView?>(R.id.visitObjects)

        setTitle("约见理由", R.mipmap.detail_reason_ico)
        // Stays as the placeholder unless bindData finds a non-empty reason.
        textContent?.text = "无"

        bindView(baseView)
        // The bundle carries the visit id and the model type "visitreason" to gotoEdit.
        holder!!.editButton!!.setOnClickListener(View.OnClickListener {
            val bundle = Bundle()
            bundle.putString(Constants.VISIT_ID, visitDetailEntity?.id)
            bundle.putString(Constants.MODEL_TYPE, "visitreason")
            gotoEdit(bundle)
        })
    }

    override fun bindData() {
        if (!TextUtils.isEmpty(visitDetailEntity?.readyinfo?.visitreason?.content)){
            textContent?.text = visitDetailEntity?.readyinfo?.visitreason?.content
        }
        // Unlike the reason, contacts are assigned even when null or empty.
        visitObjects?.text = visitDetailEntity?.visit_contacts
    }
}
