/*
 * Shows one bottleneck risk group: a title line and a list of risk numbers sorted from highest to
 * lowest count, where tapping a row opens RelationProjectActivity for that row's project. The
 * caller passes the group in through bindRiskDate. The group is kept in a field so that
 * onHiddenChanged can sort and rebind it each time the fragment is shown again.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.Constants
import com.dalrerel.cloudcoach.project.activity.RelationProjectActivity
import com.dalrerel.cloudcoach.project.model.ProjectCountBottleneckBean
import kotlinx.android.synthetic.main.ch_project_count_bottleneck_risk_fragment.*
import java.util.Collections

class ProjectCountBottleneckRiskFragment:BaseFragment() {

    private val adapter:Adapter by lazy {
        Adapter(requireActivity())
    }

    private var  data:ProjectCountBottleneckBean.DisposeArrEntity? = null

    override fun getLayoutId(): Int {
       return R.layout.ch_project_count_bottleneck_risk_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        statusView.bindView(this)
        // Returning false makes the list ignore vertical scroll gestures, so its rows move only
        // with the layout that holds them.
        val layoutManager:LinearLayoutManager = object :LinearLayoutManager(activity){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        riskListView.layoutManager = layoutManager
        riskListView.adapter = adapter
    }

    /**
     * Keeps the group for later rebinding before binding it now; bindData writes tipTitle and the
     * adapter, so call this only once the fragment's view exists.
     */
    fun bindRiskDate(t: ProjectCountBottleneckBean.DisposeArrEntity?){
        data = t
        bindData(t)
    }

    private fun bindData(t: ProjectCountBottleneckBean.DisposeArrEntity?){
        // A null group changes nothing on screen, and the previous title and rows stay.
        t?.let {
            tipTitle.text = "${it.risk_number_name}"
            // The list is sorted in place on the group itself, with number1 compared before number
            // so the order is descending; compareValues puts null counts lowest, so counts 3,
            // null, 7 end up as 7, 3, null.
            Collections.sort(it.risk_number,{
                    number: ProjectCountBottleneckBean.RiskNumber?,
                    number1: ProjectCountBottleneckBean.RiskNumber?
                ->
                return@sort compareValues(number1?.count, number?.count)
            })
            adapter.setDataList(it.risk_number)
        }

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden){
            bindData(data)
        }
    }


    inner class Adapter(context: Context): BaseAdapter<ProjectCountBottleneckBean.RiskNumber>(context){
        override fun getLayoutId(): Int {
            return R.layout.ch_project_bottleneck_risk_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val vh = holder as ViewHolder
            val w = dataList?.get(position)
            // A missing item or count shows as 0 in the caption.
            val count = w?.count ?: 0
            // A missing process value shows an empty progress bar.
            vh.processBar?.progress = w?.process ?: 0
            vh.textCaption?.setText("${w?.name}（${count}）")
            vh.itemView.setOnClickListener{
                //跳转到关联
                val pro = w?.pro
                // The row's pro value, which may be null, is passed under Constants.ID; the two
                // zeros passed to ActivityUtils are the enter and exit animation resources.
                val bundle = Bundle()
                bundle.putString(Constants.ID, pro)
                ActivityUtils.startActivity(bundle,RelationProjectActivity::class.java, 0, 0)
            }
        }

    }


    /**
     * findViewById returns null when the row layout has no such id, which is why both fields are
     * nullable and are used with ?. in onBindViewHolder.
     */
    inner class ViewHolder(itemView:View): BaseViewHolder(itemView){
        var processBar: ProgressBar? = itemView.findViewById(R.id.processBar)
        var textCaption: TextView? = itemView.findViewById(R.id.textCaption)
    }


}
