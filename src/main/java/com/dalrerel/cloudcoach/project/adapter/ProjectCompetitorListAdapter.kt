/*
 * Fills a competitor card for each list entry, putting a fixed Chinese label before each field
 * value. isDeleteAndEdite decides whether the edit and delete buttons show, and it is read again
 * on every bind. Button clicks pass the bound entry to a CompetitorCallBack, which must be set
 * through setCallBack first, or the clicks do nothing.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectCompetitorBean

class ProjectCompetitorListAdapter(context: Context) : BaseAdapter<ProjectCompetitorBean.CompetitorList>(context) {
    /**
     * Nullable, but only true shows the buttons, so null acts like false; a change affects only
     * rows bound after it.
     */
    var isDeleteAndEdite: Boolean? = false
    /**
     * Stays null until setCallBack is called; the safe calls in the click listeners then skip the
     * call.
     */
    private var callBack: CompetitorCallBack? = null


    override fun getLayoutId(): Int {
        return R.layout.ch_project_competitor_list_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return CompetitorViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        var cHolder: CompetitorViewHolder = holder as CompetitorViewHolder
        // Null when dataList is null. Each labelled field then renders through its string template
        // as the label followed by "null", for example "总人数:null", and a null field inside a
        // present entry gives the same result.
        var competitorBean: ProjectCompetitorBean.CompetitorList? = dataList?.get(position)
        cHolder.competitorName?.setText(competitorBean?.name)
        cHolder.bandTextView?.setText("公司品牌:${competitorBean?.brand}")
        cHolder.productTextView?.setText("产品服务:${competitorBean?.product}")
        cHolder.powerTextView?.setText("竞争力说明:${competitorBean?.com_power}")
        cHolder.totalTextView?.setText("总人数:${competitorBean?.total_num}")
        cHolder.procutionViewText?.setText("产值:${competitorBean?.production_view}")
        cHolder.rankingTextView?.setText("市场排名:${competitorBean?.market_ranking}")
        cHolder.salesTextView?.setText("销售负责人:${competitorBean?.salesman}")
        cHolder.saleClTextView?.setText("销售策略:${competitorBean?.sales_cl}")
        cHolder.priceTextView?.setText("报价策略:${competitorBean?.price_cl}")
        cHolder.styleTextView?.setText("竞争风格:${competitorBean?.com_style}")
        cHolder.historyTextView?.setText("历史赢率:${competitorBean?.history}")
        cHolder.websiteTextView?.setText("公司网址:${competitorBean?.url}")
        cHolder.addressTextView?.setText("公司地址:${competitorBean?.addr}")
        // Both branches set both buttons, so a holder that is bound again shows the state for the
        // current flag, not the one from its last bind.
        if (isDeleteAndEdite == true) {
            cHolder.deleteTextView?.visibility = View.VISIBLE
            cHolder.editTextView?.visibility = View.VISIBLE
        } else {
            cHolder.deleteTextView?.visibility = View.GONE
            cHolder.editTextView?.visibility = View.GONE
        }
        // Listeners are replaced on every bind and capture this position's competitorBean, so a
        // click reports the entry shown at bind time, not a stale one from an earlier position.
        cHolder.deleteTextView?.setOnClickListener {
            this?.callBack?.deleteCompetitor(competitorBean)
        }
        cHolder.editTextView?.setOnClickListener {
            this?.callBack?.editeCompetitor(competitorBean)
        }
    }

    fun setCallBack(callBack: CompetitorCallBack) {
        this.callBack = callBack
    }

    /**
     * Either method can receive null, because the listeners pass whatever entry was bound,
     * including none.
     */
    interface CompetitorCallBack {
        fun deleteCompetitor(item: ProjectCompetitorBean.CompetitorList?)
        fun editeCompetitor(item: ProjectCompetitorBean.CompetitorList?)
    }

    /**
     * Looks up each child view once, when the holder is built, so binding only sets text and
     * visibility.
     */
    class CompetitorViewHolder : BaseViewHolder {
        var editTextView: TextView? = null
        var deleteTextView: TextView? = null
        var competitorName: TextView? = null
        var bandTextView: TextView? = null
        var productTextView: TextView? = null
        var powerTextView: TextView? = null
        var totalTextView: TextView? = null
        var procutionViewText: TextView? = null
        var rankingTextView: TextView? = null
        var salesTextView: TextView? = null
        var saleClTextView: TextView? = null
        var priceTextView: TextView? = null
        var styleTextView: TextView? = null
        var historyTextView: TextView? = null
        var websiteTextView: TextView? = null
        var addressTextView: TextView? = null

        /**
         * If itemView is null, or the layout lacks an id, the matching field stays null, and the
         * safe calls in onBindViewHolder skip that view.
         */
        constructor(itemView: View?) : super(itemView) {
            this.competitorName = itemView?.findViewById(R.id.competitorName)
            this.editTextView = itemView?.findViewById(R.id.editTextView)
            this.deleteTextView = itemView?.findViewById(R.id.deleteTextView)
            this.bandTextView = itemView?.findViewById(R.id.bandTextView)
            this.productTextView = itemView?.findViewById(R.id.productTextView)
            this.powerTextView = itemView?.findViewById(R.id.powerTextView)
            this.totalTextView = itemView?.findViewById(R.id.totalTextView)
            this.procutionViewText = itemView?.findViewById(R.id.procutionViewText)
            this.rankingTextView = itemView?.findViewById(R.id.rankingTextView)
            this.salesTextView = itemView?.findViewById(R.id.salesTextView)
            this.saleClTextView = itemView?.findViewById(R.id.saleClTextView)
            this.priceTextView = itemView?.findViewById(R.id.priceTextView)
            this.styleTextView = itemView?.findViewById(R.id.styleTextView)
            this.historyTextView = itemView?.findViewById(R.id.historyTextView)
            this.websiteTextView = itemView?.findViewById(R.id.websiteTextView)
            this.addressTextView = itemView?.findViewById(R.id.addressTextView)
        }
    }
}
