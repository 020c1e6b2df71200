/*
 * Shows a yearly rate screen: a header with the portrait, target, percentage, gap and ranking
 * badge, and a member list under it. ViewRateDetailViewModel is built with this fragment as its
 * callback. It reports results through loadComplete and refreshComplete, which both go to
 * onSuccess, or failures through loadFail and refreshFail. itemRate keeps the latest result, and
 * the edit and portrait click handlers read it. An EventBus OnRateloadData event triggers a
 * refresh. initView must run before loadData or refresh, because viewModel and adapter stay null
 * until then.
 */
package com.dalrerel.cloudcoach.home.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.home.activity.ViewRateMoreEditActivity
import com.dalrerel.cloudcoach.home.adapter.RateDetailAdapter
import com.dalrerel.cloudcoach.home.viewmodel.ViewRateDetailViewModel
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.person.model.RateDetailItem
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.HeadUtils
import com.dalrerel.cloudcoach.utils.Preference
import com.dalrerel.cloudcoach.widget.StatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ViewRateYearFragment : BaseFragment(), LoadItemView<RateDetailItem>,
    RefreshItemView<RateDetailItem> {

    /**
     * Created in initView; until then the ?. calls in loadData and refresh do nothing.
     */
    private var viewModel: ViewRateDetailViewModel? = null
    private var adapter: RateDetailAdapter? = null
    var edit: ImageView? = null

    override fun loadComplete(item: RateDetailItem?) {
        onSuccess(item)
    }

    override fun refreshComplete(item: RateDetailItem?) {
        onSuccess(item)
    }

    override fun loadFail(msg: String?) {
        // A failed load only switches the StatusView; refreshFail below also stops the
        // pull-to-refresh header.
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
    }

    override fun refreshFail(msg: String?) {
        // finishRefresh(false) ends the refresh animation and marks it as failed.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(false)
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
    }

    override fun startLoad() {
        loadData()
    }

    override fun getLayoutId(): Int {
       return R.layout.ch_view_rate_year_fragment
    }

    /**
     * Holds the last successful result. Before any data arrives, the click handlers read null from
     * it.
     */
    private var itemRate: RateDetailItem?=null
    private fun onSuccess(item: RateDetailItem?) {
        // The refresh header is closed on every success, whether the data came from a load or a
        // refresh.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).finishRefresh(true)
        itemRate=item
        val head = requireView().findViewById<ImageView>(R.id.protrait)
        PhotoManager.setUserHead(requireActivity(), head, HeadUtils.getHeadUrl(item?.top?.head))

        val target = requireView().findViewById<TextView>(R.id.target)
        // Amounts are shown with the 万 unit appended, e.g. a planamount of 12.5 shows as 12.5万.
        target?.text="${item?.top?.planamount}"+"万"

        val percentage = requireView().findViewById<TextView>(R.id.percentage)
        percentage?.text="${item?.top?.percentage}"+"%"

        val gap = requireView().findViewById<TextView>(R.id.gap)
        gap?.text="${item?.top?.difference}"+"万"
        val ranking = item?.top?.ranking

        val titleNoticeText = requireView().findViewById<TextView>(R.id.titleNoticeText)
        titleNoticeText?.text = "${ranking}"
        val titleCrown = requireView().findViewById<ImageView>(R.id.titleCrown)
        val titleNotice = requireView().findViewById<ImageView>(R.id.titleNotice)
        // The crown is made visible again first, so an INVISIBLE left by an earlier result with a
        // lower ranking is undone.
        titleCrown?.visibility=View.VISIBLE
        // Rankings 1 to 3 pick matching crown and notice images. Any other value, null included,
        // hides the crown and shows the fourth notice image. INVISIBLE keeps the crown's space in
        // the layout.
        when(ranking){
            1->{
                titleCrown?.setImageResource(R.mipmap.ch_rate_title_crown_one)
                titleNotice?.setImageResource(R.mipmap.ch_rate_title_notice_one)
            }
            2->{
                titleCrown?.setImageResource(R.mipmap.ch_rate_title_crown_two)
                titleNotice?.setImageResource(R.mipmap.ch_rate_title_notice_two)
            }
            3->{
                titleCrown?.setImageResource(R.mipmap.ch_rate_title_crown_three)
                titleNotice?.setImageResource(R.mipmap.ch_rate_title_notice_three)
            }
            else->{
                titleCrown?.visibility=View.INVISIBLE
                titleNotice?.setImageResource(R.mipmap.ch_rate_title_notice_four)
            }
        }


        // Only an existing, empty member list counts as empty
        val isEmpty = item?.member?.isEmpty() == true
        // A null item or null member list takes the else branch, and null is passed to the
        // adapter.
        if (isEmpty) {
            requireView().findViewById<StatusView>(R.id.statusView)?.onEmpty()
        } else {
            requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
            adapter?.setDataList(item?.member)
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Registering here lets OnRateloadData events reach this fragment.
        EventBus.getDefault().register(this)
        edit=view?.findViewById(R.id.edit)
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
        edit?.setOnClickListener {
            val bundle=Bundle()
            // These values come from itemRate, so they are null if no data has arrived yet.
            bundle.putString("is_manager",itemRate?.top?.ismanager)
            bundle.putString(Constants.DEP_ID,itemRate?.top?.departmentid)
            // USER_ID is the signed-in user from Preference, not the user shown in the header.
            bundle.putString(Constants.USER_ID,Preference.getInstance(activity).userId)
            // The two zeros are passed as the enter and exit animation resources.
            ActivityUtils.startActivity(bundle,ViewRateMoreEditActivity::class.java,0,0)
        }

        val squareImageView = requireView().findViewById<ImageView>(R.id.protrait)
        squareImageView?.setOnClickListener {
            // Opens the detail page of the header's user.
            AppManager.gotoMemberDetail(itemRate?.top?.userid)
        }
        var recyclerView = requireView().findViewById<RecyclerView>(R.id.listView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // The fragment passes itself, so results come back through the LoadItemView and
        // RefreshItemView callbacks above.
        viewModel = ViewRateDetailViewModel(this)
        adapter = RateDetailAdapter(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.listView)?.adapter = adapter

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).setOnRefreshListener {
            viewModel?.refresh()
        }
        // refresh() asks the view model directly. autoRefresh() also shows the header animation
        // and, through the listener above, calls viewModel.refresh as well.
        refresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshView).autoRefresh()
    }

    fun loadData() {
        // loadData shows the loading state before asking for data; refresh leaves the StatusView
        // as it is.
        requireView().findViewById<StatusView>(R.id.statusView)?.onLoad()
        viewModel?.loadData()
    }

    fun refresh() {
        viewModel?.refresh()
    }


    /**
     * Delivered on the main thread, where the view model's callbacks update the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnRateloadData(event: Event.OnRateloadData) {
        refresh()
    }
}
