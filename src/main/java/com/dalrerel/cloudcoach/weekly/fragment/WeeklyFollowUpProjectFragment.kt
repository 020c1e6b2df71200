/*
 * Shows a scrollable list of follow-up records loaded by FollowViewModel, which reports back
 * through the FollowUpView, LoadItemView, PraiseView and CommentView callbacks that this fragment
 * implements. initView must run first, because it creates the view model and adapter and wires the
 * RecyclerView, pull-to-refresh and new-message banner. loadData copies the filter fields into the
 * view model before each load, and a later pull-to-refresh reuses those values. EventBus events
 * then edit the list in place: updates replace an item by id, additions go to the top, and
 * deletions remove an item by id.
 */
package com.dalrerel.cloudcoach.weekly.fragment

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectFollowUpMessageListActivity
import com.dalrerel.cloudcoach.project.adapter.FollowAdapter
import com.dalrerel.cloudcoach.project.model.FollowDataEntity
import com.dalrerel.cloudcoach.project.view.CommentView
import com.dalrerel.cloudcoach.project.view.FollowUpView
import com.dalrerel.cloudcoach.project.view.PraiseView
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.weekly.adapter.AllFollowAdapter
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class WeeklyFollowUpProjectFragment : BaseFragment(), FollowUpView, LoadItemView<FollowDataEntity>, PraiseView, CommentView {

    var name: String? = null
    var clientName: String? = null

    var class_id: String? = null
    var add_user: String? = null
    var type: String? = "project"
    var pro_ids_str: String? = null
    var client_ids_str: String? = null
    /**
     * Java callers set this as setId; newMessageMethod passes it on as the PROJECT_ID extra.
     */
    @set:JvmName("setId")
    var id_2: String? = null
    var fo_ids_str: String? = null

    override fun getLayoutId(): Int = R.layout.ch_weekly_follow_up_project_fragement
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
        // Registration is what lets the @Subscribe methods below receive events.
        EventBus.getDefault().register(this)
        // Both factories are open, so a subclass can supply its own view model or adapter before
        // they are bound to each other below.
        viewModel = getViewModelMethod()
        adapter = getAdapterMethod()
        val manager = WrapContentLinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.contentView)?.layoutManager = manager
        adapter?.bindViewModel(viewModel)
        requireView().findViewById<RecyclerView>(R.id.contentView)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.contentView)?.addItemDecoration(
            DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL
            )
        )
        // A refresh only reloads; it does not copy the fields again, so it uses the filters from
        // the last loadData call.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            viewModel?.loadWeeklyFollowData()
        }
        requireView().findViewById<RelativeLayout>(R.id.newMessageView).setOnClickListener {
            newMessageMethod()
        }
    }

    open fun newMessageMethod() {
        val bundle = Bundle()
        bundle.putString(Constants.PROJECT_ID, id_2)
        bundle.putSerializable(Constants.FOLLOW_UP_TYPE, 1)
        ActivityUtils.startActivity(bundle, ProjectFollowUpMessageListActivity::class.java, 0, 0)
    }

    override fun startLoad() {
        // Load requests that arrive before the view exists are dropped, since loadData needs
        // requireView().
        if (!isCreated) {
            return
        }
        loadData()
    }

    open fun loadData() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        // The filters must be set before loadWeeklyFollowData, because the load reads them from
        // the view model.
        viewModel?.setFo_ids_str(fo_ids_str)
        viewModel?.setType(type)
        viewModel?.setAdd_user(add_user)
        viewModel?.class_id = class_id
        viewModel?.setPro_ids_str(pro_ids_str)
        viewModel?.setClient_ids_str(client_ids_str)
        viewModel?.loadWeeklyFollowData()
    }

    protected var viewModel: FollowViewModel? = null

    // The statistics screen reads it as a property.
    @get:JvmName("viewModelMethod") val viewModelMethod: FollowViewModel get() = getViewModelMethod()

    /**
     * Creates the view model once and caches it, so initView and later callers share one instance.
     */
    open fun getViewModelMethod(): FollowViewModel {
        if (viewModel == null) {
            viewModel = FollowViewModel(this)
        }
        return viewModel ?: FollowViewModel(this)
    }

    protected var adapter: FollowAdapter? = null

    /**
     * Defaults to AllFollowAdapter, and the instance is cached the same way as the view model.
     */
    open fun getAdapterMethod(): FollowAdapter {
        if (adapter == null) {
            adapter = AllFollowAdapter(requireActivity())
        }
        return adapter ?: AllFollowAdapter(requireActivity())
    }

    override fun loadComplete(t: FollowDataEntity?) {
        bindListData(t)
    }

    private fun bindListData(t: FollowDataEntity?) {
        // The refresh is finished as successful only when a pull-to-refresh is actually running.
        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(true)
        }
        // Only an existing but empty list counts as "no data"
        if (t?.list?.isEmpty() == true) {
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
            return
        }
        // A null entity or null list also ends up here, and dataList is then set to null.
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
        adapter?.let {
            it.dataList = t?.list
        }
    }

    private fun replaceItem(item: FollowDataEntity.ItemData?) {
        // Look up the position of the item with the same id, then swap it in on the main thread
        Observable.just(item)
            .map { data ->
                var result = -1
                // forEachIndexed does not stop early, so the last match wins: for ids [a, b, a],
                // replacing a gives index 2, and no match gives -1.
                adapter?.let {
                    it.dataList?.forEachIndexed { index, itemData ->
                        if (itemData.id == item?.id) {
                            result = index
                        }
                    }
                }
                return@map result
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxSubscriber<Int?>() {
                // The item is removed and the new one is inserted at the same index, so positions
                // stay stable and a change notification is enough.
                override fun _onNext(index: Int?) {
                    index?.run {
                        if (this != -1) {
                            adapter?.dataList?.removeAt(this)
                            val data = item
                            if (data != null) {
                                adapter?.dataList?.add(this, data)
                            }
                            adapter?.notifyItemChanged(this)
                        }
                    }
                }

                override fun _onError(msg: String?) {

                }

            })
    }

    override fun loadFail(t: String?) {
        onFail(t)
    }

    /**
     * The view model returns the updated record, which replaces the old copy by id.
     */
    override fun onPraiseSuccess(t: FollowDataEntity.ItemData?) {
        replaceItem(t)
    }

    override fun onPraiseFail(t: String?) {
        AppManager.showCommDialogMessage(context, t)
    }

    override fun onCommentSuccess(t: FollowDataEntity.ItemData?) {

    }

    override fun onCommentFail(t: String?) {
        AppManager.showCommDialogMessage(context, t)
    }

    override fun onFollowFail(msg: String?) {
        onFail(msg)
    }

    override fun onFollowDelSuccess(s: String?) {

    }

    override fun onFollowDelFail(msg: String?) {
        AppManager.showCommDialogMessage(activity, msg)
    }

    /**
     * Used by both load and follow failures: it ends the refresh as failed, shows the fail state
     * and shows the message in a dialog.
     */
    private fun onFail(msg: String?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(activity, msg)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverUpdate(event: Event.OnUpdateProjectFollowRecord) {
        // Another screen edited a record, and the new version replaces the matching row.
        replaceItem(event.item)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverViewFollowMessage(event: Event.OnViewFollowMessage) {
        // Hides the new-message banner once those messages have been viewed.
        requireView().findViewById<RelativeLayout>(R.id.newMessageView).visibility = View.GONE

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverAddFollowRecord(event: Event.OnAddProjectFollowRecord) {
        // The event must carry an item, because !! throws on null. New records go to the top, and
        // the list scrolls there.
        adapter?.dataList?.add(0, event.item!!)
        adapter?.notifyItemInserted(0)
        requireView().findViewById<RecyclerView>(R.id.contentView).smoothScrollToPosition(0)
        // Switches away from an empty state that may have been shown when the list had no rows.
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // The title is refreshed every time the fragment becomes visible again, using the
            // current value of name.
            view?.findViewById<NormalTextView>(R.id.titleBar)?.text = name
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverDelFollowRecord(event: Event.OnDelProjectFollowRecord) {
        RxHelper.handleObservable(Observable.just(event.id), this)
            ?.flatMap { str ->
                for (i in 0 until adapter?.itemCount!!) {
                    val item = adapter?.dataList?.get(i)
                    if (item?.id == event.id) {
                        return@flatMap Observable.just(i)
                    }
                }
                return@flatMap Observable.just(-1)
            }?.subscribe(object : RxSubscriber<Int?>() {
                override fun _onNext(t: Int?) {
                    // When a match exists, the row is removed, and the empty state is shown if
                    // that leaves zero rows. For example, deleting y from [x, y] leaves one row,
                    // so the list stays visible.
                    if (t == null || t != -1) {
                        adapter?.dataList?.removeAt(t ?: 0)
                        adapter?.notifyItemRemoved(t ?: 0)
                        if (adapter?.dataList != null) {
                            val count: Int = adapter?.dataList!!.size
                            if (count < 1) {
                                requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
                            }
                        }
                    }
                }

                override fun _onError(e: String?) {

                }
            })
    }
}
