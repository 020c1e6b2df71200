/*
 * Fills one row of the receivable list from a ListEntity. The constructor looks up the row's six
 * TextViews once, and bindView copies the client name, contract number, project name, person name
 * and two receivable amounts into the given holder. Empty or null amounts show "0". Tapping the
 * row opens the receivable detail screen for the entity's id.
 */
package com.dalrerel.cloudcoach.business.receivable.viewholder

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.receivable.model.ReceivableDataListEntity
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager

@Suppress("UNREACHABLE_CODE")
open class ReceivableListChildViewHolder(itemView: View?) : BaseViewHolder(itemView) {

    /**
     * Each view is looked up once at construction; with a null itemView or a layout lacking the
     * id, the field stays null and the safe calls in bindView skip that text.
     */
    var commpayName: TextView?= itemView?.findViewById<TextView>(R.id.commpayName)
    var codeText: TextView?= itemView?.findViewById(R.id.codeText)
    var proName: TextView?= itemView?.findViewById(R.id.proName)
    var moneyText: TextView?= itemView?.findViewById(R.id.moneyText)
    var peopleName: TextView?= itemView?.findViewById(R.id.peopleName)
    var lastMoney: TextView?= itemView?.findViewById(R.id.lastMoney)

    open fun bindView(
        viewHolder: ReceivableListChildViewHolder,
        receivableListEntity: ReceivableDataListEntity.ListEntity?
    ) {
        viewHolder.commpayName?.text = receivableListEntity?.client_name
        viewHolder.codeText?.text = receivableListEntity?.contractnum
        viewHolder.proName?.text = receivableListEntity?.pro_name
        // Empty and null amounts both end as "0": empty here, null through the elvis below. For
        // example, "" shows "0", "1200.50" shows unchanged, and a null entity also shows "0".
        if (receivableListEntity?.contract_receivable=="") {
            viewHolder.moneyText?.text ="0"
        }else{
            viewHolder.moneyText?.text =receivableListEntity?.contract_receivable?:"0"
        }
        viewHolder.peopleName?.text = receivableListEntity?.realname
        if (receivableListEntity?.invoice_receivable=="") {
            viewHolder.lastMoney?.text ="0"
        }else{
            viewHolder.lastMoney?.text =receivableListEntity?.invoice_receivable?:"0"
        }
        // The listener captures this entity, so a tap uses the id from the latest bindView call;
        // the cast requires the row's context to be an Activity.
        viewHolder.itemView.setOnClickListener {
            AppManager.gotoReceivableDetail(itemView.context as Activity, receivableListEntity?.id)
        }
    }

}
