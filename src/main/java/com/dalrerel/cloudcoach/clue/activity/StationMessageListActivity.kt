/*
 * Shows a paged list of station messages in a RecyclerView with pull-to-refresh and load-more,
 * driven by StationMessageViewModel, which reports back through the PageView and LoadSucessView
 * callbacks. initView wires the refresh layout and adapter, then startLoad asks for the first
 * page. onFirstPageSuccess replaces the adapter data and onNextPageSuccess appends to it. Tapping
 * a row stores the entity in selectItem before asking the view model to edit it, and
 * loadSucessComplete then marks that stored entity read in place.
 */
package com.dalrerel.cloudcoach.clue.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.model.StationMessageEntity
import com.dalrerel.cloudcoach.clue.viewmodel.StationMessageViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.PageView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.ch_station_message_list_activity.*

class StationMessageListActivity :BaseActivity(), PageView<StationMessageEntity.ListEntity>,LoadSucessView {

    override fun getLayoutId() = R.layout.ch_station_message_list_activity

    override fun initView(savedInstanceState: Bundle?) {
        backButton.setVisibility(View.VISIBLE)
        backButton.setOnClickListener { finish() }
        titleBar.setText("站内消息")
        // Pull-down refresh reloads only the first page and does not call statusView.onLoad, so
        // the current rows stay visible until the result arrives.
        refreshLayout.setOnRefreshListener({ view ->
            refresh()
        })

        // Results of the next page come back through onNextPageSuccess or onFail, and both finish
        // the load-more indicator.
        refreshLayout.setOnLoadMoreListener({ view ->
            viewModel.nextPage()
        })
        listView?.addItemDecoration(RecycleViewDivider(this@StationMessageListActivity, LinearLayoutManager.HORIZONTAL, 2, ContextCompat.getColor(this, R.color.line_color)))
        val mLayoutManager = WrapContentLinearLayoutManager(this@StationMessageListActivity, LinearLayoutManager.VERTICAL, false)
        listView?.setLayoutManager(mLayoutManager)
        // The lazy adapter is created here on first access, so it exists before startLoad can
        // deliver data.
        listView.setAdapter(adapter)
        startLoad()
    }


    override fun startLoad() {
        statusView.onLoad()
        viewModel.firstPage()
    }

     private var selectItem: StationMessageEntity.ListEntity? = null
      // One failure handler serves both first and next page requests, so it stops both indicators.
      // The status view depends on rows already held: a failed next page with 20 rows loaded keeps
      // the success view, while a failed first load with none shows empty.
      override fun onFail(t: String?) {
          refreshLayout.finishRefresh(false)
          refreshLayout.finishLoadMore(false)
          if (adapter.getItemCount() == 0) {
              statusView.onEmpty()
          } else {
              statusView.onSuccess()
          }
          AppManager.showCommDialogMessage(this@StationMessageListActivity,t)
      }
    // Lazy creation passes this activity to the view model as its callback target on first use.
    private val viewModel: StationMessageViewModel by lazy {
        StationMessageViewModel(this@StationMessageListActivity)
    }
    private val adapter: Adapter by lazy {
        Adapter(this@StationMessageListActivity)
    }

    override fun loadSucessComplete(t: String?) {
        // Marks the item recorded in selectItem as read in place, setting status "2" and its
        // label, instead of reloading the list.
        val entity= selectItem
        entity?.status="2"
        entity?.status_text="已读"
        adapter.notifyDataSetChanged()
    }

      override fun loadFail(t: String?) {
          AppManager.showCommDialogMessage(this@StationMessageListActivity,t)
      }

      override fun loadPushComplete(t: String?) {
      }

      override fun loadDepartSuccess(t: MutableList<StationMessageEntity.ListEntity>?) {
          TODO("Not yet implemented")
      }

    private fun refresh() {
        viewModel.firstPage()
    }

    // When an existing instance receives a new intent, the list is reloaded from the first page.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        refresh()
    }

    /**
     *  下一页数据
     */
    override fun onNextPageSuccess(t: MutableList<StationMessageEntity.ListEntity>?) {
        refreshLayout.finishLoadMore()
        if (t != null) {
            // If dataList is null, the new items are dropped, but notifyDataSetChanged still runs.
            adapter.dataList?.addAll(t)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     *  上一页数据
     */
    override fun onUpPageSuccess(t: MutableList<StationMessageEntity.ListEntity>?) {
    }

    /**
     *  第一页数据
     */
    override fun onFirstPageSuccess(t: MutableList<StationMessageEntity.ListEntity>?) {
        refreshLayout.finishRefresh(true)
        // Replacing the whole list means a refresh discards any pages appended by load-more.
        adapter.setDataList(t)
        if (adapter.getItemCount() == 0) {
            statusView.onEmpty()
        } else {
            statusView.onSuccess()
        }
    }

    override fun onLoadFail(t: String?) {
        TODO("Not yet implemented")
    }

    inner class Adapter(context: Context) : BaseAdapter<StationMessageEntity.ListEntity>(context) {

        /**
         * Every view type falls through to the same holder, inflated from
         * ch_clue_message_item_layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = when (viewType) {
            else -> getNormalViewHolder(parent)
        }

        private fun getNormalViewHolder(parent: ViewGroup) = getViewHolder(inflater.inflate(R.layout.ch_clue_message_item_layout, parent, false))

        override fun getLayoutId(): Int {
            return R.layout.ch_station_message_item_layout
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return NormalViewHolder(itemView)
        }

        inner class NormalViewHolder(view: View) : CommViewHolder(view) {

        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // The entity may be null, in which case each setText below receives null.
            val entity: StationMessageEntity.ListEntity? = dataList?.get(position)
            val holder1 = holder as CommViewHolder
            holder1.textContent?.setText(entity?.text)

            // An empty timestamp string is shown as blank; any other value, null included, is
            // passed straight to setText.
            if(entity?.inputtime_str==""){
                holder1.textDate?.setText("")
            }else{
                holder1.textDate?.setText(entity?.inputtime_str)
            }


            holder1.readStatus?.setText(entity?.status_text)

            // Status "1" is drawn red. Any other value, including the "2" set by
            // loadSucessComplete, is drawn green.
            if(entity?.status=="1"){
                holder1.readStatus?.setTextColor(Color.RED)
            }else{
                holder1.readStatus?.setTextColor(Color.parseColor("#43be5f"))
            }
            holder1.itemView.setOnClickListener({
                // The tapped item is kept before the edit request so the success callback knows
                // which one to update.
                selectItem=entity
                viewModel.editeMessage(entity)
            })
        }

    }

    // Each view is looked up by id once per holder. If a lookup returns null, the safe calls in
    // onBindViewHolder skip that field.
    open inner class CommViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var textContent = itemView?.findViewById<TextView>(R.id.textContent)
        var textDate = itemView?.findViewById<TextView>(R.id.textDate)
        var readStatus = itemView?.findViewById<TextView>(R.id.readStatus)
    }
}
