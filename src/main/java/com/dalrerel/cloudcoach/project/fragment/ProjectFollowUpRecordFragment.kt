/*
 * Shows a pull-to-refresh list of follow-up records for one id, loaded through FollowViewModel
 * into a FollowAdapter, with a classify filter, a new-message banner and header buttons that open
 * the add screen. initView wires the views, creates the view model and adapter, then calls
 * startLoad, which passes id and class_id to the view model. Results come back through the view
 * callbacks (loadComplete, refreshComplete, the fail methods), which bind the list, the count and
 * the banner. The filter icon asks filterViewModel to refresh; the classify list handed to
 * refreshComplete(list) opens a picker, and the choice goes through setFilterClass and the text
 * watcher, which reloads. EventBus add, delete and update events edit the adapter list in place.
 * Fields such as id, isClientDetail and is_projectStage have to be set before initView runs,
 * because it reads them at once.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxHelper
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.followup.viewmodel.FollowupFilterViewModel
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.utils.ConvertUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.activity.ProjectFollowUpAddActivity
import com.dalrerel.cloudcoach.project.activity.ProjectFollowUpMessageListActivity
import com.dalrerel.cloudcoach.project.adapter.FollowAdapter
import com.dalrerel.cloudcoach.project.model.FollowClassifyEntity
import com.dalrerel.cloudcoach.project.model.FollowDataEntity
import com.dalrerel.cloudcoach.project.view.CommentView
import com.dalrerel.cloudcoach.project.view.FollowUpView
import com.dalrerel.cloudcoach.project.view.PraiseView
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.HeadUtils
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import kotlinx.android.synthetic.main.ch_project_follow_record_fragement.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ProjectFollowUpRecordFragment : BaseFragment(), LoadSucessView, FollowUpView, LoadItemView<FollowDataEntity?>, RefreshItemView<FollowDataEntity?>, PraiseView, CommentView,
    RefreshListView<FollowClassifyEntity> {

    var projectId: String? = ""
    /**
     * Only the value "1" matters: loadData then copies the stage fields into the view model, and
     * refresh() shows or hides rightButton from follow_add.
     */
    var is_projectStage: String? = ""
    /**
     * Sent to the view model only when is_projectStage is "1"; toString turns a null here into the
     * text "null".
     */
    var funnel_stage_id: String? = ""
    /**
     * Parsed with toInt in refresh() when is_projectStage is "1", so it must hold numeric text
     * then; only 1 shows rightButton.
     */
    var follow_add: String? = ""
    /**
     * Picks the client layout in getLayoutId, shows saveButton and hides top_title_view.
     */
    var isClientDetail: Boolean = false
    var clientId: String? = null
    /**
     * Current filter, sent to every load and pull refresh. setFilterClass sets it, and the text
     * watcher resets it to "" when the filter text is cleared.
     */
    var class_id: String? = null
    /**
     * Key for every load. A null stops startLoad; initView also skips its first load when it is
     * empty. rightButton sends it as PROJECT_ID and saveButton as CLIENT_ID.
     */
    var id: String? = null
    var clientName: String? = null
    /**
     * When not empty, each loadData also passes it to viewModel.editeMessage.
     */
    var messageId: String? = null
    /**
     * "0" hides rightButton in refresh() when the stage check does not apply.
     */
    var audit_status: String? = null
    /**
     * Sent as CLIENT_NAME by saveButton and shown as the title when the fragment becomes visible
     * again.
     */
    var name: String? = null

    /**
     * Created once by getViewModelMethod; subclasses can supply their own through that method.
     */
    protected var viewModel: FollowViewModel? = null
    protected var adapter: FollowAdapter? = null

    /**
     * Lazy, so the filter view model is only built on the first tap of the filter icon.
     */
    private val filterViewModel by lazy {
        FollowupFilterViewModel(this)
    }

    private var textClassifyName:TextView?=null
    private var filterSelectView:View?=null
    private var filterImageView: ImageView? = null
    private var delButton: View? = null


    /**
     * Order matters: the view model and adapter are created before the list is wired, and both
     * exist before the first startLoad.
     */
    override fun initView(view: View?,savedInstanceState: Bundle?) {
        // Registration lets the @Subscribe methods below receive add, delete, update and message
        // events on the main thread.
        EventBus.getDefault().register(this)
        statusView!!.bindView(this)
        backButton?.visibility = View.VISIBLE
        backButton?.setOnClickListener(View.OnClickListener {
            getActivity()?.finish() })
        titleBar?.text = "跟进记录"
        rightButton!!.visibility = View.VISIBLE

        this.textClassifyName=view?.findViewById(R.id.textClassifyName)
        this.filterSelectView=view?.findViewById<View>(R.id.filterSelectView)
        this.delButton=view?.findViewById<View>(R.id.delButton)

        filterImageView = view?.findViewById(R.id.imageFilter)
        filterImageView?.visibility = View.VISIBLE
        // Client-detail mode adds a save button that opens the add screen with follow-up type 2,
        // keyed by id as the client.
        if (isClientDetail) {
            saveButton!!.visibility = View.VISIBLE
            saveButton!!.setOnClickListener(View.OnClickListener {
                val bundle = Bundle()
                bundle.putSerializable(Constants.CLIENT_ID, id)
                bundle.putSerializable(Constants.FOLLOW_UP_TYPE, 2)
                bundle.putSerializable(Constants.CLIENT_NAME, name)
                ActivityUtils.startActivity(bundle, ProjectFollowUpAddActivity::class.java, 0, 0)
            })
        }

        // Clearing the text does not touch class_id directly; the text watcher sees the empty
        // text, resets class_id and reloads.
        delButton?.setOnClickListener({
            textClassifyName?.setText("")
        })

        textClassifyName?.addTextChangedListener(object :TextWatcher{
            // Runs on every change, set or cleared, and always ends in startLoad, so the list
            // follows the filter text.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s.toString())){
                    filterSelectView?.visibility = View.INVISIBLE
                    // Only the empty branch resets class_id. A non-empty text leaves it as
                    // setFilterClass set it.
                    class_id = ""
                    filterImageView?.setImageResource(R.mipmap.ch_weekly_filtrate_icon)
                }else{

                    filterSelectView?.visibility = View.VISIBLE

                    delButton?.visibility  = View.VISIBLE

                    filterImageView?.setImageResource(R.mipmap.ch_weekly_filtrate_state_icon)
                }

                startLoad()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // This only starts the classify request; the picker opens later in refreshComplete(list).
        filterImageView?.setOnClickListener({
            filterViewModel.refresh()
        })

        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // intrinsic minimum size first.
        val drawable = resources.getDrawable(R.mipmap.ch_client_add)
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        rightButton!!.setCompoundDrawables(drawable, null, null, null)
        // Opens the add screen with id sent as the project id, together with clientName and
        // clientId.
        rightButton!!.setOnClickListener(View.OnClickListener {
            val bundle = Bundle()
            bundle.putSerializable(Constants.PROJECT_ID, id)
            bundle.putSerializable(Constants.CLIENT_NAME, clientName)
            bundle.putSerializable(Constants.CLIENT_ID, clientId)
            ActivityUtils.startActivity(bundle, ProjectFollowUpAddActivity::class.java, 0, 0)
        })
        viewModel = getViewModelMethod()
        adapter = getAdapterMethod()

        val linearLayoutManager = WrapContentLinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        contentView?.layoutManager = linearLayoutManager
        adapter?.bindViewModel(viewModel)
        contentView?.adapter = adapter
        contentView?.addItemDecoration(DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL))
        // Pull-to-refresh reloads with the current filter; the result arrives in
        // refreshComplete(t) or refreshFail.
        refreshLayout!!.setOnRefreshListener(OnRefreshListener {
            viewModel?.refresh(id, class_id)
        })

        // The banner opens the message list with follow-up type 1 for this id.
        newMessageView!!.setOnClickListener({
            val bundle = Bundle()
            bundle.putString(Constants.PROJECT_ID, id)
            bundle.putSerializable(Constants.FOLLOW_UP_TYPE, 1)
            ActivityUtils.startActivity(bundle, ProjectFollowUpMessageListActivity::class.java, 0, 0)
        })

        if (this.isClientDetail) {
            top_title_view.visibility = View.GONE
        } else {
            top_title_view.visibility = View.VISIBLE
        }

        getLayoutId()

        // startLoad only rejects null, so this extra check also skips the first load for an empty
        // id.
        if (id != null && id != "") {
            startLoad()
        }

    }

    /**
     * A null name is stored as "", so picker positions stay aligned with the list. Example: for
     * classes [A, B], picking row 1 calls getFilterData(1), and that result goes to
     * setFilterClass.
     */
    override fun refreshComplete(list: MutableList<FollowClassifyEntity>?) {
        val options1Items = mutableListOf<String>()
        if (list != null) {
            for (classifyEntity in list) {
                val name = classifyEntity.name?:""
                options1Items.add(name)
            }
        }

        val filterView = OptionsPickerBuilder(requireActivity()
        ) {options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            filterSelectView?.visibility = View.VISIBLE

            // options1 is the row index within options1Items; the other two levels are not used.
            val giver = filterViewModel.getFilterData(options1)
            setFilterClass(giver)
        }
        filterView.setContentTextSize(24);
        filterView.setLineSpacingMultiplier(2.0f)
        val pvNoLinkOptions = filterView.build<String>()
        pvNoLinkOptions.setPicker(options1Items)
        pvNoLinkOptions.show()

    }

    /**
     * Success path for a pull refresh. Unlike loadComplete, it does not run refresh(), so button
     * visibility stays as it was.
     */
    override fun refreshComplete(t: FollowDataEntity?) {
        statusView!!.onSuccess()
        refreshLayout?.finishRefresh(true)
        bindListData(t)
        bindDataCount()
    }

    override fun refreshFail(t: String?) {
        refreshLayout?.finishRefresh(false)
    }

    /**
     * Counts the rows in the adapter, including rows added or removed through EventBus.
     */
    private fun bindDataCount() {
        countView.text = "跟总数:" + adapter?.dataList?.size
    }

    /**
     * Shows the loading state before the request. Example: with is_projectStage "1" and
     * funnel_stage_id "7", both values reach the view model before loadData.
     */
    open fun loadData() {
        statusView!!.onLoad()
        if (this.is_projectStage.equals("1")) {
            viewModel?.is_projectStage = this.is_projectStage.toString()
            viewModel?.funnel_stage_id = this.funnel_stage_id.toString()
        }
        viewModel?.loadData(id, class_id)
        if (!messageId.isNullOrEmpty()) {
            viewModel?.editeMessage(messageId)
        }
    }

    /**
     * Returns the client layout when isClientDetail is true, otherwise the project layout, so the
     * flag must be set before this is read.
     */
    override fun getLayoutId(): Int {
        if (isClientDetail) {
            return R.layout.ch_client_push_follow_record_fragement
        }
        return R.layout.ch_project_follow_record_fragement
    }

    /**
     * Reuses an existing view model, so repeated calls share one instance.
     */
    open fun getViewModelMethod(): FollowViewModel {
        if (viewModel == null) {
            viewModel = FollowViewModel(this)
        }
        return viewModel ?: FollowViewModel(this)
    }

    /**
     * Same reuse rule as getViewModelMethod, for the adapter.
     */
    open fun getAdapterMethod(): FollowAdapter {
        if (adapter == null) {
            adapter = FollowAdapter(requireActivity())
        }
        return adapter ?: FollowAdapter(requireActivity())
    }

    /**
     * An empty id still loads here; only null returns. The text watcher also calls this, so each
     * filter change resets the label.
     */
    override fun startLoad() {
        if (id == null) {
            return
        }
        loadData()
        followFiltrate?.text = "跟进筛选"
    }

    /**
     * Result of the first load: binds the list, applies the button rules, then updates the count.
     */
    override fun loadComplete(t: FollowDataEntity?) {
        bindListData(t)
        refresh()
        bindDataCount()
    }

    override fun loadSucessComplete(msg: String?) {
    }

    /**
     * Example: is_projectStage "1" with follow_add "1" shows rightButton, and "0" hides it.
     * Otherwise audit_status "0" hides rightButton and, in client mode, shows saveButton. Any
     * other state leaves the buttons alone.
     */
    private fun refresh() {
        if (this.is_projectStage.equals("1")) {
            val follow_add_int = follow_add?.toInt()
            if (follow_add_int == 1) {
                rightButton!!.visibility = View.VISIBLE
            } else {
                rightButton!!.visibility = View.GONE
            }
        } else if (audit_status=="0"){
            rightButton!!.visibility = View.GONE
            if (isClientDetail) {
                saveButton!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows the avatar, the banner and the rows. Example: new_message_total "3" shows the banner
     * with "3条新消息"; "0" or text that is not a number hides it.
     */
    private fun bindListData(data: FollowDataEntity?) {
        PhotoManager.getInstance().setGroupImage(requireActivity(), userHeadImage, HeadUtils.getHeadUrl(data?.head))
        if (ConvertUtils.getIntFromString(data?.new_message_total) > 0) {
            newMessageView!!.visibility = View.VISIBLE
            textNewMessageCount.text = data?.new_message_total + "条新消息"
        } else {
            newMessageView!!.visibility = View.GONE
        }

        adapter?.setDataList(data?.list)
        // The empty state appears only for a list that is present and empty; null data or a null
        // list shows success.
        if (data != null && data.list != null && data.list!!.isEmpty()) {
            statusView.onEmpty()
        } else {
            statusView.onSuccess()
        }
    }

    override fun onPraiseFail(msg: String?) {
       AppManager.showCommDialogMessage(context,msg)
    }

    override fun onCommentFail(msg: String?) {
        AppManager.showCommDialogMessage(context,msg)
    }

    /**
     * Puts the new record at the top without a reload. item must not be null, because of the !!.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverAddFollowRecord(event: Event.OnAddProjectFollowRecord) {
        adapter?.getDataList()?.add(0, event.item!!)
        adapter?.notifyItemInserted(0)
        contentView!!.smoothScrollToPosition(0)
        statusView!!.onSuccess()
        refreshLayout?.finishRefresh(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverDelFollowRecord(event: Event.OnDelProjectFollowRecord) {
        // Looks for the first row whose id matches the deleted id and stops at the first match.
        RxHelper.handleObservable(Observable.just(event.id),this)
                ?.flatMap(object :Function<String?, ObservableSource<Int>>{
                    override fun apply(t: String?): ObservableSource<Int> {
                        var index = -1
                        if (adapter?.getItemCount()!! > 0) {
                            for (i in 0..adapter!!.getItemCount() - 1) {
                                if (adapter?.getDataList()?.get(i)?.id == event.id) {
                                    index = i
                                    break
                                }
                            }
                        }
                        return  Observable.just(index)
                    }

                })
                ?.subscribe(object :RxSubscriber<Int>(){
                    override fun _onNext(index: Int?) {
                        // -1 means no row matched, so the list is left unchanged.
                        if (index!=null&&index ==   -1) {
                            return
                        }
                        adapter?.getDataList()?.removeAt(index ?: 0)
                        adapter?.notifyItemRemoved(index ?: 0)
                        if (adapter?.getDataList() != null) {
                            // When the last row is removed, the fragment switches to the empty
                            // state.
                            if (adapter?.getDataList()?.size!! < 1) {
                                statusView!!.onEmpty()
                            }
                        }
                    }

                    override fun _onError(msg: String?) {

                    }

                })

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverUpdate(event: Event.OnUpdateProjectFollowRecord) {
        replaceItem(event.item)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverViewFollowMessage(event: Event.OnViewFollowMessage) {
        // The messages have been viewed, so the banner is hidden until the next bind.
        newMessageView!!.visibility = View.GONE
    }

    private fun replaceItem(item: FollowDataEntity.ItemData?) {
       // The search and the swap run together on the main thread. There is no break,
       // so with duplicate ids the last match is replaced. If nothing matches (-1), the list is
       // left alone.
       Observable.just(item)
                .map(object :Function<FollowDataEntity.ItemData?, Int> {
                    override fun apply(t: FollowDataEntity.ItemData?): Int {
                        var index = -1
                        adapter?.getDataList()?.forEachIndexed{i,incentive->
                            if (incentive!!.id == item?.id) {
                                index = i
                            }
                        }
                        return index
                    }
                })
               .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(object :RxSubscriber<Int>(){
                    // The item is removed and re-inserted at the same index, and notifyItemChanged
                    // rebinds only that row, so the other positions stay where they were.
                    override fun _onNext(index: Int?) {
                        if (index == null || index == -1) {
                            return
                        }
                        adapter?.getDataList()?.removeAt(index)
                        item?.let {
                            adapter?.getDataList()?.add(
                                index,
                                item
                            )
                        }
                        adapter?.notifyItemChanged(index)
                    }

                    override fun _onError(msg: String?) {
                    }

                })
    }

    override fun loadFail(msg: String?) {
        onFail(msg)
    }

    /**
     * Used by both loadFail and onFollowFail: it ends any pull refresh as failed, shows the fail
     * state and a dialog with the message.
     */
    private fun onFail(msg: String?) {
        refreshLayout?.finishRefresh(false)
        statusView!!.onFail()
        AppManager.showCommDialogMessage(getActivity(),msg)
    }

    override fun onFollowFail(msg: String?) {
        onFail(msg)
    }

    override fun onFollowDelSuccess(id: String?) {
    }

    override fun onFollowDelFail(msg: String?) {
        AppManager.showCommDialogMessage(getActivity(),msg)
    }

    /**
     * A like returns the updated item, and replaceItem swaps it in by id so the row shows the new
     * state.
     */
    override fun onPraiseSuccess(item: FollowDataEntity.ItemData?) {
        replaceItem(item)
    }

    override fun onCommentSuccess(data: FollowDataEntity.ItemData?) {
    }

    override fun loadPushComplete(id: String?) {
    }

    /**
     * When the fragment is shown again, a non-empty name replaces the title; otherwise the title
     * set in initView stays.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (name != null && name!!.length > 0) {
                titleBar?.text = name
            }
        }
    }

    /**
     * class_id is set before the text on purpose, because setText triggers the text watcher, which
     * reloads with class_id. A null data sets both to "", which the watcher treats as a cleared
     * filter.
     */
    public fun setFilterClass(data: FollowClassifyEntity?) {
        class_id = data?.id?:""
        textClassifyName?.setText(data?.name?:"")
    }

}
