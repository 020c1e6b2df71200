/*
 * Shows a clue's log entries as a dated list under a status view with loading, empty and failure
 * states. startLoad needs an id from setId, marks the status view as loading and asks
 * ClueOtherInfoViewModel, built with this fragment as its LoadItemView, to fetch data. Results
 * come back through loadComplete or loadFail, which fill the shared lazy adapter or switch the
 * status view.
 */
package com.dalrerel.cloudcoach.clue.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.model.ClueOtherInfoEntity
import com.dalrerel.cloudcoach.clue.viewmodel.ClueOtherInfoViewModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.StatusView

class ClueDetailOtherInfoFragment : ClueDetailBaseFragment(), LoadItemView<ClueOtherInfoEntity> {
    /**
     * Binds each log entry to one row; a missing entry or time shows an empty date instead of
     * failing.
     */
    class Adapter(context: Context): BaseAdapter<ClueOtherInfoEntity.LogsEntity>(context) {
        override fun getLayoutId(): Int = R.layout.ch_clue_detail_other_info_item
        override fun getViewHolder(itemView: View): BaseViewHolder = ViewHolder(itemView)

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val vh = holder as ViewHolder
            val itemData = dataList?.get(position)
            vh.textDate?.text = itemData?.create_time_str?:""
            vh.textCaption?.text = itemData?.desc
        }
    }
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textDate : TextView? = null
        var textCaption : TextView? = null

        init {
            textDate = itemView?.findViewById(R.id.textDate) as TextView?
            textCaption = itemView?.findViewById(R.id.textCaption) as TextView?
        }
    }
    /**
     * Must be called before startLoad; with a null or empty id, startLoad does nothing.
     */
    fun setId(id: String?) {
        this.id = id
    }
    private var id: String? = null

    /**
     * Built on first use by initView or loadComplete; requireActivity throws if the fragment is
     * not attached at that moment.
     */
    private val adapter : Adapter by lazy {
        Adapter(requireActivity())
    }

    override fun loadComplete(entity: ClueOtherInfoEntity?) {
        // A null entity, null logs or an empty list all count as empty. For example, logs of size
        // 0 show the empty state and leave the adapter's earlier data in place.
        if (entity != null && entity.logs != null && entity.logs!!.isNotEmpty()) {
            adapter.dataList = entity.logs
            // If the fragment's view is gone when the result arrives, the status view is skipped.
            view?.findViewById<StatusView>(R.id.statusView)?.onSuccess()
        } else {
            view?.findViewById<StatusView>(R.id.statusView)?.onEmpty()
        }
    }

    override fun loadFail(msg: String?) {
        view?.findViewById<StatusView>(R.id.statusView)?.onFail()
        // Besides the failure state, the message is also shown in a dialog on the activity.
        AppManager.showCommDialogMessage(activity, msg)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Reads the RecyclerView from the fragment's current view rather than from the view
        // parameter, so nothing is wired if that view is not set yet.
        this.view?.findViewById<RecyclerView>(R.id.contentView)?.layoutManager = object: LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        this.view?.findViewById<RecyclerView>(R.id.contentView)?.adapter = adapter
        this.view?.findViewById<RecyclerView>(R.id.contentView)?.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
    }

    private val viewModel : ClueOtherInfoViewModel by lazy {
        ClueOtherInfoViewModel(this)
    }
    override fun startLoad() {
        if (TextUtils.isEmpty(id)) {
            return
        }

        // The non-null assertion throws if the fragment has no view yet, so startLoad must run
        // after the view exists.
        view?.findViewById<StatusView>(R.id.statusView)!!.onLoad()

        viewModel.loadData(id)
    }

    override fun getLayoutId(): Int = R.layout.ch_clue_detail_other_info_fragement
}
