/*
 * Shows a funnel's business plans in one list, where each plan row can expand to show its
 * follow-up records inline, loaded on demand and inserted just below that plan. modelList mirrors
 * the adapter's mixed rows of BusinessPlanItem and ItemData. clickIndex and clickModel mark the
 * plan that the next follow-up load belongs to. initView registers for EventBus and loads the
 * plans; refreshComplete fills the list and requests the first plan's follow-ups, and loadComplete
 * splices them in. EventBus events then edit, remove or add rows, and a new record or progress
 * clears modelList and reloads everything.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.ClientPlanUpdateListActivity
import com.dalrerel.cloudcoach.client.adapter.ClientBusinessPlanDetailListAdapter
import com.dalrerel.cloudcoach.client.model.ClientBusinessPlanDetailListModel
import com.dalrerel.cloudcoach.client.model.ClientBusinessPlanDetailListModel.BusinessPlanItem
import com.dalrerel.cloudcoach.client.model.ClientDetailFollowUpDataEntity
import com.dalrerel.cloudcoach.client.viewmodel.ClientBusinessPlanModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadPlanDetailView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectFollowUpAddActivity
import com.dalrerel.cloudcoach.project.model.FollowDataEntity
import com.dalrerel.cloudcoach.project.model.FollowDataEntity.ItemData
import com.dalrerel.cloudcoach.project.view.CommentView
import com.dalrerel.cloudcoach.project.view.FollowUpView
import com.dalrerel.cloudcoach.project.view.PraiseView
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewModel
import com.dalrerel.cloudcoach.utils.Constants
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.ch_client_business_plan_detail_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Both view models created in initView are constructed with this fragment, so their results come
 * back through the view interfaces listed here.
 */
class ClientBusinessPlanDetailListFragment : BaseFragment(),
    AddView,
    LoadPlanDetailView<ClientDetailFollowUpDataEntity?>,
    LoadItemView<ClientDetailFollowUpDataEntity?>,
    RefreshItemView<ClientBusinessPlanDetailListModel?>,
    FollowUpView,
    PraiseView,
    CommentView {
    private var adapter: ClientBusinessPlanDetailListAdapter? = null
    var detailListModel: ClientBusinessPlanDetailListModel? = null
    /**
     * Only the exact value "0" blocks creating a follow-up in OnPlanAddFollowUp, so null (before
     * loadDetailComplete runs) or any other value allows it.
     */
    var is_add_followup //是否有新建跟进权限
            : String? = null
    /**
     * Only the exact value "0" blocks the progress dialog for tag 200; null or any other value
     * lets it open.
     */
    var is_show_update_note //是否有更新进度的权限
            : String? = null
    /**
     * Sent with every plan-list request and not assigned in this class, so any real value must be
     * in place before initView calls loadFirst.
     */
    var funnel_id: String? = ""
    /**
     * Plan whose follow-ups are being loaded; loadComplete copies its id into the placeholder
     * row's plan_id.
     */
    var clickModel: BusinessPlanItem? = null
    /**
     * Adapter position of the last tapped or auto-selected plan; loadComplete inserts at
     * clickIndex + 1, so it must still point at that plan when the response arrives.
     */
    var clickIndex: Int? = 0
    /**
     * Working copy of the shown rows; it is indexed with adapter positions, so it must stay in the
     * same order as the adapter's list.
     */
    var modelList = ArrayList<Any>()
    /**
     * Scratch buffer used only while collapsing a plan, cleared at the start of each collapse.
     */
    var lastModelList = ArrayList<Any>()
    override fun getLayoutId(): Int {
        return R.layout.ch_client_business_plan_detail_fragment
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Registration lets the @Subscribe methods below receive events on the main thread.
        EventBus.getDefault().register(this)
        statusView.bindView(this)
        adapter = ClientBusinessPlanDetailListAdapter(requireActivity())
        val linearLayoutManager = LinearLayoutManager(activity)
        listView?.layoutManager = linearLayoutManager
        listView?.adapter = adapter
        clientBusinessPlanViewModel = ClientBusinessPlanModel(this)
        viewModel = FollowViewModel(this)
        adapter?.bindViewModel(viewModel)
        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                // Stored before branching so the tag 200 dialog, tag 300 and OnPlanAddFollowUp can
                // re-read the tapped plan by position.
                clickIndex = position
                val type = view.tag
                // Tag 100 toggles the plan's follow-ups: expanding sends a request and
                // loadComplete inserts the rows, while collapsing filters them out locally without
                // any request.
                if (type == 100) {
                    val item = adapter?.dataList?.get(position) as BusinessPlanItem
                    clickModel = item
                    if (!item.isSelectFollowUp) {
                        item.isSelectFollowUp = true
                        clientBusinessPlanViewModel?.loadFollowUpListWithPlan_id(item.id)
                    } else {
                        lastModelList.clear()
                        //需要移除当前点击view已展开的数据
                        item.isSelectFollowUp = false
                        val listSize = modelList.size
                        if (listSize > 0) {
                            // Example: rows [P0, P1, a1, a2, P2] where a1 and a2 carry P1's id as
                            // plan_id; tapping P1 keeps every plan row and drops a1 and a2, giving
                            // [P0, P1, P2]. Expanded follow-ups of other plans stay.
                            for (i in 0 until listSize) {
                                val o = modelList[i]
                                if (o is BusinessPlanItem) {
                                    lastModelList.add(o)
                                } else if (o is FollowDataEntity.ItemData) {
                                    if (o.plan_id != item.id) {
                                        lastModelList.add(o)
                                    }
                                }
                            }
                        }
                        modelList.clear()
                        modelList.addAll(lastModelList)
                        adapter?.setDataList(modelList)
                    }
                }
                // Tag 200 opens the progress dialog, which reads the plan at clickIndex.
                if (type == 200) { // 更新进度 弹窗
                    //判断权限
                    if (is_show_update_note == "0") {
                        AppManager.showCommDialogMessage(activity, "暂无更新进度权限!")
                        return
                    }
                    //更新进度
                    showOpenPoolDialog()
                }
                if (type == 300) {
                    //更新记录
                    val bundle = Bundle()
                    // clickIndex was just set to position, so this is the tapped row; the cast
                    // throws if that row is not a plan.
                    val model = adapter?.dataList?.get(clickIndex!!) as BusinessPlanItem
                    bundle.putString(Constants.PLAN_ID, model.id)
                    ActivityUtils.startActivity(
                        bundle,
                        ClientPlanUpdateListActivity::class.java,
                        0,
                        0
                    )
                }
            }
        })
        // The first load runs only after the adapter, the view models and the click handling are
        // in place.
        loadFirst()
    }

    //更新进度弹窗
    private fun showOpenPoolDialog() {
        // Bottom-sheet dialog stretched to full width; if the window is null the method returns
        // before anything is shown.
        val dialog = Dialog(requireActivity(), R.style.ActionSheetDialogStyle)
        val inflater = LayoutInflater.from(requireActivity())
        val view = inflater.inflate(R.layout.ch_client_plan_detail_pool_dialog_layout, null)
        dialog.setContentView(view)
        val window = dialog.window ?: return
        val rightActionImage = view.findViewById<ImageView>(R.id.rightActionImage)
        rightActionImage.setOnClickListener { dialog.dismiss() }
        window.setGravity(Gravity.BOTTOM)
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams
        dialog.show()
        // The plan's process string is parsed as an integer, e.g. "45" puts the bar at 45 and the
        // label at "45%"; a null or non-numeric process throws here.
        val selectModel = adapter?.dataList?.get(clickIndex!!) as BusinessPlanItem
        val numberText = view.findViewById<TextView>(R.id.numberText)
        val seekBar = view.findViewById<SeekBar>(R.id.seekBar)
        seekBar.max = 100
        seekBar.progress = selectModel.process!!.toInt()
        numberText.text = selectModel.process + "%"
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                numberText.text = "$progress%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        val inputText = view.findViewById<EditText>(R.id.inputText)
        inputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })
        val saveText = view.findViewById<TextView>(R.id.saveText)
        saveText.setOnClickListener {
            // A progress of 0 is refused; any value from 1 to 100 is sent as a string with the
            // plan id and the typed note, and the dialog closes without waiting for the request's
            // result.
            if (seekBar.progress == 0) {
                AppManager.showCommDialogMessage(activity, "更新进度不能为0！")
                return@setOnClickListener
            }
            clientBusinessPlanViewModel?.updatePlanWithModel(selectModel.id,seekBar.progress.toString(),inputText.text.toString())
            dialog.dismiss()
        }
    }

    private fun loadFirst() {
        // Shows the loading state, then requests the plans for funnel_id.
        statusView?.onLoad()
        clientBusinessPlanViewModel?.loadBusinessPlanListWithFunnel_id(funnel_id)
    }

    override fun loadDetailComplete(model: ClientDetailFollowUpDataEntity?) {
        // Only the two permission flags are kept; a null auth leaves both null, which the checks
        // treat as allowed.
        is_add_followup = model?.auth?.is_add_followup
        is_show_update_note = model?.auth?.is_show_update_note
    }

    override fun loadPlanFail(msg: String?) {}
    override fun startLoad() {
        // Reloads through the same path as the first load.
        loadFirst()
    }

    override fun loadComplete(t: ClientDetailFollowUpDataEntity?) { // 没有跟进记录时 需要添加一个添加跟进数据
        val list = t?.followup?.list
        when {
            // Both branches insert at clickIndex + 1 in modelList and then hand the whole list to
            // the adapter.
            list == null || list.isEmpty() -> {
                //添加到指定位置
                val model = FollowDataEntity.ItemData()
                model.isOnlyAdd = true
                model.isFrist = true
                // Carrying the plan's id lets a later collapse of this plan remove the placeholder
                // too.
                model.plan_id = clickModel?.id
                modelList.add(clickIndex!! + 1, model)
                adapter?.setDataList(modelList)
            }
            else -> {
                val dataList = ArrayList<FollowDataEntity.ItemData>()
                list.let {
                    // Example: three records loaded for the plan at index 1 land at indexes 2, 3
                    // and 4, and only the one at index 2 gets isFrist = true.
                    for ((index, model) in list.withIndex()) {
                        if (0 == index) {
                            model.isFrist = true
                        } else {
                            model.isFrist = false
                        }
                        dataList.add(model)
                    }
                }
                modelList.addAll(clickIndex!! + 1, dataList)
                adapter?.setDataList(modelList)
            }
        }
    }

    override fun loadFail(msg: String?) {}

    override fun refreshComplete(model: ClientBusinessPlanDetailListModel?) {
        onLoadListEnd(model)
    }

    override fun refreshFail(msg: String?) {}

    private fun onLoadListEnd(model: ClientBusinessPlanDetailListModel?) {
        // An empty list shows the empty state. Otherwise the rows are shown and appended to
        // modelList, and row 0 becomes the clicked plan, so its follow-ups load and are inserted
        // under it.
        if (model?.list?.isEmpty() == true) {
            statusView.onEmpty()
        } else {
            statusView?.onSuccess()
            //集合数据
            detailListModel = model
            adapter?.setDataList(model?.list)
            model?.list?.let { modelList.addAll(it) } //保存数据在集合中
            //获取第一个跟进记录数据
            clickIndex = 0
            clickModel = model?.list?.get(0)
            val planId = model?.list?.get(0)?.id
            clientBusinessPlanViewModel?.loadFristFollowUpWithPlanId(planId)
        }
    }

    override fun onCommentSuccess(model: ItemData?) {}
    override fun onCommentFail(msg: String?) {
        AppManager.showCommDialogMessage(activity, msg)
    }

    override fun onPraiseSuccess(model: ItemData?) {
        // The praise result carries the updated record, which is swapped in by matching id.
        replaceItem(model)
    }

    override fun onPraiseFail(msg: String?) {
        AppManager.showCommDialogMessage(activity, msg)
    }

    override fun onFollowDelFail(msg: String?) {
        AppManager.showCommDialogMessage(activity, msg)
    }

    override fun onFollowDelSuccess(msg: String?) {}
    override fun onFollowFail(msg: String?) {}

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverUpdate(event: Event.OnUpdateProjectFollowRecord) {
        replaceItem(event.item)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverUpdate(event: Event.OnEditeProjectFollowRecord) {
        if (event.item != null) {
            // activity_note is copied into content before the swap, so the row shows the edited
            // note.
            event.item!!.content = event.item?.activity_note
        }
        replaceItem(event.item)
    }

    private fun replaceItem(model: ItemData?) {
        // The index search and the swap both run on the main thread. Rows match
        // by id and the last match wins. If nothing matches (-1), nothing changes.
        Observable.just(model)
            .map {
                var index = -1
                adapter?.dataList?.forEachIndexed { i, any ->
                    if (any is ItemData) {
                        if (any.id.equals(model?.id)) {
                            index = i
                        }
                    }
                }
                index
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RxSubscriber<Int?>() {
                override fun _onNext(index: Int?) {
                    val i = index ?: -1
                    if (i != -1) {
                        adapter?.dataList?.removeAt(i)
                        model?.let {
                            adapter?.dataList?.add(i, it)
                        }
                        adapter?.notifyItemChanged(i)
                    }
                }

                override fun _onError(msg: String?) {}
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverDelFollowRecord(event: Event.OnDelProjectFollowRecord) {
        // Unlike replaceItem, this search stops at the first row with the event's id.
        val compose = RxHelper.handleObservable(Observable.just(event.id), this)
        compose?.flatMap {
            var i = -1
            for (j in 0 until adapter?.itemCount!!) {
                val any = adapter?.dataList?.get(j)
                if (any is ItemData) {
                    if (any.id.equals(event.id)) {
                        i = j
                        break
                    }
                }
            }
            Observable.just(i)
        }?.subscribe(object : RxSubscriber<Int?>() {
            override fun _onNext(t: Int?) {
                if (t == null || t != -1) {
                    adapter?.dataList?.removeAt(t ?: 0)
                    adapter?.notifyItemRemoved(t ?: 0)
                    // Once the adapter's list is empty after a removal, the empty state is shown.
                    if (adapter?.dataList != null) {
                        if (adapter?.dataList?.size!! < 1) statusView.onEmpty()
                    }
                }
            }

            override fun _onError(msg: String?) {}
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnPlanAddFollowUp(event : Event.OnPlanAddFollowUp){
        // Opens the follow-up creation screen for the plan at clickIndex with its client_id, its
        // plan id and FOLLOW_UP_TYPE 2; clickIndex must point at a plan row or the cast throws.
        if (is_add_followup == "0") {
            AppManager.showCommDialogMessage(activity, "暂无新建跟进权限!")
            return
        }
        val item = adapter?.dataList?.get(clickIndex!!) as BusinessPlanItem
        val bundle = Bundle()
        bundle.putSerializable(Constants.CLIENT_ID, item.client_id)
        bundle.putSerializable(Constants.FOLLOW_UP_TYPE, 2)
        bundle.putSerializable(Constants.PLAN_ID, item.id)
        ActivityUtils.startActivity(bundle, ProjectFollowUpAddActivity::class.java, 0, 0)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverAddFollowRecord(event: Event.OnAddProjectFollowRecord) {
        // modelList is cleared first because onLoadListEnd appends to it; after the reload only
        // the first plan's follow-ups are expanded again.
        modelList.clear()
        clientBusinessPlanViewModel?.loadBusinessPlanListWithFunnel_id(funnel_id)
    }

    /**
     * Created in initView and handed to the adapter as well.
     */
    protected var viewModel: FollowViewModel? = null
    private var clientBusinessPlanViewModel: ClientBusinessPlanModel? = null
    override fun onAddSuccess(t: Any?) { //添加进度 成功后 刷新接口
        // Runs the same clear-and-reload path as a new follow-up record.
        modelList.clear()
        clientBusinessPlanViewModel?.loadBusinessPlanListWithFunnel_id(funnel_id)
    }

    override fun onAddFail(t: String?) {
        TODO("Not yet implemented")
    }
}
