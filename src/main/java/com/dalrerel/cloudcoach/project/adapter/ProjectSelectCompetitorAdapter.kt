/*
 * Renders competitor entries as rows that show the name plus labelled brand, product and
 * competitiveness lines, each label being a fixed Chinese prefix joined to its field. A nullable
 * delete-and-edit flag is kept through a getter and setter pair, but onBindViewHolder does not
 * read it. CompetitorViewHolder looks up its TextViews once per inflated row, so binding only sets
 * text.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectSelectCompetitorEntity

class ProjectSelectCompetitorAdapter(context: Context) :
        BaseAdapter<ProjectSelectCompetitorEntity.ListEntity>(context) {

    /**
     * Starts false and is typed Boolean?, so setDeleteAndEdite also accepts null, which
     * isDeleteAndEdite then returns unchanged.
     */
    private var isDeleteAndEdite: Boolean? = false

    override fun getLayoutId(): Int {
        return R.layout.ch_project_select_competitor_item
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return CompetitorViewHolder(itemView)
    }

    fun isDeleteAndEdite(): Boolean? {
        return isDeleteAndEdite
    }

    fun setDeleteAndEdite(deleteAndEdite: Boolean?) {
        isDeleteAndEdite = deleteAndEdite
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Relies on getViewHolder returning a CompetitorViewHolder; a holder of any other type
        // would throw ClassCastException here.
        holder as CompetitorViewHolder
        val dataList = dataList
        val competitor = dataList?.get(position)
        holder.competitorTextView?.text = competitor?.name
        // Plain concatenation means a null field shows its label followed by "null"; for example,
        // a null brand gives "公司品牌:null".
        holder.bandTextView?.text = "公司品牌:" + competitor?.brand
        holder.productTextView?.text = "产品服务:" + competitor?.product
        holder.powerTextView?.text = "竞争力说明:" + competitor?.com_power
    }

    class CompetitorViewHolder : BaseViewHolder {
        var creatTimeTextView: TextView? = null
        var personTextView: TextView? = null
        var productionViewTextView: TextView? = null
        var updateTimeTextView: TextView? = null
        var competitorTextView: TextView? = null
        var bandTextView: TextView? = null
        var deleteTextView//操作删除入口
                : TextView? = null
        var productTextView: TextView? = null
        var powerTextView: TextView? = null
        var totalTextView: TextView? = null
        var addressTextView: TextView? = null
        var departTextView: TextView? = null
        var rankingTextView: TextView? = null
        var websiteTextView: TextView? = null

        /**
         * Only ten of the fields are looked up here. creatTimeTextView, personTextView,
         * productionViewTextView and updateTimeTextView stay null, and a null itemView leaves
         * every field null.
         */
        constructor(itemView: View?) : super(itemView) {
            competitorTextView = itemView?.findViewById<TextView>(R.id.competitorTextView)
            bandTextView = itemView?.findViewById<TextView>(R.id.bandTextView)
            deleteTextView = itemView?.findViewById<TextView>(R.id.deleteTextView)//操作删除入口
            productTextView = itemView?.findViewById<TextView>(R.id.productTextView)
            powerTextView = itemView?.findViewById<TextView>(R.id.powerTextView)
            totalTextView = itemView?.findViewById<TextView>(R.id.totalTextView)
            addressTextView = itemView?.findViewById<TextView>(R.id.addressTextView)
            departTextView = itemView?.findViewById<TextView>(R.id.departTextView)
            rankingTextView = itemView?.findViewById<TextView>(R.id.rankingTextView)
            websiteTextView = itemView?.findViewById<TextView>(R.id.websiteTextView)
        }
    }

}
