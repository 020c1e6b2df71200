/*
 * Provides a base filter screen: filter groups are loaded through a view model that the subclass
 * supplies, then shown in a left list, and the chosen group's options are shown in a right list.
 * Selections live in checkedData, keyed first by the group's filter_key and then by the option's
 * stageId. On OK the whole map is returned as a serializable result extra. initView reads the
 * incoming selections, wires the lists, calls getViewModel and only then startLoad, whose outcome
 * arrives in onLoadFilterSuccess or onLoadFilterFail. Groups of type product, area or industry
 * open a separate picker screen, and its result is merged back in onActivityResult.
 */
package com.dalrerel.cloudcoach.comm.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.interface_.FilterView
import com.dalrerel.cloudcoach.comm.model.CommFilterEntity
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.comm.viewmodel.CommFilterViewModel
import com.dalrerel.cloudcoach.comm.widget.CommFilterSelectedWidget
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_comm_filter_activity.*

abstract class CommFilterActivity : BaseActivity(), FilterView {

    companion object {
        /**
         * Request code shared by all three picker screens; onActivityResult handles only this
         * code.
         */
        private const val REQUEST_SELECT = 1
    }

    // The subclass assigns this in getViewModel; if it stays null, startLoad shows the loading
    // state but no load is started.
    protected var commFilterViewModel: CommFilterViewModel? = null

    private val groupAdapter by lazy {
        GroupAdapter(this)
    }

    private val itemAdapter by lazy {
        ItemAdapter(this)
    }

    // The outer key is a group's filter_key and the inner key is an option's stageId; an inner
    // entry under "-1" means "不限". The same map is read from the launching intent and written back
    // as the result.
    private val checkedData = HashMap<String, HashMap<String, CommSelectMultistage>>()

    override fun onLoadFilterSuccess(list: MutableList<CommFilterEntity>?) {
        if (list == null || list.isEmpty()) {
            statusView.onEmpty()
        } else {
            statusView.onSuccess()
            groupAdapter.setDataList(list)
            // The first group is selected at once, so the option list is filled as soon as data
            // arrives.
            clickGroup(list[0])
        }
    }

    override fun onLoadFilterFail(msg: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        titleBar.text = "筛选"
        backButton.setOnClickListener {
            finish()
        }
        getData()
        groupList?.adapter = groupAdapter
        itemList?.adapter = itemAdapter
        groupList?.layoutManager = LinearLayoutManager(this)
        itemList?.layoutManager = LinearLayoutManager(this)
        statusView.bindView(this)
        cancelButton.setOnClickListener {
            finish()
        }
        resetButton.setOnClickListener {
            // Clears every group's selections; re-clicking the first group reseeds only that group
            // with the "-1" entry, and the other groups are reseeded when they are next clicked.
            checkedData.clear()
            if (groupAdapter.itemCount > 0) {
                clickGroup(groupAdapter.dataList?.get(0))
            }
        }
        okButton.setOnClickListener {
            val bundle = Bundle()
            // The nested HashMap is serializable, so the caller gets back the same shape it may
            // have passed in under this key.
            bundle.putSerializable(Constants.FILTER_DATA_KEY, checkedData)
            val intent = Intent()
            intent.putExtras(bundle)
            setResult(RESULT_OK, intent)
            finish()
        }
        // Must run before startLoad, because startLoad calls through commFilterViewModel.
        getViewModel()

        startLoad()
    }

    override fun startLoad() {
        statusView.onLoad()
        commFilterViewModel?.loadFilterData()
    }

    open fun getData() {
        intent?.extras?.let {
            // Restores earlier selections so the screen opens with them already checked.
            val data = it.getSerializable(Constants.FILTER_DATA_KEY) as HashMap<String, HashMap<String, CommSelectMultistage>>?
            if (data != null) {
                checkedData.putAll(data)
            }
        }
    }

    private fun clickGroup(item: CommFilterEntity?) {
        // GroupAdapter highlights the row whose filter_key equals checkedKey.
        groupAdapter.checkedKey = item?.filter_key ?: ""
        itemAdapter.parentId = item?.filter_key
        itemAdapter.type = item?.filter_type
        val map = checkedData[item?.filter_key]
        // A group with no map, or an empty one, gets a map holding only "-1", so "不限" shows as
        // checked by default. Example: the first click on group "area" with nothing stored sets
        // checkedData["area"] to {"-1": 不限}.
        if (map == null || map.isEmpty()) {
            checkedData[groupAdapter.checkedKey] = HashMap<String, CommSelectMultistage>().also {
                addALlKey(it)
            }
        }
        // "list" groups show their own options; any other type shows one placeholder row, which
        // ItemAdapter renders as the picker widget for product, area and industry.
        if (item?.filter_type == "list") {
            itemAdapter.setDataList(item?.filter_list as List<CommSelectMultistage>?)
        } else {
            val list = mutableListOf<CommSelectMultistage>()
            list.add(CommFilterEntity.FilterListEntity())
            itemAdapter.setDataList(list)
        }
        // Rebinds the group rows so the highlight moves to the clicked group.
        groupAdapter.notifyDataSetChanged()
    }

    // "-1" marks the "no limit" entry
    private fun addALlKey(data: HashMap<String, CommSelectMultistage>) {
        val item = CommFilterEntity.FilterListEntity()
        item.caption = "不限"
        item.id = "-1"
        data["-1"] = item
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves the selections unchanged.
        if (resultCode != RESULT_OK) return
        when(requestCode) {
            REQUEST_SELECT -> {
                val list = data?.extras?.get(Constants.DATA_KEY) as MutableList<CommSelectMultistage>?
                if (list != null) {
                    var map = checkedData[itemAdapter.parentId]
                    if (map == null) map = HashMap()
                    // The returned list replaces the current group's selections, including any
                    // "-1" entry. Example: returned [a, b] gives {a.stageId: a, b.stageId: b}; an
                    // empty list leaves the map empty, and the next clickGroup reseeds it with
                    // "-1".
                    map.clear()
                    list.forEach {
                        map[it.stageId] = it
                    }
                    // Rebinding makes the picker row show the new selections.
                    itemAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.ch_comm_filter_activity

    abstract fun getViewModel()

    private inner class GroupAdapter(context: Context): BaseAdapter<CommFilterEntity>(context) {

        // filter_key of the highlighted group; empty until a group is clicked.
        var checkedKey: String = ""

        override fun getLayoutId(): Int = R.layout.ch_comm_filter_group_item

        override fun getViewHolder(itemView: View): BaseViewHolder = GroupViewHolder(itemView)

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val h = holder as GroupViewHolder
            val item = dataList?.get(position)
            h.caption?.text = item?.filter_caption
            if (checkedKey == item?.filter_key) {
                // The selected group row gets a white background and green text; the other rows
                // get no background and the default title color.
                h.caption?.setBackgroundDrawable(context!!.resources.getDrawable(R.color.white))
                h.caption?.setTextColor(Color.parseColor("#2bb877"))
            } else {
                h.caption?.setBackgroundDrawable(null)
                h.caption?.setTextColor(context!!.resources.getColor(R.color.first_title_color))
            }
            h.caption?.setOnClickListener {
                clickGroup(item)
            }
        }
    }

    inner class ItemAdapter(context: Context): BaseAdapter<CommSelectMultistage>(context) {

        /**
         * The current group's filter_key, used as the key into checkedData.
         */
        var parentId: String? = null
        /**
         * The current group's filter_type, which chooses the row layout and the picker screen.
         */
        var type: String? = null

        override fun getLayoutId(): Int = R.layout.ch_comm_select_multistage_item

        private fun getOtherLayoutId(): Int = R.layout.ch_comm_filter_other_item

        override fun getViewHolder(itemView: View): BaseViewHolder = ItemViewHolder(itemView)

        /**
         * The view type depends only on the group type, so every row in the list shares it: 1
         * gives the picker widget row, 0 gives a checkable option row.
         */
        override fun getItemViewType(position: Int): Int {
            return when(type) {
                "product", "area", "industry" -> 1
                else -> 0
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return when(viewType) {
                0 -> ItemViewHolder(layoutInflater.inflate(getLayoutId(), parent, false))
                1 -> OtherItemViewHolder(layoutInflater.inflate(getOtherLayoutId(), parent, false))
                else -> ItemViewHolder(layoutInflater.inflate(getLayoutId(), parent, false))
            }
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val item = dataList?.get(position)
            // Uses the same view type as onCreateViewHolder, so each cast matches the holder that
            // was created.
            when(getItemViewType(position)) {
                0 -> (holder as ItemViewHolder).bindData(this, item)
                1 -> (holder as OtherItemViewHolder).bindData(this, item)
            }
        }
    }

    class GroupViewHolder(view: View?): BaseViewHolder(view) {
        var caption: TextView? = null

        init {
            caption = view?.findViewById(R.id.caption)
        }
    }

    inner class ItemViewHolder(view: View?): BaseViewHolder(view) {
        var textName: TextView? = null
        var checkedImage: ImageView? = null

        init {
            textName = view?.findViewById(R.id.textName)
            checkedImage = view?.findViewById(R.id.checkedImage)
        }

        fun bindData(adapter: ItemAdapter?, item: CommSelectMultistage?) {
            textName?.text = item?.stageName
            val id = item?.stageId
            // If the group has no map yet, an empty one is created and stored so that later clicks
            // have a map to update.
            var elementMap = checkedData[itemAdapter.parentId]
            if (elementMap == null) {
                elementMap = HashMap()
                checkedData[itemAdapter.parentId ?: ""] = elementMap
            }
            val element = elementMap
            // An option is shown as checked exactly when its stageId is a key in the group's map.
            if (element.containsKey(id)) {
                checkedImage?.visibility = View.VISIBLE
                textName?.setTextColor(Color.parseColor("#30ba7a"))
            } else {
                checkedImage?.visibility = View.INVISIBLE
                textName?.setTextColor(this@CommFilterActivity.resources.getColor(R.color.first_title_color))
            }
            itemView.setOnClickListener {
                // "不限" is exclusive: choosing it clears every other choice, and clicking it again
                // keeps it checked.
                if (id == "-1") {
                    element.clear()
                    element[id] = item!!
                    adapter?.notifyDataSetChanged()
                    return@setOnClickListener
                }
                // Other options toggle on each click. Example: {"-1"} and a click on "5" gives
                // {"5"}; a second click on "5" gives {}, with nothing checked.
                if (element.containsKey(id)) {
                    element.remove(id)
                } else {
                    element.remove("-1")
                    element[id ?: ""] = item!!
                }
                adapter?.notifyDataSetChanged()
            }
        }
    }

    inner class OtherItemViewHolder(view: View?): BaseViewHolder(view) {
        var selectedView: CommFilterSelectedWidget? = null

        init {
            selectedView = view?.findViewById(R.id.selectedView)
        }

        fun bindData(adapter: ItemAdapter?, item: CommSelectMultistage?) {
            // If the group has no map, a temporary one holding only "-1" is built and not stored,
            // so the widget shows an empty list.
            var elementMap = checkedData[itemAdapter.parentId]
            if (elementMap == null) {
                elementMap = HashMap()
                addALlKey(elementMap)
            }
            // The widget lists the chosen items without the "-1" entry.
            selectedView?.setDataList(ArrayList(elementMap.values.filter { it.stageId != "-1" }))
            selectedView?.addOnClickListener(object: CommFilterSelectedWidget.OnClickListener {
                override fun onAddClick() {
                    val bundle = Bundle()
                    // The current choices, minus "-1", are passed to the picker, which returns its
                    // result under DATA_KEY to onActivityResult.
                    val map = checkedData[adapter?.parentId]
                    val list = ArrayList<CommSelectMultistage>()
                    if (map != null) {
                        list.addAll(map.values.filter { it.stageId != "-1" })
                    }
                    bundle.putSerializable(Constants.DATA_KEY, list)
                    val intent = Intent()
                    intent.putExtras(bundle)
                    when(adapter?.type) {
                        "product" -> {
                            intent.setClass(this@CommFilterActivity, SelectProductActivity::class.java)
                            startActivityForResult(intent, REQUEST_SELECT)
                            // Turns off the transition animation when the picker opens.
                            overridePendingTransition(0, 0)
                        }
                        "area" -> {
                            intent.setClass(this@CommFilterActivity, SelectAreaActivity::class.java)
                            startActivityForResult(intent, REQUEST_SELECT)
                            overridePendingTransition(0, 0)
                        }
                        "industry" -> {
                            intent.setClass(this@CommFilterActivity, SelectIndustryActivity::class.java)
                            startActivityForResult(intent, REQUEST_SELECT)
                            overridePendingTransition(0, 0)
                        }
                    }
                }
            })
        }
    }
}
