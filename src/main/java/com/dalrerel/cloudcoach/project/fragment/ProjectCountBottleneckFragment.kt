/*
 * Shows a bottleneck breakdown. The view model reports results through loadComplete,
 * refreshComplete, loadFail and refreshFail. Each result fills a non-scrolling list of stages and
 * passes one stage's dispose data to two child fragments that share otherViewLayout, with tag
 * buttons switching between them. Choosing a time range, or calling setCustomTime, shows a loading
 * dialog and asks the view model for new data. A successful refresh dismisses that dialog and
 * rebinds only the list and child fragments. The adapter's maxUnderPosition and dataList are set
 * together in bindData and read during every row bind.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectCountBottleneckBean
import com.dalrerel.cloudcoach.project.viewmodel.ProjectCountBottleneckViewModel
import com.dalrerel.cloudcoach.project.widget.ProjectCountTimeNavigationView
import kotlinx.android.synthetic.main.ch_project_count_bottleneck_fragment.*

class ProjectCountBottleneckFragment: BaseFragment(), RefreshItemView<ProjectCountBottleneckBean>, LoadItemView<ProjectCountBottleneckBean> {
    private val projectCountBottleneckContrastFragment by lazy {
        ProjectCountBottleneckContrastFragment()
    }

    private val projectCountBottleneckRiskFragment by lazy {
        ProjectCountBottleneckRiskFragment()
    }

    private val adapter by lazy {
        Adapter(requireActivity())
    }

    private val viewModel by lazy {
        ProjectCountBottleneckViewModel(this)
    }

    // First load: the time navigation is built from the bean before the list is bound, so later
    // time changes start from a filled selector.
    override fun loadComplete(t: ProjectCountBottleneckBean?) {
        statusView.onSuccess()

        initDate(t)

        bindData(t)
    }

    // Refresh after a time change leaves the time navigation unchanged and dismisses the dialog
    // shown by onChange or setCustomTime.
    override fun refreshComplete(t: ProjectCountBottleneckBean?) {
        LoadingDialog.getInstance().dismiss()
        bindData(t)
    }

    private fun bindData(t: ProjectCountBottleneckBean?) {
        ListView.measure(0, 0)
        // A null bean sets the highlight to row 0, and dataList becomes null.
        adapter.maxUnderPosition = t?.maxUnderPosition ?: 0
        adapter.dataList = t?.re_stage_arr
        // Sends the highlighted stage's dispose data to the child fragments by default; for
        // example, with maxUnderPosition 2 and five stages, the third stage is shown. getOrNull
        // gives null when the index is out of range or the list is null.
        bindOtherDate(t?.re_stage_arr?.getOrNull(t.maxUnderPosition)?.dispose)
    }

    override fun loadFail(t: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(activity, t)
    }

    override fun refreshFail(t: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(activity, t)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        statusView.bindView(this)

        // Each selection rewrites the title with the chosen caption and reloads through changeTime
        // with that item's key and value.
        timeView.setSelectChange(object : ProjectCountTimeNavigationView.SelectChange{
            override fun onChange(t: ProjectCountTimeNavigationView.ItemData?) {
                LoadingDialog.getInstance(activity).show()
                val value=t?.currCaption
                textViewTitle.text="${value}丢单的项目中，主要存在着如下风险："
                viewModel.changeTime(t?.currKey, t?.currValue)
            }
        })

        // Vertical scrolling is turned off, so the list never scrolls on its own.
        ListView.layoutManager=object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        ListView.adapter=adapter

        // Both child fragments are added to the same container, and gotoShowFragment decides which
        // one is visible, starting with index 0.
        addFragment(R.id.otherViewLayout, projectCountBottleneckContrastFragment)
        addFragment(R.id.otherViewLayout, projectCountBottleneckRiskFragment)

        gotoShowFragment(0)
        contrastButton.setOnClickListener {
            gotoShowFragment(0)
        }

        riskButton.setOnClickListener {
            gotoShowFragment(1)
        }

        // Loading starts only after the views, listeners and child fragments are in place.
        startLoad()
    }

    override fun getLayoutId() = R.layout.ch_project_count_bottleneck_fragment

    /**
     * 自定义日期
     * */
    fun setCustomTime(value: String?){
        LoadingDialog.getInstance(activity).show()
        // Uses the fixed key custom_time and passes the value unchanged.
        viewModel.changeTime("custom_time", value)
    }

    // Position 0 is the contrast view and 1 is the risk view. Every child of tagView is cast to
    // TextView. Any other position only restyles the tabs.
    private fun gotoShowFragment(position: Int){
        for (index in 0 until tagView.childCount){
            val view=tagView.getChildAt(index) as TextView
            if(index==position){
                view.setBackgroundResource(R.drawable.ch_green_round_bg)
                view.setTextColor(resources.getColor(R.color.white))
            }else{
                view.setBackgroundResource(R.drawable.ch_white_round_bg)
                view.setTextColor(resources.getColor(R.color.other_title_color))
            }
        }

        when(position){
            0->{
                showFragment(projectCountBottleneckContrastFragment)
            }

            1->{
                showFragment(projectCountBottleneckRiskFragment)
            }
        }
    }

    inner class Adapter(context: Context):BaseAdapter<ProjectCountBottleneckBean.StageEntity>(context){
        /**
         * -1 highlights no row until bindData sets the value.
         */
        var maxUnderPosition=-1
        override fun getViewHolder(itemView: View) = ViewHolder(itemView)

        override fun getLayoutId() = R.layout.ch_project_bottleneck_item

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val holder=holder as ViewHolder
            val data=dataList?.get(position)
            holder.textCaption?.text="${data?.name}  ${data?.count?:0}"
            // Runs after layout so measuredWidth is known. The bar width is 30% of the row plus up
            // to 20% more, scaled by process. For a 1000 px row with process 40, that gives
            // 200×0.4+300 = 380 px.
            holder.itemView.post {
                val minWidth=holder.itemView.measuredWidth*(3f/10)
                val maxWidth=holder.itemView.measuredWidth*(5f/10)

                Log.d("*****************", "maxWidth:${maxWidth}" )
                val parames=holder.processView?.layoutParams
                parames?.width=((maxWidth-minWidth).toInt()*((data?.process?:0) / 100f) + minWidth).toInt()
                holder.itemView.requestLayout()
            }

            holder.textViewRate?.text="${data?.ratio}%"
            // Tapping the rate replaces the default dispose data with this row's data in both
            // child fragments.
            holder.textViewRate?.setOnClickListener {
                bindOtherDate(dataList?.get(position)?.dispose)
            }

            // INVISIBLE keeps the description's space, so rows stay the same height whether or not
            // the text shows.
            if((data?.under?:0)>0) {
                holder.textDescView?.text = "低于行业内${data?.under}%的用户"
                holder.textDescView?.visibility = View.VISIBLE
            }else{
                holder.textDescView?.visibility = View.INVISIBLE
            }

            if((data?.ratio?:0)>0) holder.textViewRate?.visibility=View.VISIBLE
            else holder.textViewRate?.visibility=View.INVISIBLE

            // Only the row at maxUnderPosition shows the marker; on other rows it takes no space.
            if(position==maxUnderPosition){
                holder.textViewMaxUnder?.visibility=View.VISIBLE
            }else{
                holder.textViewMaxUnder?.visibility=View.GONE
            }
        }
    }

    inner class ViewHolder(itemView: View):BaseViewHolder(itemView){
        var textCaption:TextView?=null
        var textDescView:TextView?=null
        var processView:View?=null
        var textViewRate: TextView?=null
        var textViewMaxUnder:TextView?=null

        init {
            textCaption=itemView.findViewById(R.id.textCaption)
            textDescView=itemView.findViewById(R.id.textDescView)
            processView=itemView.findViewById(R.id.processView)
            textViewRate=itemView.findViewById(R.id.textViewRate)
            textViewMaxUnder=itemView.findViewById(R.id.textViewMaxUnder)
        }
    }

    /**
     * 初始化日期
     * */
    private fun initDate(t: ProjectCountBottleneckBean?){
        // Resets the selection to month on every full load, before the items are supplied.
        timeView.checkedKey="month"
        timeView.setDataList(
        viewModel.initDate(t?.this_week, t?.this_month, t?.this_quarter, t?.this_year))
    }

    // Both child fragments always receive the same entity, which may be null.
    private fun bindOtherDate(t: ProjectCountBottleneckBean.DisposeArrEntity?){
        projectCountBottleneckContrastFragment.bindContrastDate(t)
        projectCountBottleneckRiskFragment.bindRiskDate(t)
    }

    // The status view shows loading until loadComplete or loadFail changes it.
    override fun startLoad() {
        statusView.onLoad()
        viewModel.loadData()
    }
}
