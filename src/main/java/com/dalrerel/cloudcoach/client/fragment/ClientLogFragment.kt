/*
 * Shows one client's log entries as a list. Loading starts in startLoad, which runs each time the
 * fragment is shown again, and it needs an id set through setId first. The view model reports back
 * through loadComplete or loadFail. Those methods fill the adapter and move the StatusView between
 * its loading, success, empty and fail states.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.viewmodel.ClientLogInfoViewModel
import com.dalrerel.cloudcoach.clue.model.ClueOtherInfoEntity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.StatusView

class ClientLogFragment : BaseFragment(), LoadItemView<ClueOtherInfoEntity> {

    /**
     * The adapter is created on first use with requireActivity(), so it must not be touched before
     * the fragment is attached; initView is where it is first read.
     */
    private val adapter: Adapter by lazy { Adapter(requireActivity()) }

    private val viewModel: ClientLogInfoViewModel by lazy {
        ClientLogInfoViewModel(this)
    }

    /**
     * Stays null until setId is called; while it is null or empty, startLoad does nothing.
     */
    private var clientId: String? = null

    fun getClientId(): String? {
        return clientId
    }

    /**
     * Sets the id whose log entries are loaded in [startLoad].
     */
    fun setId(id: String?) {
        clientId = id
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_clue_detail_other_info_fragement
    }

    /**
     * A null result or a null or empty log list gives the empty state. In that case setDataList is
     * not called, so the adapter keeps whatever items it held before.
     */
    override fun loadComplete(t: ClueOtherInfoEntity?) {
        if ((t != null) && !t.logs.isNullOrEmpty()) {
            adapter.setDataList(t.logs)
            requireView().findViewById<StatusView>(R.id.statusView).onSuccess()
        } else {
            requireView().findViewById<StatusView>(R.id.statusView).onEmpty()
        }
    }

    /**
     * The fail state is set first, then the message t is shown in a common dialog over the
     * activity.
     */
    override fun loadFail(t: String?) {
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(activity, t)
    }

    /**
     * getView() is non-null here because initView receives the already inflated view. The layout
     * manager always reports vertical scrolling as allowed.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        getView()?.findViewById<RecyclerView>(R.id.contentView)?.layoutManager =
                object :LinearLayoutManager(context){
                    override fun canScrollVertically(): Boolean {
                        return true
                    }
                }
        getView()?.findViewById<RecyclerView>(R.id.contentView)?.adapter = adapter
        getView()?.findViewById<RecyclerView>(R.id.contentView)?.addItemDecoration(
            DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        )
    }

    override fun startLoad() {
        // TextUtils.isEmpty is true for both null and "", so neither value sets the loading state
        // or calls the view model.
        if (TextUtils.isEmpty(clientId)) return
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        viewModel.loadData(clientId)
    }

    /**
     * Hiding returns early; becoming visible again reloads, so the log list is refreshed on every
     * show.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            return
        }
        startLoad()
    }

    /**
     * Binds each LogsEntity to the date and caption rows of ch_clue_detail_other_info_item.
     */
    class Adapter(context: Context) : BaseAdapter<ClueOtherInfoEntity.LogsEntity>(context) {
        override fun getLayoutId(): Int {
            return R.layout.ch_clue_detail_other_info_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val viewHolder = holder as ViewHolder
            // If dataList is null, entity is null: the date shows "" and the caption is set to
            // null.
            val entity =  if (dataList == null) null else dataList!![position]
            viewHolder.textDate?.text = entity?.create_time_str ?: ""
            viewHolder.textCaption?.text = entity?.desc
        }

    }

    /**
     * Looks up the two TextViews once per item view; either stays null if the id is missing or
     * itemView is null.
     */
    class ViewHolder : BaseViewHolder {
        var textDate: TextView? = null
        var textCaption: TextView? = null

        constructor (itemView: View?) : super(itemView) {
            textDate = itemView?.findViewById(R.id.textDate)
            textCaption = itemView?.findViewById(R.id.textCaption)
        }
    }
}
