/*
 * Shows a project's log entries as a divided list, with a status view for the loading, empty,
 * success and failure states. setId stores the project id, and startLoad passes it to
 * ProjectLogInfoViewModel. The view model reports back through the LoadItemView callbacks
 * loadComplete or loadFail, which fill the adapter or show an error dialog. A load starts again
 * each time the fragment is shown after being hidden, so setId must be called before any load can
 * happen.
 */
package com.dalrerel.cloudcoach.project.fragment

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
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.viewmodel.ProjectLogInfoViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

class ProjectLogFragment : BaseFragment(), LoadItemView<ClueOtherInfoEntity?> {
    /**
     * Lazy, so requireActivity is only called on first use, once the fragment is attached.
     */
    private val adapter by lazy {
        Adapter(requireActivity())
    }
    private val viewModel by lazy { ProjectLogInfoViewModel(this) }
    /**
     * The project whose logs are loaded; it can only be set from outside through setId.
     */
    var id_2: String? = null
        private set
    /**
     * A null result or an empty log list shows the empty state and leaves the adapter's current
     * rows unchanged.
     */
    override fun loadComplete(t: ClueOtherInfoEntity?) {
        if (t == null || t.logs.isNullOrEmpty()) {
            getView()?.findViewById<StatusView>(R.id.statusView)!!.onEmpty()
            return
        }
        adapter.setDataList(t.logs)
        getView()?.findViewById<StatusView>(R.id.statusView)!!.onSuccess()
    }

    /**
     * Marks the status view as failed and shows the message t in a dialog.
     */
    override fun loadFail(t: String?) {
        getView()?.findViewById<StatusView>(R.id.statusView)!!.onFail()
        AppManager.showCommDialogMessage(activity, t)
    }

    fun setId(id: String?) {
        this.id_2 = id
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_detail_log_fragement
    }

    /**
     * Shows the back button, which finishes the host activity, and sets the title. It then gives
     * the list a vertical layout, this adapter and divider lines.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        val backButton = getView()?.findViewById<ClickImageView>(R.id.backButton)
        backButton?.visibility = View.VISIBLE
        getView()?.findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener { activity?.finish() }
        getView()?.findViewById<NormalTextView>(R.id.titleBar)!!.text = "项目详情"
        val contentView = getView()?.findViewById<RecyclerView>(R.id.contentView)
        contentView?.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        getView()?.findViewById<RecyclerView>(R.id.contentView)?.adapter = adapter
        getView()?.findViewById<RecyclerView>(R.id.contentView)
                ?.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
    }

    override fun startLoad() {
        // With no id there is nothing to request, so the status view is not switched to loading.
        if (TextUtils.isEmpty(id_2)) {
            return
        }
        getView()?.findViewById<StatusView>(R.id.statusView)!!.onLoad()
        viewModel.loadData(id_2)
    }

    /**
     * Reloads every time the fragment goes from hidden to visible, so the logs are fetched again
     * on each return.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            startLoad()
        }
    }

    /**
     * 线索log列表数据Adapter
     */
    class Adapter(context: Context) : BaseAdapter<ClueOtherInfoEntity.LogsEntity>(context) {
        override fun getLayoutId(): Int {
            return R.layout.ch_clue_detail_other_info_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        /**
         * Each row shows the entry's create_time_str, or an empty string when it is missing, and
         * its desc.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val mViewHolder = holder as ViewHolder
            val dataList = getDataList()
            val entity = dataList?.get(position)
            if (mViewHolder.textDate != null) {
                mViewHolder.textDate?.text = entity?.create_time_str ?: ""
            }
            mViewHolder.textCaption?.text = entity?.desc
        }

    }


    /**
     * Looks up the date and caption views once per row view; either stays null if the item layout
     * lacks that id.
     */
    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textDate: TextView? = itemView?.findViewById(R.id.textDate)
        var textCaption: TextView? = itemView?.findViewById(R.id.textCaption)
    }
}
