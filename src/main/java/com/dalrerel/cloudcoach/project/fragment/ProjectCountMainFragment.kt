/*
 * Shows the statistics menu as a two-column grid loaded by CounMainViewModel, with this fragment
 * receiving both the refresh and the load callbacks. startLoad puts the status view into its
 * loading state, hands the app's versionCode to the view model as number, and then asks it to
 * refresh. A successful result marks the status view successful and fills the grid. A failure
 * marks it failed and shows the message in a dialog. Each entry's key chooses its icon and its
 * target screen, and entries whose exists is 0 get the normal card and respond to taps, while all
 * others are gray and inert.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.followup.activity.FollowupRiskActivity
import com.dalrerel.cloudcoach.home.activity.ViewRateMoreActivity
import com.dalrerel.cloudcoach.home.model.CountMainBean
import com.dalrerel.cloudcoach.home.viewmodel.CounMainViewModel
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.DashboardStaticsActivity
import com.dalrerel.cloudcoach.project.activity.ProjectCountBottleneckActivity
import com.dalrerel.cloudcoach.project.activity.ProjectCountBusinessActivity
import com.dalrerel.cloudcoach.project.activity.ProjectCountFunnelActivity
import com.dalrerel.cloudcoach.project.activity.ProjectCountRiskActivity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.activity.VisitActivityListActivity
import kotlinx.android.synthetic.main.ch_project_count_fragment.*

open class ProjectCountMainFragment : BaseFragment() , RefreshItemView<CountMainBean>,
    LoadItemView<CountMainBean> {
    // Set only in startLoad from the installed package's versionCode, or 0 when the context or
    // package info is unavailable.
    private var WorkControlCode:Int = 0

    private val adapter by lazy {
        Adapter(requireActivity())
    }

    private val counMainViewModel by lazy {
        CounMainViewModel(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_count_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        statusView.bindView(this)
        val layoutManager = GridLayoutManager(activity,2)
        listView.layoutManager = layoutManager
        listView.adapter = adapter
        startLoad()
    }

    override fun startLoad() {
        statusView.onLoad()
        WorkControlCode = context?.packageManager?.getPackageInfo(context?.packageName.orEmpty() ,0)?.versionCode ?:0
        // number has to be set before refresh so that the request uses the current value.
        counMainViewModel.number = WorkControlCode
        counMainViewModel.refresh()
    }
    override fun refreshComplete(t: CountMainBean?) {
        // Results that arrive after the view is gone are dropped, because bindData touches
        // statusView and the grid.
        if (!isCreated) return
        bindData(t)
    }

    override fun loadComplete(t: CountMainBean?) {
        // As in refreshComplete, results that arrive after the view is gone are ignored here.
        if (!isCreated) return
        bindData(t)
    }

    // The lock is on this fragment, so refresh and load results cannot interleave their status and
    // list updates.
    @Synchronized
    private fun bindData(t: CountMainBean?) {
        statusView.onSuccess()
        adapter.setDataList(t?.list)
    }

    override fun refreshFail(t: String?) {
        // With no attached activity the failure is ignored entirely, since the dialog needs a
        // Context.
        val ctx: Context = activity ?: return
        statusView.onFail()
        AppManager.showCommDialogMessage(ctx, t)
    }

    override fun loadFail(t: String?) {
        val ctx: Context = activity ?: return
        statusView.onFail()
        AppManager.showCommDialogMessage(ctx, t)
    }

    inner class Adapter(context: Context) : BaseAdapter<CountMainBean.ListEntity>(context) {
        override fun getLayoutId(): Int {
            return R.layout.ch_project_count_menu_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val vh = holder as ViewHolder

            val p = dataList?.get(position)
            vh.textCaption?.setText(p?.name)
            // Several keys share one icon, and any unknown or missing key falls back to the
            // default workbench icon.
            when (p?.key) {
                "visit_count" -> vh.icon?.setImageResource(R.mipmap.ch_project_count_business_ico)
                "business" -> vh.icon?.setImageResource(R.mipmap.ch_project_count_business_ico)
                "bottleneck" -> vh.icon?.setImageResource(R.mipmap.ch_project_count_bottleneck_ico)
                "view_rate" -> vh.icon?.setImageResource(R.mipmap.ch_project_count_rate_ico)
                "followup_ranking" -> vh.icon?.setImageResource(R.mipmap.ch_project_count_rate_ico)
                "funnel" -> vh.icon?.setImageResource(R.mipmap.ch_project_count_funnel_ico)
                "risk" -> vh.icon?.setImageResource(R.mipmap.ch_project_count_risk_ico)
                "h5_statics" -> vh.icon?.setImageResource(R.mipmap.ch_project_count_business_ico)
                else -> vh.icon?.setImageResource(R.mipmap.ch_workbench_default)
            }
            
            // Only exists == 0 gets the normal card, so a value of 1, any other number or null all
            // get the gray background.
            if (p?.exists == 0){
                vh.itemBackground?.background = resources.getDrawable(R.drawable.ch_card_back)
            }else{
                vh.itemBackground?.background = resources.getDrawable(R.drawable.ch_card_gray_back)
            }

            vh.itemView.setOnClickListener{
                // exists == 0 can only hold when p is non-null, which lets p.key and p.name be
                // used directly below; a key with no branch does nothing when tapped.
                if (p?.exists == 0){
                    when (p.key) {
                        "visit_count" -> ActivityUtils.startActivity(VisitActivityListActivity::class.java, 0, 0)
                        "business" -> ActivityUtils.startActivity(ProjectCountBusinessActivity::class.java, 0, 0)
                        "bottleneck" -> ActivityUtils.startActivity(ProjectCountBottleneckActivity::class.java, 0, 0)
                        "view_rate" -> ActivityUtils.startActivity(ViewRateMoreActivity::class.java, 0, 0)
                        "followup_ranking" -> ActivityUtils.startActivity(FollowupRiskActivity::class.java, 0, 0)
                        "funnel" -> ActivityUtils.startActivity(ProjectCountFunnelActivity::class.java, 0, 0)
                        "risk" -> ActivityUtils.startActivity(ProjectCountRiskActivity::class.java, 0, 0)
                        "h5_statics" -> {
                            // h5_statics is the only entry that passes extras, sending the entry's
                            // name as the title for DashboardStaticsActivity.
                            val bundle = Bundle()
                            bundle.putSerializable(Constants.TITLE,p.name)
                            ActivityUtils.startActivity(bundle,DashboardStaticsActivity::class.java, 0, 0)
                        }
                    }
                }
            }
        }

    }

    // Every view lookup may return null, and the adapter checks each one with ?. before using it.
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var icon: ImageView? = itemView.findViewById(R.id.icon)
        var textCaption: TextView? = itemView.findViewById(R.id.textCaption)
        var itemBackground: View? = itemView.findViewById(R.id.itemBackground)
    }
}
