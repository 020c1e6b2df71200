/*
 * Shows a followup ranking screen where class tabs, a grid of time-range chips and a
 * department/member picker feed parameters into an embedded ranking fragment. initView reads
 * default tab and time positions from the intent extras, wires the views and calls startLoad,
 * which asks the view model for filter options and department/member data. refreshComplete builds
 * the tabs and chips and triggers the first loadData, while loadComplete stores the picker
 * entries. Every later change of tab, chip or picker selection copies the current state into the
 * fragment's fields and calls its startLoad.
 */
package com.dalrerel.cloudcoach.followup.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.tabs.TabLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.followup.fragment.FollowupRiskFragment
import com.dalrerel.cloudcoach.followup.model.RankingFilterEntity
import com.dalrerel.cloudcoach.followup.model.TimerFilterEntity
import com.dalrerel.cloudcoach.followup.viewmodel.FollowupRiskVIewModel
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_followup_risk_activity.*

/**
 * 风险进展排行
 *
 */
class FollowupRiskActivity : BaseActivity(), RefreshItemView<String>, LoadListView<RankingFilterEntity> {

    //获取过滤数据
    private val viewModel by lazy {
        FollowupRiskVIewModel(this)
    }
    //风险进展排行
    private val riskFragment by lazy {
        FollowupRiskFragment()
    }
    //部门及人员ID

    private var currentDepID = "0"
    // "0" means no member is chosen; the picker writes a comma-joined id list here, or resets it
    // to "0" when it picks no member entries.
    private var filterMemberID = "0"    //筛选的人员
    private var filterDepID = "0"   //筛选的部门

    //列表
    private val adapter by lazy {
        Adapter(this)
    }

    // Picker entries delivered by loadComplete; while still null, the picker dialog shows no
    // items.
    private var filterArray: ArrayList<RankingFilterEntity>? = null

    // Current indexes into viewModel.classList and viewModel.timerFilterList, which loadData
    // reads; the chip adapter compares against timePosition to decide which chip is highlighted.
    private var tabPosition = 0
    private var timePosition = 0

    private var filterSelectName: String = ""
    // Last confirmed picker ids, comma-joined in dialog order, which getSelectPeople turns back
    // into checked rows.
    private var filterSelectId: String = ""

    var select_timePosition = 0  //下次加载，需要默认选中的时间筛选条件
    var select_tabPosition = 0   //下次加载，需要默认选中的分类筛选条件

    override fun getLayoutId() = R.layout.ch_followup_risk_activity

    override fun initView(savedInstanceState: Bundle?) {

        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }

        rightButton.visibility = View.GONE
        filterImageView.visibility = View.VISIBLE
        filterImageView.setOnClickListener { filterImageClick() }

        getData()

        // Time chips are laid out eight per row.
        tagView.layoutManager = GridLayoutManager(this, 8)
        tagView.adapter = adapter

        titleBar.text = "跟进排行"

        tabs!!.tabMode = TabLayout.MODE_SCROLLABLE
        tabs!!.setSelectedTabIndicatorColor(resources.getColor(R.color.rate_edit_total_color))//设置tab选中的指示器颜色
        tabs!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tabPosition = tab?.position ?: 0
                riskFragment.select_tabPosition = tabPosition

                // Until the first load completes, selecting position 0 is redirected to a non-zero
                // default tab. Adding the first tab in refreshComplete auto-selects
                // position 0 and fires this listener.
                if (select_tabPosition != 0) { //默认选中分类不为 0 且当前选中第一个分类时，改用默认选中分类
                    if (tabPosition == 0) {
                        riskFragment.select_tabPosition = select_tabPosition
                        tabPosition = select_tabPosition
                    }
                }
                loadData()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        // The fragment is attached before any data arrive, because refreshComplete ends in
        // loadData, which calls riskFragment.startLoad.
        replaceFragment(R.id.frameLayout, riskFragment)

        startLoad()
    }

    private fun getData() {
        val extras = intent.extras
        if (extras != null) {
            // A missing DEP_ID extra yields "" rather than "0", and loadData passes it on through
            // its else branch; missing int extras read as 0, meaning no default selection.
            currentDepID = extras.getString(Constants.DEP_ID) ?: ""
            select_tabPosition = extras.getInt(Constants.TAB_POSITION)
            select_timePosition = extras.getInt(Constants.TIME_POSITION)

            timePosition = select_timePosition
            tabPosition = select_tabPosition
        }
    }

    //加载 Fragment
    private fun loadData() {
        // Both positions must be valid indexes into the loaded lists or these lookups throw; a
        // null label or id becomes an empty string.
        riskFragment.timerKey = viewModel.timerFilterList[timePosition].label ?: ""
        riskFragment.classId = viewModel.classList[tabPosition].id ?: ""

        if (currentDepID == "0") { //默认为自己的id
            riskFragment.dep_id = "0"
        } else {
            riskFragment.dep_id = currentDepID  //默认查询的部门或者人员
        }
        // For example, with select_tabPosition 2 and tab 0 current, tabPosition becomes 2 before
        // the fragment is told; once refreshComplete has reset select_tabPosition to 0, the else
        // branch is always taken.
        if (select_tabPosition != 0 && tabPosition == 0) { //默认选中分类不为 0 且当前选中第一个分类时，改用默认选中分类
            tabPosition = select_tabPosition
            riskFragment.select_tabPosition = tabPosition
        } else {
            riskFragment.select_tabPosition = tabPosition
        }
        // Chip clicks also set select_timePosition, so this re-applies the latest chosen time;
        // when it is 0 the fragment's select_timePosition is left unchanged.
        if (select_timePosition != 0) {
            timePosition = select_timePosition
            riskFragment.select_timePosition = timePosition
        }

        // These stay "0" until the picker dialog is confirmed.
        riskFragment.filter_member_ID = filterMemberID
        riskFragment.filter_dep_ID = filterDepID
        riskFragment.startLoad()
    }

    override fun startLoad() {
        statusView.onLoad()
        viewModel.loadFilter()
        // depID is assigned before getDepAndMemberData so that request sees the current department
        // id.
        viewModel.depID = currentDepID
        viewModel.getDepAndMemberData()
    }

//过滤条件 -- 部门及人员 Start =======================================================================

    //点击筛选按钮，用户可以重新选择排行的部门或人员
    fun filterImageClick() {
        // Labels follow filterArray order, so the indexes the dialog reports map directly to
        // filterArray positions.
        val filterKey = ArrayList<String>()
        filterArray?.forEach {
            filterKey.add(it.name.toString())
        }
        MaterialDialog.Builder(this)
            .title("部门及人员")
            .titleColor(resources.getColor(R.color.normal_green_color))
            .items(filterKey)
            .positiveText("确定").negativeText("取消")
            .itemsCallbackMultiChoice(
                getSelectPeople()
            ) { dialog: MaterialDialog?, which: Array<Int?>?, text: Array<CharSequence?>? ->

                var selectStr = ""
                var selectIdStr = ""
                val stories = filterArray
                which?.let { items ->
                    for (i in items) {
                        // Indexes outside filterArray are skipped; a comma is added only once an
                        // id is already present, giving e.g. "1,7" for two kept entries.
                        if (i!! >= 0 && i <= (stories?.size ?: 0) - 1) {
                            if (selectIdStr.isNotEmpty()) {
                                selectStr += ","
                                selectIdStr += ","
                            }
                            val story = stories?.get(i) as RankingFilterEntity
                            selectStr += story.name
                            selectIdStr += story.id
                        }
                    }
                }
                filterSelectName = selectStr  //选中的名字
                filterSelectId = selectIdStr    //选中 ID

                // Example: entries A (id 1, type dep) and B (id 7, another type) both checked
                // gives "1,7", so depStringArray gets "1" and idStringArray gets "7". With nothing
                // checked the split yields one empty element, which matches no entry whose id is
                // non-empty, so both ids fall back to "0".
                val filteStrId = selectIdStr.split(",")

                //重新处理 id
                val selectLength = filteStrId.size
                val arrayLength = filterArray?.size ?: 0
                val idStringArray = arrayListOf<String>()
                val depStringArray = arrayListOf<String>()

                if (selectLength > 0) {
                    for (j in 0 until selectLength) {
                        val selectID = filteStrId[j]
                        if (arrayLength > 0) {
                            // Every entry whose id equals the selected id is sorted by type: "dep"
                            // entries go to the department list, all others to the member list.
                            for (i in 0 until arrayLength) {
                                val data = filterArray?.get(i)
                                if (data?.id == selectID) {
                                    if (data.type == "dep") {
                                        depStringArray.add(data.id.toString())
                                    } else {
                                        idStringArray.add(data.id.toString())
                                    }
                                }
                            }
                        }
                    }
                }

                // The fragment receives the joined ids directly, and the activity copies keep
                // loadData from overwriting them on the next tab or chip change.
                if (depStringArray.isNotEmpty()) {
                    val idStr = depStringArray.joinToString(separator = ",") { idString ->
                        idString
                    }
                    filterDepID = idStr
                    riskFragment.filter_dep_ID = idStr  // 部门 ID
                } else {
                    filterDepID = "0"
                    riskFragment.filter_dep_ID = "0"
                }

                if (idStringArray.isNotEmpty()) {
                    val idStr = idStringArray.joinToString(separator = ",") { idString ->
                        idString
                    }
                    filterMemberID = idStr
                    riskFragment.filter_member_ID = idStr  // 人员 ID
                } else {
                    filterMemberID = "0"
                    riskFragment.filter_member_ID = "0"
                }

                //刷新
                riskFragment.startLoad()

                false
            }
            .build().show()
    }

    // Converts the stored comma-joined ids back into filterArray indexes to pre-check the dialog,
    // returning an empty array when nothing was confirmed before. Each slot starts at 0, so an id
    // with no match leaves row 0 checked; if several entries share an id, the last match wins.
    private fun getSelectPeople(): Array<Int?> {
        var selectPeople = arrayOf<Int?>()
        if (filterSelectId.toString() != "") {
            val selectIndexString = filterSelectId.split(",") //把以  ,  字符分割成数组
            val selectCount = selectIndexString.size
            val list = Array<Int?>(selectCount) { 0 }

            val arrayData = filterArray

            val count = arrayData?.size ?: 0 //总个数

            //对选中的 id 进行赋值
            if (selectCount > 0) {
                for (j in 0 until selectCount) {
                    var selectIdIndex = 0
                    val selectID = selectIndexString[j]
                    if (count > 0) {
                        for (i in 0 until count) {
                            val data = arrayData?.get(i)
                            if (selectID == data?.id) {
                                selectIdIndex = i
                                list[j] = selectIdIndex
                            }
                        }
                    }
                }
            }
            selectPeople = list
        }
        return selectPeople
    }

//过滤 ========================================================================= END

    override fun refreshComplete(t: String?) {
        // Tabs are appended without clearing, in classList order, so a tab's index equals the
        // classList index loadData uses.
        viewModel.classList.forEach { item ->
            val tabItem = tabs!!.newTab().setText(item.name)
            tabs!!.addTab(tabItem)
        }
        // Setting the chips here guarantees timerFilterList is filled before loadData indexes it.
        adapter.setDataList(viewModel.timerFilterList)
        if (select_tabPosition != 0) {
            // Selecting the default tab fires the tab listener, which also calls loadData.
            tabs.getTabAt(select_tabPosition)?.select()
        }
        loadData()
        // Cleared after the first load so later clicks on tab 0 are no longer redirected to the
        // default tab.
        select_tabPosition = 0
        statusView.onSuccess()
    }

    //筛选
    override fun loadComplete(t: MutableList<RankingFilterEntity>?) {
        // The cast requires the view model to deliver an ArrayList or null.
        filterArray = t as ArrayList<RankingFilterEntity>?
    }

    override fun loadFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun refreshFail(t: String?) {
        ToastUtils.alert(this, t)
    }

//适配器============================================
    inner class Adapter(context: Context) : BaseAdapter<TimerFilterEntity>(context) {
        override fun getLayoutId(): Int {
            return R.layout.ch_comm_tab_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(temp: BaseViewHolder, position: Int) {
            super.onBindViewHolder(temp, position)
            val holder = temp as ViewHolder
            val data = dataList?.get(position)
            holder.title?.text = data?.caption

            // The chip at timePosition gets the normal shape with white text; every other chip
            // gets the enable shape with dark text.
            if (timePosition != position) {
                holder.title?.background =
                    activity.getDrawable(R.drawable.ch_green_button_enable_shape)
                holder.title?.setTextColor(Color.parseColor("#323232"))
            } else {
                holder.title?.background =
                    activity.getDrawable(R.drawable.ch_green_button_normal_shape)
                holder.title?.setTextColor(Color.parseColor("#FFFFFF"))
            }

            holder.title?.setOnClickListener {
                // Updating select_timePosition too keeps loadData from resetting timePosition to
                // an older default; notifyDataSetChanged redraws all chips so the highlight moves.
                timePosition = position
                select_timePosition = timePosition
                notifyDataSetChanged()
                loadData()
            }
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * The id is resolved from the com.necer R class rather than this app's R.
         */
        var title: TextView? = itemView.findViewById<TextView>(com.necer.R.id.title)
    }
}
