package com.dalrerel.cloudcoach.widget.autolayoutview

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.nex3z.flowlayout.FlowLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.MultiStageAdapter
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.widget.MultiStageGuideWidget
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.StatusView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Subclasses swap the list adapter through getSelectAdapter and the chip layout through
 * getSelectLayoutId.
 */
open class MultiSelectLevelDialog(context: Context) {
    protected var context: Context? = context
    protected var view: View? = null
    private val allList = ArrayList<CommSelectMultistage>()
    private var guideView: MultiStageGuideWidget? = null
    private var selectedView: TextView? = null
    private var flowLayout: FlowLayout? = null
    private var statusView: StatusView? = null
    protected var adapter: MultiStageAdapter? = null
    private var listener: SelectListener? = null

    init {
        // Inflated with no parent because show() hands it to MaterialDialog as the custom view.
        view = LayoutInflater.from(context).inflate(R.layout.ch_comm_multi_select_level_dialog, null)
        guideView = view?.findViewById(R.id.guideView)
        selectedView = view?.findViewById(R.id.selectedView)
        val recyclerView = view?.findViewById(R.id.recyclerView) as RecyclerView?
        flowLayout = view?.findViewById(R.id.flowLayout)
        val manager = LinearLayoutManager(context)
        statusView = view?.findViewById(R.id.statusView)
        recyclerView?.layoutManager = manager
        // getSelectAdapter is open and runs during init, before a subclass's own fields are set,
        // so an override may rely only on context.
        adapter = getSelectAdapter()
        recyclerView?.adapter = adapter
        val guide = MultiStageGuideWidget.Guide()
        // The root tab has an empty id. Choosing it reloads the items whose parentId is "".
        guide.id = ""
        guide.caption = "返回顶层"
        addTab(guide)
        adapter?.setItemClick(object : MultiStageAdapter.ItemClick {
            override fun onParentClick(item: CommSelectMultistage?) {
                val guide = MultiStageGuideWidget.Guide()
                guide.id = item?.stageId
                guide.caption = item?.stageName
                addTab(guide)
                // Each parent tap pushes a tab for that item and then lists its children.
                loadSub(item?.stageId)
            }

            override fun onItemClick() {
                notifyTagChange()
            }
        })

        guideView?.addOnSelectListener(object : MultiStageGuideWidget.OnSelectListener {
            override fun onItemSelect(guide: MultiStageGuideWidget.Guide?) {
                // A null id and an empty id both go back to the top level.
                if (TextUtils.isEmpty(guide?.id)) {
                    loadSub("")
                } else {
                    loadSub(guide?.id)
                }
            }
        })
    }

    open fun getSelectAdapter(): MultiStageAdapter {
        return MultiStageAdapter(context!!)
    }


    fun setData(data: List<CommSelectMultistage>?) {
        // Replaces any earlier list. Passing null leaves it empty.
        allList.clear()
        if (data != null) {
            allList.addAll(data)
        }
        // 追加生成的四级示例数据
        for (i in 0..10) {
            val parent = FieldDescEntity.DataEntity()
            parent.id = i.toString()
            parent.title = "第一级$i"
            parent.parent_id = ""
            parent.is_parent = true
            allList.add(parent)
            for (j in 0..10) {
                val child = FieldDescEntity.DataEntity()
                child.id = "$i.$j"
                child.title = "第二级$i.$j"
                child.parent_id = i.toString()
                child.is_parent = true
                allList.add(child)
                for (k in 0..10) {
                    val child2 = FieldDescEntity.DataEntity()
                    child2.id = "$i.$j.$k"
                    child2.title = "第三级$i.$j.$k"
                    child2.parent_id = "$i.$j"
                    child2.is_parent = true
                    allList.add(child2)
                    for (m in 0..10) {
                        val child3 = FieldDescEntity.DataEntity()
                        child3.id = "$i.$j.$k.$m"
                        child3.title = "元素$i.$j.$k.$m"
                        child3.parent_id = "$i.$j.$k"
                        child3.is_parent = false
                        allList.add(child3)
                    }
                }
            }
        }
    }

    protected fun loadSub(parentId: String?) {
        statusView?.onLoad()
        // Filtering runs on a new thread, and the result is delivered on the main thread before
        // statusView and the adapter are touched.
        Observable.just(1)
            .map {
                val list = ArrayList<CommSelectMultistage>()
                for (d in allList) {
                    // Exact string match. getParentId never returns null, so a null parentId
                    // matches nothing.
                    if (d.parentId == parentId) {
                        list.add(d)
                    }
                }
                list
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : RxSubscriber<List<CommSelectMultistage?>>() {
                override fun _onError(msg: String?) {
                }

                override fun _onNext(t: List<CommSelectMultistage?>?) {
                    statusView?.onSuccess()
                    adapter?.setDataList(t)
                }
            })
    }


    private fun addTab(guide: MultiStageGuideWidget.Guide) {
        guideView?.add(guide)
    }


    open fun show() {

        val builder = MaterialDialog.Builder(context!!)
            .titleColor(context!!.resources.getColor(R.color.first_title_color))
            .positiveText("确定")
            .negativeText("取消")

        builder.customView(view!!, true)
            .onPositive { _, _ ->
                val data = adapter?.getData()

                // Only an empty selection is blocked. A null selection still reaches the listener
                // as null.
                if (data != null && data.isEmpty()) {
                    AppManager.showCommDialogMessage(context, "没有选择任何数据")
                    return@onPositive
                }
                listener?.onSelect(data)
            }.build().show()

        // Every show starts again at the top level.
        loadSub("")
    }


    private fun notifyTagChange() {
        var data = adapter?.getData()
        // Loops over a copy of the adapter's selection rather than the adapter's own list.
        val dataList = ArrayList<CommSelectMultistage>()
        if (data != null) {
            dataList.addAll(data)
        }
        val inflater = LayoutInflater.from(context)
        // All chips are rebuilt from the current selection on every change.
        flowLayout?.removeAllViews()
        for (multistage in dataList) {
            val view = inflater.inflate(getSelectLayoutId(), null)
            val vh = SelectedViewHolder(view)
            vh.captionView?.text = multistage.stageName
            vh.delButton?.tag = multistage
            vh.delButton?.setOnClickListener { v: View ->
                val item = v.tag as CommSelectMultistage
                // Deselects by stageId, then redraws the list checkmarks and the chips.
                adapter?.checkedMap?.remove(item.stageId)
                adapter?.notifyDataSetChanged()
                notifyTagChange()
            }
            flowLayout?.addView(view)
        }
    }

    open fun getSelectLayoutId(): Int {
        return R.layout.ch_multi_stage_selected_item
    }

    class SelectedViewHolder(view: View?) : BaseViewHolder(view) {
        var captionView: TextView? = view?.findViewById(R.id.captionView)
        var delButton: ImageView? = view?.findViewById(R.id.delView)
    }

    fun setSelectListener(listener: SelectListener) {
        this.listener = listener
    }

    interface SelectListener {
        fun onSelect(list: List<CommSelectMultistage?>?)
    }
}
