package com.dalrerel.cloudcoach.schedule.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.schedule.model.ScheduleMessageEntity
import com.dalrerel.cloudcoach.schedule.view.AcceptView
import com.dalrerel.cloudcoach.schedule.view.RefuseView
import com.dalrerel.cloudcoach.schedule.view.UpdateView
import com.dalrerel.cloudcoach.schedule.viewmodel.ScheduleMessageViewModel
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager

import kotlinx.android.synthetic.main.ch_schedule_message_list_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * List of schedule messages. It pages through the view model, lets pending invitations be accepted
 * or refused, and marks messages read when tapped.
 */
class ScheduleMessageListActivity: BaseActivity(), PageView<ScheduleMessageEntity.ListEntity>, AcceptView, RefuseView, UpdateView, RefreshListView<ScheduleMessageEntity.ListEntity>,
    LoadSucessView {

    override fun loadPushComplete(message: String?) {
    }

    override fun loadFail(message: String?) {
        AppManager.showCommDialogMessage(this, message)
    }

    /**
     * Row view types returned by getItemViewType and used to pick a layout in onCreateViewHolder.
     */
    companion object {
        const val TYPE_NORMAL = 1
        const val TYPE_ACCEPT = 2
        const val TYPE_HANDLED = 3
        const val TYPE_INVALID = 4
    }

    private var selectItem: ScheduleMessageEntity.ListEntity? = null

    override fun loadSucessComplete(message: String?) {
        // Marks the row last tapped (set in the item click handler) as read. Status "2" is the
        // read state the adapter renders as 已读.
        selectItem?.status = "2"
        adapter.notifyDataSetChanged()
    }

    override fun onUpdateSuccess(list: List<ScheduleMessageEntity.ListEntity>?) {
        adapter.dataList = list
    }

    override fun onUpPageSuccess(list: MutableList<ScheduleMessageEntity.ListEntity>?) {

    }

    override fun loadDepartSuccess(list: MutableList<ScheduleMessageEntity.ListEntity>?) {
        TODO("Not yet implemented")
    }

    override fun onLoadFail(message: String?) {
        TODO("Not yet implemented")
    }

    override fun refreshComplete(list: MutableList<ScheduleMessageEntity.ListEntity>?) {
        refreshLayout.finishRefresh(true)
        val dataList: MutableList<ScheduleMessageEntity.ListEntity> = mutableListOf()
        list?.let {
            dataList.addAll(list)
        }

        // New rows go first and existing rows are appended after them, so the refreshed page ends
        // up above what was already shown.
        adapter.dataList?.let {
            dataList.addAll(it)
        }
        adapter.dataList = dataList
    }

    override fun refreshFail(message: String?) {
        refreshLayout.finishRefresh(false)
    }

    private val viewModel: ScheduleMessageViewModel by lazy {
        ScheduleMessageViewModel(this)
    }

    private val adapter: Adapter by lazy {
        Adapter(this)
    }

    override fun onUpdateFail(message: String?) {
        AppManager.showCommDialogMessage(this, message)
    }

    override fun onAcceptSuccess(item: ScheduleMessageEntity.ListEntity?) {
        refresh()
        val dataList: ArrayList<ScheduleMessageEntity.ListEntity> = arrayListOf()
        // Hands the view model a copy of the current rows rather than the adapter's own list. The
        // updated result comes back through onUpdateSuccess, which replaces the adapter list.
        dataList.addAll(adapter.dataList as List<ScheduleMessageEntity.ListEntity>)
        viewModel.updateItem(dataList, item)
    }

    override fun onRefuseSuccess(item: ScheduleMessageEntity.ListEntity?) {
        refresh()
        val dataList: ArrayList<ScheduleMessageEntity.ListEntity> = arrayListOf()
        dataList.addAll(adapter.dataList as List<ScheduleMessageEntity.ListEntity>)
        viewModel.updateItem(dataList, item)
    }

    override fun onAcceptFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun onRefuseFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    /**
     * When this activity is brought back with a new intent, the list is reloaded from the first
     * page.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        refresh()
    }

    override fun onNextPageSuccess(list: MutableList<ScheduleMessageEntity.ListEntity>?) {
        refreshLayout.finishLoadMore()
        // Appends the next page to the rows already shown. This assumes the adapter list is
        // non-null.
        list?.let {
            adapter.dataList?.addAll(list)
        }

        adapter.notifyDataSetChanged()
    }

    override fun onFirstPageSuccess(list: MutableList<ScheduleMessageEntity.ListEntity>?) {
        refreshLayout.finishRefresh(true)
        // Clears and refills the adapter's existing list in place. The empty or success state is
        // decided only after the refill, from the resulting item count.
        adapter.dataList = list

        if (adapter.itemCount == 0) {
            statusView.onEmpty()
        }

        else {
            statusView.onSuccess()
        }
    }

    override fun onFail(message: String?) {
        // Either a first-page load or a next-page load may have failed, so both the refresh and
        // load-more indicators are stopped.
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
        AppManager.showCommDialogMessage(this, message)
    }

    private fun refresh() {
        viewModel.firstPage()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_schedule_message_list_activity
    }

    /**
     * Paging is wired so that pull-down reloads the first page and load-more asks for the next
     * one. The first load starts once the list is set up.
     */
    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener() {
            finish()
        }
        titleBar.text = "日程消息"
        refreshLayout.setOnRefreshListener {
            refresh()
        }
        refreshLayout.setOnLoadMoreListener {
            viewModel.nextPage()
        }
        listView?.addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, 2, ContextCompat.getColor(this, R.color.line_color)))
        var linearLayoutManager_v = WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView?.layoutManager = linearLayoutManager_v
        listView.adapter = adapter;
        startLoad()
    }

    override fun startLoad() {
        statusView.onLoad()
        viewModel.firstPage()
    }

    /**
     * Receives items handled on another screen on the main thread and runs them through the same
     * path as a local accept: reload, then update the row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHandleScheduleMessage(event: Event.OnHandleScheduleMessage) {
        onAcceptSuccess(event.item)
    }

    open inner class CommViewHolder constructor(itemView: View) : BaseViewHolder(
        itemView!!
    ) {
        var textContent: TextView? = null          //日程内容
        var textCreateName: TextView? = null         //创建人姓名
        var textCreateTime: TextView? = null         //日程开始时间
        var readStatus: TextView? = null             //阅读状态  1：未读  2：已读

        init {
            textContent = itemView!!.findViewById(R.id.textContent)
            textCreateName = itemView.findViewById(R.id.textCreateName)
            textCreateTime = itemView.findViewById(R.id.textCreateTime)
            readStatus = itemView.findViewById(R.id.readStatus)
        }
    }

    inner class Adapter : BaseAdapter<ScheduleMessageEntity.ListEntity> {
        constructor(context: Context) : super(context) {

        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(
                holder,
                position
            )
            val itemViewType = getItemViewType(position)
            val item = dataList?.get(position)
            // Every holder made by onCreateViewHolder extends CommViewHolder, so this cast holds
            // for all view types.
            val holder = holder as CommViewHolder
            holder.textContent?.text = item?.value
            holder.textCreateName?.text = "创建人：${item?.schedule_create_realname}"
            holder.textCreateTime?.text = item?.begin_time_str

            //阅读状态  1：未读  2：已读
            if (item?.status == "1") {
                holder.readStatus?.text = "未读"
                holder.readStatus?.setTextColor(resources.getColor(R.color.red))
            }
            else {
                holder.readStatus?.text = "已读"
                holder.readStatus?.setTextColor(resources.getColor(R.color.main_title_color))
            }
            when (itemViewType) {
                TYPE_ACCEPT -> {
                    holder as AcceptViewHolder
                    holder.acceptButton?.setOnClickListener {
                        viewModel.accept(item?.schedule_member_id)
                    }
                    
                    holder.refuseButton?.setOnClickListener {
                        // The dialog does not allow empty input (the third argument is false), so
                        // a refusal is only sent with a non-empty reason.
                        MaterialDialog.Builder(context!!)
                            .title("提示信息")
                            .input(
                                "请输入拒绝理由",
                                "",
                                false,
                                { dialog, input -> }
                            )
                            .positiveText("确定")
                            .onPositive { dialog, which ->
                                viewModel.refuse(item?.schedule_member_id, dialog.inputEditText?.text.toString())
                            }
                            .negativeText("取消")
                            .build().show()
                    }
                }

                TYPE_HANDLED -> {
                    holder as HandledViewHolder
                    // type_color must be a string that Color.parseColor accepts, such as
                    // "#FF3B30". Any other value throws while binding.
                    val color = Color.parseColor(item?.type_color)
                    holder.textStatus?.setTextColor(color)
                    holder.textStatus?.text = item?.type_value
                    if (!TextUtils.isEmpty(item?.reasons_refusal)) {
                        holder.textDesc?.visibility = View.VISIBLE
                        holder.textDesc?.text = "拒绝理由：${item?.reasons_refusal}"
                    }
                    else {
                        // Holders are recycled, so the reason line is hidden and emptied
                        // explicitly. Otherwise a row without a reason could show a previous row's
                        // text.
                        holder.textDesc?.visibility = View.GONE
                        holder.textDesc?.text = ""
                    }
                }
                TYPE_INVALID -> {
                    holder as HandledViewHolder
                    val color = Color.parseColor(item?.type_color)
                    holder.textStatus?.setTextColor(color)
                    holder.textStatus?.text = item?.type_value
                }
            }

            holder.itemView.setOnClickListener() {
                // Stores the tapped item, so that loadSucessComplete marks the same message once
                // editeMessage reports success.
                selectItem = item
                viewModel.editeMessage(item)
            }
        }

        override fun getItemViewType(position: Int): Int {
            var item = dataList?.get(position)
            // The server type decides the row layout: "1" means it still awaits accept or refuse,
            // "2" means it has been handled, and "3" means it is invalid. Any other value,
            // including null, gets the plain row.
            return when (item?.type) {
                "1" -> TYPE_ACCEPT
                "2" -> TYPE_HANDLED
                "3" -> TYPE_INVALID
                else -> TYPE_NORMAL
            }
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_schedule_message_list_item_layout
        }
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolder {

            var baseViewHolder: BaseViewHolder? = null
            when (viewType) {
                TYPE_NORMAL -> {
                    baseViewHolder = getNormalViewHolder(parent)
                }
                TYPE_ACCEPT -> {
                    baseViewHolder = getAcceptViewHolder(parent)
                }

                // Handled and invalid rows share one layout. Only handled rows fill textDesc.
                TYPE_HANDLED, TYPE_INVALID -> {
                    baseViewHolder = getHandledViewHolder(parent)
                }

                else -> baseViewHolder = getNormalViewHolder(parent)
            }
            return baseViewHolder
        }

        private fun getNormalViewHolder(parent: ViewGroup): BaseViewHolder {
            val v =
                inflater.inflate(R.layout.ch_schedule_message_list_item_layout, parent, false)
            return getViewHolder(v)
        }

        private fun getHandledViewHolder(parent: ViewGroup): BaseViewHolder {
            val v =
                inflater.inflate(R.layout.ch_schedule_message_list_handeld_item_layout, parent, false)
            return HandledViewHolder(v!!)
        }

        private fun getAcceptViewHolder(parent: ViewGroup): BaseViewHolder {
            val v =
                inflater.inflate(R.layout.ch_schedule_message_list_accept_item_layout, parent, false)
            return AcceptViewHolder(v!!)
        }

        /**
         * The plain row holder. getNormalViewHolder uses it, and so does any unknown view type.
         */
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return NormalViewHolder(itemView)
        }

        inner class NormalViewHolder constructor(itemView: View) : CommViewHolder(itemView!!)

        inner class HandledViewHolder constructor(itemView: View) : CommViewHolder(itemView!!) {
            var textStatus: TextView? = null              //处理状态
            var textDesc: TextView? = null              //拒绝理由
            init {
                textStatus = itemView!!.findViewById(R.id.textStatus)
                textDesc = itemView.findViewById(R.id.textDesc)
            }
        }
        inner class AcceptViewHolder constructor(itemView: View) : CommViewHolder(itemView!!) {
            var acceptButton:Button? = null
            var refuseButton: Button? = null
            init {
                acceptButton = itemView!!.findViewById(R.id.acceptButton)
                refuseButton = itemView.findViewById(R.id.refuseButton)
            }
        }
    }
}
