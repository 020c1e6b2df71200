/*
 * Binds home business summary rows from a list of PaymentcountDTO. A row whose key is
 * "paymentcount" shows counts, totals, paid and unpaid amounts and a time selector, and every
 * other row shows only a write-off title and image. Tapping the time text fills one shared bottom
 * dialog from timeSearchList. Picking an entry relabels the text and posts
 * Event.RefreshBusinessData with that entry's id and name over EventBus. Callers set timeString
 * and timeSearchList on the adapter. timeString is read at bind time and the list only when the
 * dialog opens.
 */
package com.dalrerel.cloudcoach.business.home.adapter

import android.content.Context
import android.view.View
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.home.model.HomeBusinessModel
import com.dalrerel.cloudcoach.business.home.viewholder.HomeBusinessViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog
import org.greenrobot.eventbus.EventBus

class HomeBusinessAdapter(context: Context) : BaseAdapter<HomeBusinessModel.PaymentcountDTO>(context) {
    override fun getViewHolder(itemView: View): BaseViewHolder? {
        return HomeBusinessViewHolder(itemView)
    }

    /**
     * Read on each click, not at bind, so a new list applies without rebinding; if it is null the
     * dialog opens empty.
     */
    var timeSearchList:MutableList<HomeBusinessModel.SearchlistDTO>? =null
    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int
    ) {
        super.onBindViewHolder(holder, position)
        val holders = holder as HomeBusinessViewHolder
        val value =dataList
        val MoreCustomerModel=value?.get(position)

        // A null item fails this check and falls into the write-off branch.
        if (MoreCustomerModel?.key=="paymentcount")
        {
            holders.txtTitle?.text="回款统计"
            var count=MoreCustomerModel?.count
            var  total=MoreCustomerModel?.total
            // Both branches set every view's visibility because a holder can be reused for the
            // other kind of row.
            holders?.txtMoney?.visibility= View.VISIBLE
            holders?.txtReceivable?.visibility= View.VISIBLE
            holders?.txtCode?.visibility= View.VISIBLE
            holders?.actionImage?.visibility= View.VISIBLE
            // With count 12 and total 30, this reads "回款总数 12 | 总金额 30 万元".
            holders?.txtCode?.text="回款总数 "+count+" | 总金额 "+total+" 万元"
            holders?.txtMoney?.text="已回款 "+MoreCustomerModel?.paymentmoney+"  万元"
            holders?.txtReceivable?.text="未回款 "+MoreCustomerModel?.unpaymentmoney+"  万元"
            holders?.headerImage?.setImageResource(R.mipmap.ch_hk_businesshome_image)
            holders?.timeText?.visibility= View.VISIBLE
            holders?.rightImage?.visibility= View.VISIBLE
        }else{
            holders?.txtTitle?.text="核销"
            holders?.txtMoney?.visibility= View.GONE
            holders?.txtReceivable?.visibility= View.GONE
            holders?.txtCode?.visibility= View.GONE
            holders?.actionImage?.visibility= View.GONE
            holders?.headerImage?.setImageResource(R.mipmap.ch_hx_businesshome_image)
            holders?.timeText?.visibility= View.GONE
            holders?.rightImage?.visibility= View.GONE
        }
        // This is set in both branches, even where the view is hidden, so a changed timeString
        // shows after the next bind.
        holders?.timeText?.text=timeString
        holders?.timeText?.setOnClickListener {
            var bu=this.bottomDialog
            // The dialog is shared by all rows and kept between opens, so old items are cleared
            // before the list is added again.
            bu.clear()
            timeSearchList?.forEach{val item=it
                var nae= item?.name ?: ""
                // The name and id are captured per item so each dialog entry posts its own values.
                var iusd=item?.id.toString()
                bu.addItem(nae) { view ->
                    holders?.timeText?.text = nae
                    // The event carries the chosen id and name so listeners can reload data for
                    // that period.
                    EventBus.getDefault().post(Event.RefreshBusinessData(iusd,nae))
                    bu.dismiss()
                }
            }
            bu.show()
        }
    }

    override fun getLayoutId(): Int = R.layout.ch_home_top_item_layout

    /**
     * One dialog per adapter, created on the first tap and reused afterwards.
     */
    private val bottomDialog: CommBottomDialog by lazy {
        CommBottomDialog(context)
    }

    var timeString = ""
}
