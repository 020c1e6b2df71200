/*
 * Shows a two-pane picker from which the user chooses one expert and returns it to the calling
 * screen. Each load sends a keyword, an availability flag and a start/end time from the launching
 * intent to the view model, and `loadComplete` receives the grouped result. The left list shows
 * the groups and the right list shows the experts of the active group. Selection lives in
 * `selectGroup` and `selectItem` flags on the shared entity objects, so both adapters and the
 * confirm button read the same state. The confirm button scans every group for a checked expert
 * and returns it with `RESULT_OK`.
 */
package com.dalrerel.cloudcoach.res.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.res.entity.ResourceSelectExpertEntity
import com.dalrerel.cloudcoach.res.viewmodel.ResourceSelectExpertViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.ToastUtil
import kotlinx.android.synthetic.main.ch_resource_select_expert_activity.*

/**
 * 选择专家页面
 */
class ResourceSelectExpertActivity : BaseActivity(), LoadListView<ResourceSelectExpertEntity> {

    // Both adapters are created lazily, so the ones attached in `initView` are the same instances
    // that `loadComplete` and `clickGroup` update later.
    private val groupAdapter by lazy { GroupAdapter(this) }
    private val itemAdapter by lazy { ItemAdapter(this) }
    // Holds the most recently loaded groups; the confirm button scans this list, not the adapters.
    private var expertList: List<ResourceSelectExpertEntity>? = null
    private var start_time: String? = null
    private var end_time: String? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_resource_select_expert_activity
    }

    // Every load request goes through this view model, which carries all the filter fields.
    protected val resourceSelectExpertViewModel by lazy { ResourceSelectExpertViewModel(this as BaseView) }
    // Holds "1" while the expert button is toggled on and "0" otherwise; it is copied to the view
    // model on every load.
    private var is_show_have_time = "0"

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "选择专家"
        rightButton.visibility = View.VISIBLE
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.text = "选择"
        // Walks the children of every group and keeps the last checked one it finds. Because the
        // item click handler clears other children, normally at most one is checked.
        rightButton.setOnClickListener {
            var isChecked = false
            var item: ResourceSelectExpertEntity.ListEntity? = null
            expertList?.forEach {
                it.child?.forEach {
                    if (it.selectItem == true) {
                        isChecked = true
                        item = it
                    }
                }
            }
            if (isChecked) {
                val bundle = Bundle()
                // The chosen child entity goes back to the caller under `SELECT_EXPERT_KEY` as a
                // Serializable extra.
                bundle.putSerializable(Constants.SELECT_EXPERT_KEY, item)
                val intent = Intent()
                intent.putExtras(bundle)
                setResult(RESULT_OK, intent)
                finish()
            } else {
                ToastUtil.showShortToast("请选择专家")
            }
        }
        backButton.setOnClickListener {
            finish()
        }
        // Must run before the `startLoad` call at the end of this method, so the first request
        // already carries the time window from the extras.
        getData()
        groupList?.adapter = groupAdapter
        itemList?.adapter = itemAdapter
        groupList?.layoutManager = LinearLayoutManager(this)
        itemList?.layoutManager = LinearLayoutManager(this)
        groupList?.addItemDecoration(RecycleViewDivider(
            this, LinearLayoutManager.HORIZONTAL, 1,
            ContextCompat.getColor(this, R.color.line_color)
        ))
        itemList?.addItemDecoration(RecycleViewDivider(
            this, LinearLayoutManager.HORIZONTAL, 1,
            ContextCompat.getColor(this, R.color.line_color)
        ))
        statusView.bindView(this as Loading)
        // Every edit, including one that clears the field, sets the keyword and starts a new load
        // right away, with no delay.
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString())) {
                    deleteButton.visibility = View.VISIBLE
                } else {
                    deleteButton.visibility = View.GONE
                }
                resourceSelectExpertViewModel.keyword = s.toString()
                startLoad()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        deleteButton.setOnClickListener {
            // Setting empty text fires `afterTextChanged`, which hides this button and reloads
            // without a keyword.
            editSearch.setText("")
        }
        expertButton.setOnClickListener {
            // Flips the toggle. On, it shows white text on green and sends "1"; off, it shows
            // black on white and sends "0".
            expertButton?.isSelected = !(expertButton.isSelected)
            if (expertButton != null && expertButton.isSelected) {
                expertButton.setTextColor(Color.WHITE)
                expertButton.setBackgroundColor(Color.parseColor("#43be5f"))
                is_show_have_time = "1"
            } else {
                expertButton.setTextColor(Color.BLACK)
                expertButton.setBackgroundColor(Color.parseColor("#ffffff"))
                is_show_have_time = "0"
            }
            resourceSelectExpertViewModel.is_show_have_time = is_show_have_time
            startLoad()
        }
        // First load, with whatever time window `getData` found.
        startLoad()
    }


    // Copies the flag and the time window into the view model each time. The keyword is set only
    // by the text watcher, so it stays between loads.
    override fun startLoad() {
        resourceSelectExpertViewModel.is_show_have_time = is_show_have_time
        resourceSelectExpertViewModel.start_time = start_time
        resourceSelectExpertViewModel.end_time = end_time
        resourceSelectExpertViewModel.loadExpertList()
    }

    // Resets `isFirst`, so the next bind of group 0 highlights it and marks it selected. The right
    // pane starts with the first group's children. For example, three groups put group 0's experts
    // on the right. An empty list shows `emptyView` and clears the right pane. A null list takes
    // the else branch, and the safe calls then pass null to the item adapter.
    override fun loadComplete(list: List<ResourceSelectExpertEntity>?) {
        statusView.onSuccess()
        expertList = list
        groupAdapter.isFirst = true
        groupAdapter.setDataList(list)
        if (list?.size == 0) {
            emptyView.visibility = View.VISIBLE
            itemAdapter.setDataList(null)
        } else {
            emptyView.visibility = View.GONE
            itemAdapter.setDataList(list?.get(0)?.child)
        }
        // The item adapter needs every group so a check can clear experts in the other groups too.
        itemAdapter.moreList = list
    }

    // Reads the window under `START_TIMESP` and `END_TIMESP`. Without extras, both stay null.
    fun getData() {
        val bundle = intent.extras
        bundle?.let {
            start_time = it.getString(Constants.START_TIMESP)
            end_time = it.getString(Constants.END_TIMESP)
        }
    }

    override fun loadFail(t: String?) {

    }

    private inner class GroupAdapter(context: Context) :
        BaseAdapter<ResourceSelectExpertEntity>(context) {
        /**
         * One-shot flag: `loadComplete` sets it, and the first bind of position 0 clears it.
         */
        var isFirst: Boolean? = false
        override fun getLayoutId(): Int {
            return R.layout.ch_resource_select_expert_group
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return GroupViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val holder = holder as GroupViewHolder
            val item = dataList?.get(position)
            holder.caption?.text = item?.name
            // Binding group 0 right after a load marks it selected. Later binds colour each group
            // from `selectGroup`: white when selected, light grey otherwise.
            if (position == 0 && isFirst == true) {
                holder.caption?.setBackgroundColor(Color.parseColor("#ffffff"))
                item?.selectGroup = true
                isFirst = false
            } else {
                if (item?.selectGroup == true) {
                    holder.caption?.setBackgroundColor(Color.parseColor("#ffffff"))
                } else {
                    holder.caption?.setBackgroundColor(Color.parseColor("#f8f8f8"))
                }
            }
            // Captures the current data list at bind time so the click handler clears flags on the
            // same groups.
            val list = dataList
            holder.caption?.setOnClickListener {
                clickGroup(item, list)
            }
        }
    }

    // Keeps a single selected group and swaps the right pane to its children. Checked experts stay
    // checked, because the flags are stored on the entities themselves.
    private fun clickGroup(
        item: ResourceSelectExpertEntity?,
        list: List<ResourceSelectExpertEntity>?
    ) {
        list?.forEach {
            it.selectGroup = false
        }
        item?.selectGroup = true
        itemAdapter.setDataList(item?.child)
        itemAdapter.moreList = list

        // Rebinds the group rows so their backgrounds match the new `selectGroup` values.
        groupAdapter.notifyDataSetChanged()

    }


    inner class ItemAdapter(context: Context) :
        BaseAdapter<ResourceSelectExpertEntity.ListEntity>(context) {

        /**
         * Every loaded group, set by `loadComplete` and `clickGroup`. The click handler uses it to
         * sync selection across groups.
         */
        var moreList: List<ResourceSelectExpertEntity>? = null

        override fun getLayoutId(): Int {
            return R.layout.ch_resource_select_expert_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ItemViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val holder = holder as ItemViewHolder
            val item = dataList?.get(position)
            holder.expertName?.text = item?.name
            holder.rightScore?.text = item?.score
            holder.typeName?.text = item?.label?.let {
                "标签:${it}"
            }
            // The checkbox is set both ways on every bind, because recycled views keep their
            // previous state.
            if (item?.selectItem == true) {
                holder.checked?.isChecked = true;
            } else {
                holder.checked?.isChecked = false;
            }
            holder.rightScore?.setTextColor(Color.parseColor("#FF8D3A"))
            // Clicking a checked expert unchecks it. Clicking an unchecked one first clears its
            // visible siblings and then checks it.
            holder.checked?.setOnClickListener {
                if (item?.selectItem == true) {
                    item?.selectItem = false
                } else {
                    dataList?.forEach {
                        it.selectItem = false
                    }
                    item?.selectItem = true
                }
                // Copies the state to every child in every group with the same id and clears all
                // others. For example, checking id 7 in group B unchecks an expert checked earlier
                // in group A. If id 7 appears in two groups, both copies get the same state.
                moreList?.forEach {
                    it.child?.forEach {
                        if (item?.id == it.id) {
                            it.selectItem = item?.selectItem
                        } else {
                            it.selectItem = false
                        }
                    }
                }
                // Refreshes both lists so checkboxes and group rows show the updated flags.
                notifyDataSetChanged()
                groupAdapter.notifyDataSetChanged()
            }
        }
    }

    // Looks up the row views once per holder. Any id missing from the layout leaves its field
    // null, and the safe calls in bind then skip it.
    inner class ItemViewHolder(view: View?) : BaseViewHolder(view) {
        var expertName: TextView? = null
        var rightScore: TextView? = null
        var typeName: TextView? = null
        var checked: CheckBox? = null

        init {
            expertName = view?.findViewById(R.id.expertName)
            rightScore = view?.findViewById(R.id.rightScore)
            typeName = view?.findViewById(R.id.typeName)
            checked = view?.findViewById(R.id.checked)
        }

    }

    // Nested rather than inner, since it needs no reference to the activity; it only caches the
    // caption view.
    class GroupViewHolder(view: View?) : BaseViewHolder(view) {
        var caption: TextView? = null

        init {
            caption = view?.findViewById(R.id.caption)
        }
    }
}
