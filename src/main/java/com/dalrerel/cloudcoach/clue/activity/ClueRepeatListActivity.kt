/*
 * Shows the duplicate clue records passed in by the launching intent and lets the user change a
 * clue's owner from any row. getData copies the serialized list into dataList and reads the clue
 * id. initView then sets up the title bar and a RecyclerView whose inner adapter binds rows from
 * that same list. A row's change button calls changeOwner on the view model with the clue id and
 * that row's userid. The outcome comes back through the UpdateView callbacks: on success an
 * EventBus event carrying the clue id is posted and the screen closes, and on failure a dialog
 * shows the message.
 */
package com.dalrerel.cloudcoach.clue.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.model.ClueRepeatItemEntity
import com.dalrerel.cloudcoach.clue.viewmodel.ClueDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.RecycleViewDivider

import org.greenrobot.eventbus.EventBus

/**
 * Implements UpdateView and passes itself to ClueDetailViewModel, whose results arrive in
 * onUpdateSuccess and onUpdateFail.
 */
class ClueRepeatListActivity : BaseActivity(), UpdateView {
    override fun getLayoutId(): Int = R.layout.ch_clue_repeat_list_activity
    private val adapter by lazy { Adapter(this) }
    /**
     * Filled once by getData before it is handed to the adapter. The inner adapter also indexes
     * this list directly by position.
     */
    private val dataList = arrayListOf<ClueRepeatItemEntity>()
    private val viewModel by lazy { ClueDetailViewModel(this) }
    /**
     * Stays null when the intent has no ID extra. changeOwner then receives null, and the success
     * event carries "".
     */
    private var clueId: String? = null

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before setDataList at the end of initView so the list is already populated when
        // the adapter gets it.
        getData()
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        findViewById<NormalTextView>(R.id.titleBar).setText("重复信息")
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.rightView).visibility = View.INVISIBLE
        findViewById<RecyclerView>(R.id.listView).addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, 20, resources.getColor(R.color.line_color)))
        findViewById<RecyclerView>(R.id.listView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.listView).adapter = adapter
        adapter.setDataList(dataList)
    }

    private fun getData() {
        intent.extras?.let {
            // The cast below only checks that the extra is a List. Element types are not verified
            // until rows read them.
            val datas = it.getSerializable(Constants.DATA_KEY)
            clueId = it.getString(Constants.ID)
            datas?.let {
                dataList.addAll(datas as List<ClueRepeatItemEntity>)
            }
        }
    }

    inner class Adapter(context: Context) : BaseAdapter<ClueRepeatItemEntity>(context) {
        override fun getLayoutId(): Int {
            return R.layout.ch_clue_repeat_item_layout
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val viewHolder = holder as ViewHolder
            // Reads the outer activity's dataList, which is the same list passed to setDataList,
            // so positions match the rows the adapter shows.
            val itemData = dataList?.get(position)
            viewHolder.tradeTextView?.let {
                it.setText(itemData?.trade_name)
            }
            viewHolder.nameTextView?.let {
                it.setText(itemData?.name)
            }
            viewHolder.ownerTextView?.let {
                it.setText(itemData?.realname)
            }
            viewHolder.creteTimeTextView?.let {
                it.setText(itemData?.addtime)
            }
            viewHolder.changeButton?.let {
                // itemData is captured at bind time, so the click sends the userid of the row
                // bound at this position.
                it.setOnClickListener {
                    viewModel.changeOwner(clueId, itemData?.userid)
                }
            }
        }

    }

    /**
     * Lookups are nullable, so a layout missing any of these views just skips that field during
     * binding.
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var nameTextView: TextView? = itemView?.findViewById(R.id.nameTextView)
        var tradeTextView: TextView? = itemView?.findViewById(R.id.tradeTextView)
        var creteTimeTextView: TextView? = itemView?.findViewById(R.id.creteTimeTextView)
        var ownerTextView: TextView? = itemView?.findViewById(R.id.ownerTextView)
        var changeButton: TextView? = itemView?.findViewById(R.id.changeButton)

    }

    override fun onUpdateSuccess(t: Any?) {
        // A null clueId is posted as "", and the screen closes only after a successful owner
        // change.
        EventBus.getDefault().post(Event.OnTransformClueSuccess(clueId ?: ""))
        finish()

    }

    override fun onUpdateFail(t: String?) {
        // On failure the activity stays open and shows the message, so the user can try another
        // row.
        AppManager.showCommDialogMessage(this, t)
    }
}
