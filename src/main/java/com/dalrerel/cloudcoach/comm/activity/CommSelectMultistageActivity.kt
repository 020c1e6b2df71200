/*
 * Base screen for picking items from a multi-level hierarchy, with its loading left to the empty
 * hooks loadData, loadRoot and loadSub. Results come back through loadComplete or loadFail.
 * Tapping a parent item adds a breadcrumb tab to the guide widget and loads that item's children.
 * Selecting a tab with an empty id reloads the root, and any other tab reloads its own level. The
 * chosen items are seeded from the intent into adapter.checkedMap and shown as removable chips in
 * flowLayout. Pressing OK returns them as an ArrayList.
 */
package com.dalrerel.cloudcoach.comm.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nex3z.flowlayout.FlowLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.MultiStageAdapter
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.comm.widget.MultiStageGuideWidget
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.StatusView
import org.jetbrains.anko.find
import java.util.ArrayList

open class CommSelectMultistageActivity : BaseActivity(), LoadListView<CommSelectMultistage> {

    /**
     * Lazy creation lets getData fill checkedMap before the list view is wired to the adapter.
     */
    private val adapter: MultiStageAdapter by lazy {
        MultiStageAdapter(this)
    }

    override fun loadComplete(list: List<CommSelectMultistage>?) {
        find<StatusView>(R.id.statusView).onSuccess()
        adapter.dataList = list
    }

    override fun loadFail(t: String?) {
        find<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_comm_select_multistage_activity
    }

    override fun initView(savedInstanceState: Bundle?) {

        // This must run first so the items passed in are in checkedMap before notifyTagChange
        // draws the chips at the end of initView.
        getData()

        val manager = LinearLayoutManager(this)
        find<RecyclerView>(R.id.listView).layoutManager = manager
        find<RecyclerView>(R.id.listView).adapter = adapter
        find<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        find<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        adapter.setItemClick(object : MultiStageAdapter.ItemClick {
            override fun onParentClick(item: CommSelectMultistage?) {
                val guide = MultiStageGuideWidget.Guide()
                // A null item yields a tab with a null id. The tab listener treats a null id like
                // an empty one, so selecting that tab loads the root.
                guide.id = item?.stageId
                guide.caption = item?.stageName
                addTab(guide)
                loadSub(item?.stageId)
            }

            override fun onItemClick() {
                notifyTagChange()
            }
        })

        // The empty id marks the root tab. TextUtils.isEmpty is true for both "" and null, which
        // sends it to loadRoot.
        val guide = MultiStageGuideWidget.Guide()
        guide.id = ""
        guide.caption = "返回顶层"
        addTab(guide)

        find<MultiStageGuideWidget>(R.id.guideView).addOnSelectListener(object : MultiStageGuideWidget.OnSelectListener {
            override fun onItemSelect(guide: MultiStageGuideWidget.Guide?) {
                if (TextUtils.isEmpty(guide?.id)) {
                    loadRoot()
                } else {
                    loadSub(guide?.id)
                }
            }
        })

        find<Button>(R.id.okButton).setOnClickListener {
            // If getData returns null, an empty list is returned. An ArrayList is used so it can
            // be stored as a Serializable extra.
            val data = adapter.getData()
            val list = arrayListOf<CommSelectMultistage>()
            data?.let {
                list.addAll(data)
            }
            val bundle = Bundle()
            bundle.putSerializable(Constants.DATA_KEY, list)
            val intent = Intent()
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // Draws chips for any items seeded by getData.
        notifyTagChange()

        // Puts the status view into its loading state. Only loadComplete or loadFail move it out
        // of that state.
        startLoad()
    }

    // Restores the previously selected items passed in by the caller
    private fun getData() {
        intent.extras?.let {
            val bundle = it
            val serializable = bundle.getSerializable(Constants.DATA_KEY)
            serializable?.let {
                // This is an unchecked cast: any other extra type under DATA_KEY throws. Entries
                // are keyed by stageId, so duplicate ids keep the last item.
                val list = serializable as ArrayList<CommSelectMultistage>
                val checkedMap = adapter.checkedMap
                list.forEach {item ->
                    checkedMap[item.stageId] = item
                }
            }
        }
    }

    /**
     * Empty here; startLoad calls it after showing the loading state.
     */
    open fun loadData() {

    }

    open fun loadRoot() {

    }

    open fun loadSub(parentId: String?) {

    }

    override fun startLoad() {
        find<StatusView>(R.id.statusView).onLoad()
        loadData()
    }

    private fun addTab(guide: MultiStageGuideWidget.Guide) {
        find<MultiStageGuideWidget>(R.id.guideView).add(guide)
    }

    private fun notifyTagChange() {
        val data = adapter.getData()
        val list = arrayListOf<CommSelectMultistage>()
        data?.let {
            list.addAll(data)
        }
        val inflater = LayoutInflater.from(this)
        // The chips are rebuilt from scratch on every call, so they always mirror the adapter's
        // current data.
        find<FlowLayout>(R.id.flowLayout).removeAllViews()
        list.forEach {
            // Passing a null root means the item's own root layout params are not applied.
            val view = inflater.inflate(R.layout.ch_multi_stage_selected_item, null)
            val holder = SelectedViewHolder(view)
            holder.captionView?.text = it.stageName
            holder.delButton?.tag = it
            holder.delButton?.setOnClickListener { v ->
                val tagged = v.tag as CommSelectMultistage
                adapter.checkedMap.remove(tagged.stageId)
                adapter.notifyDataSetChanged()
                notifyTagChange()
            }
            find<FlowLayout>(R.id.flowLayout).addView(view)
        }
    }

    class SelectedViewHolder(view: View?) : BaseViewHolder(view) {
        var captionView: TextView? = view?.find(R.id.captionView)
        var delButton: ImageView? = view?.find(R.id.delView)
    }
}
