/*
 * Shows a paged list of comment messages in a pull-to-refresh RecyclerView, fed by
 * CommentMessageViewModel, which reports back through this activity's PageView and LoadSucessView
 * methods. First-page results replace the adapter data and switch the status view between empty
 * and success, while next-page results are appended. Tapping a row stores that row in selectEntity
 * and asks the view model to edit the message. When loadSucessComplete fires, the stored row is
 * marked read in memory and the activity navigates by its rel_type and rel_id2. Pull-to-refresh,
 * onResume, onNewIntent and the OnResMessageUpdate subscriber each request the first page again.
 */
package com.dalrerel.cloudcoach.comm.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.ClientFollowUpRecordActivity
import com.dalrerel.cloudcoach.clue.model.ClueMessageEntity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.comm.viewmodel.CommentMessageViewModel
import com.dalrerel.cloudcoach.im.utils.IntentUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager

import kotlinx.android.synthetic.main.ch_comment_message_list_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * selectPosition and selectEntity are set when a row is tapped; loadSucessComplete reads
 * selectEntity, the row whose update the view model is reporting.
 */
class CommentMessageListActivity : BaseActivity(),PageView<ClueMessageEntity.ListEntity>,LoadSucessView {
    /**
     * Adapter position of the last tapped row, written together with selectEntity in the row click
     * listener.
     */
    var selectPosition=0
    private var selectEntity: ClueMessageEntity.ListEntity? = null
    /**
     * Built lazily on first use with this activity as the receiver of both page results and edit
     * results.
     */
    private val viewModel by lazy {
        CommentMessageViewModel(this)
    }

    /**
     * An inner class, so its click listener can write selectEntity and reach viewModel directly.
     */
    private val adapter : Adapter by lazy {
        Adapter(this)
    }

    override fun loadSucessComplete(msg: String) {
        //清理红点
        val entity=selectEntity
        // Changing the stored entity in place lets the rebind show the read label and the non-red
        // colour without reloading the list.
        entity?.status="2"
        entity?.status_name="已读"
        adapter.notifyDataSetChanged()
        // When rel_id2 is "0", the target comes from rel_type and rel_id: for example, rel_type
        // "client" with rel_id "15" opens ClientFollowUpRecordActivity with CLIENT_ID "15", and
        // any unlisted rel_type opens nothing.
        if (entity?.rel_id2=="0"){
            if (entity?.rel_type =="project" ){
                // Calling toString on a nullable rel_id gives the text "null" instead of throwing.
                IntentUtils.gotoPushProjectDetail(this, entity?.rel_id.toString(),"")
            }else if (entity?.rel_type =="client" ){
                val bundle= Bundle()
                bundle.putString(Constants.CLIENT_ID,entity?.rel_id)
                ActivityUtils.startActivity(bundle, ClientFollowUpRecordActivity::class.java, 0, 0)
            }else if(entity?.rel_type=="clue"){
                IntentUtils.gotoPushClueFollowUpActivityDetail(this, entity?.rel_id.toString(),"")
            }else if(entity?.rel_type=="comment"){
                IntentUtils.gotoCommentDetail(this, entity?.rel_id.toString())
            }
        }else{
            // With a non-"0" rel_id2, comment messages still open comment detail by rel_id, and
            // every other type opens follow detail by rel_id2.
            if (entity?.rel_type=="comment"){
                IntentUtils.gotoCommentDetail(this, entity?.rel_id.toString())
            }else{
                IntentUtils.startViewFollowDetail(this, entity?.rel_id2 ?: "")
            }
        }
    }

    override fun loadPushComplete(msg: String) {

    }


    /**
     * A failed edit request only shows a dialog, so the row keeps its unread state and no screen
     * is opened.
     */
    override fun loadFail(message: String) {
        AppManager.showCommDialogMessage(this, message)
    }

    override fun loadDepartSuccess(dataList: MutableList<ClueMessageEntity.ListEntity>?) {
        TODO("Not yet implemented")
    }

    override fun onLoadFail(message: String) {
        TODO("Not yet implemented")
    }

    /**
     * When a running instance receives a new intent, the list reloads from the first page.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        refresh()
    }

    /**
     * finishLoadMore runs before the null check, so the load-more footer stops even when no list
     * arrives, and rows are appended to the adapter's existing list.
     */
    override fun onNextPageSuccess(dataList: MutableList<ClueMessageEntity.ListEntity>?) {
        refreshLayout.finishLoadMore()
        if (dataList != null) {
            adapter.dataList?.addAll(dataList)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onUpPageSuccess(dataList: MutableList<ClueMessageEntity.ListEntity>?) {

    }

    /**
     * The empty-versus-success choice is made from the adapter after the swap: an empty result
     * gives itemCount 0, so onEmpty is shown.
     */
    override fun onFirstPageSuccess(dataList: MutableList<ClueMessageEntity.ListEntity>?) {
        refreshLayout.finishRefresh(true)
        adapter.setDataList(dataList)
        if (adapter.itemCount == 0){
            statusView.onEmpty()
        }else{
            statusView.onSuccess()
        }
    }

    /**
     * Both indicators are stopped because this failure path serves firstPage and nextPage requests
     * alike.
     */
    override fun onFail(message: String) {
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
        AppManager.showCommDialogMessage(this, message)
    }

    private fun refresh(){
        viewModel.firstPage()
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        titleBar.text="评论消息"
        // Pull-down calls firstPage and pull-up calls nextPage, and the view model routes each
        // result to onFirstPageSuccess or onNextPageSuccess.
        refreshLayout.setOnRefreshListener { refresh() }
        refreshLayout.setOnLoadMoreListener { viewModel.nextPage() }
        listView?.addItemDecoration(
            RecycleViewDivider(
                this,
                LinearLayoutManager.HORIZONTAL,
                2,
                ContextCompat.getColor(this@CommentMessageListActivity, R.color.line_color)
            )
        )
        val layoutManager = WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        listView?.layoutManager = layoutManager
        listView.adapter=adapter
        // Loading starts only after the adapter is attached, so the first results have a list to
        // fill.
        startLoad()
    }
    /**
     * The first page is fetched each time the activity returns to the foreground, including after
     * the detail screens opened from loadSucessComplete.
     */
    override fun onResume() {
        super.onResume()
        statusView.onLoad()
        viewModel.firstPage()
    }
    override fun getLayoutId(): Int {
        return R.layout.ch_comment_message_list_activity
    }

    override fun startLoad() {
        statusView.onLoad()
        viewModel.firstPage()
    }

    /**
     * MAIN delivery keeps the reload and the view updates it leads to on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResMessageUpdate(event: Event.OnResMessageUpdate) {
        viewModel.firstPage()
    }

    /**
     * Declared open so NormalViewHolder can extend it, and the views are nullable because
     * findViewById returns null when the item layout lacks that id.
     */
    open inner class CommViewHolder constructor(itemView: View) : BaseViewHolder(itemView) {
        var textContent: TextView? = itemView.findViewById(R.id.text)
        var textDate: TextView? = itemView.findViewById(R.id.date)
        var readStatus: TextView? = itemView.findViewById(R.id.readStatus)
    }
    inner class Adapter(context: Context) : BaseAdapter<ClueMessageEntity.ListEntity>(context) {
        override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(viewHolder, position)
            val mEntity=dataList?.get(position)
            val holder= viewHolder as CommViewHolder
            holder.textContent?.text=mEntity?.text
            if (mEntity?.inputtime==""){
                holder.textDate?.text=""
            }else{
                holder.textDate?.text=mEntity?.inputtime
            }

            holder.readStatus?.text=mEntity?.status_name
            // Status "1" is shown in red, and any other value, including null, uses the fixed
            // second colour.
            if (mEntity?.status=="1"){
                holder.readStatus?.setTextColor(Color.RED)
            }else{
                holder.readStatus?.setTextColor(Color.parseColor("#43be5f"))
            }
            // The listener is replaced on every bind, so it captures the position and entity of
            // this particular bind.
            holder.itemView.setOnClickListener(View.OnClickListener {
                // The tapped row is stored before the request so the success callback can find
                // it.
                selectPosition =position
                selectEntity =mEntity
                viewModel.editeMessage(mEntity)
            })
        }

        /**
         * There is one view type: every row inflates the same item layout and is wrapped in a
         * NormalViewHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            getNormalViewHolder(parent)
        private fun getNormalViewHolder(parent: ViewGroup): BaseViewHolder {
            val view = inflater.inflate(R.layout.ch_clue_message_item_layout, parent, false)
            return getViewHolder(view)
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return NormalViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_comment_message_item_layout
        }
        inner class NormalViewHolder(itemView: View) : CommViewHolder(itemView)
    }

}
