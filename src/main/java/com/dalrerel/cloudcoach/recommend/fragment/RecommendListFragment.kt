/*
 * Shows a recommendation list that loads in two stages. First a list of titles is loaded, then one
 * page-1 request goes out for each title. Only when every title's section has arrived are the
 * sections flattened into header, item and footer rows for the adapter. Sections are matched to
 * titles by the project_uuid of their first item, and the order of typeList sets the row order. A
 * footer row carries its title's position, which replaceSectionList uses to request another page
 * of that one section; refreshComplete then swaps that section in and rebuilds all rows.
 */
package com.dalrerel.cloudcoach.recommend.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.recommend.adapter.RecommendPageAdapter
import com.dalrerel.cloudcoach.recommend.model.RecommendItemModel
import com.dalrerel.cloudcoach.recommend.model.RecommendItemModel.ListModel
import com.dalrerel.cloudcoach.recommend.model.RecommendTitleListModel
import com.dalrerel.cloudcoach.recommend.viewmodel.RecommendTitleViewModel
import kotlinx.android.synthetic.main.ch_recommend_list_fragment.*

open class RecommendListFragment :
    BaseFragment(),
    LoadListView<RecommendTitleListModel>,
    LoadItemView<RecommendItemModel>,
    RefreshItemView<RecommendItemModel>{
    // Only when this is 0 (and fristUuid is set) does initView start loading; otherwise initView
    // sends no request.
    open var index = 0
    // Position in typeList of the section being replaced; taken from a footer's selectIndex and
    // read in refreshComplete.
    var replaceIndex = 0
    private val viewModel by lazy { RecommendTitleViewModel(this) }
    private val adapter by lazy { RecommendPageAdapter(requireActivity()) }
    // Parent id sent with every section request; an empty value stops initView from loading.
    open var fristUuid = ""
    // Titles in display order; sections count as complete once moreTypeListModel reaches this
    // size.
    var typeList = ArrayList<RecommendTitleListModel>()
    // Flattened rows for the adapter: for each title, a header, its items, then a footer.
    var chidList = ArrayList<ListModel>()
    // Section responses in arrival order, one expected per title.
    var moreTypeListModel = ArrayList<RecommendItemModel>()
    override fun getLayoutId(): Int {
        return R.layout.ch_recommend_list_fragment
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        listView.layoutManager = LinearLayoutManager(activity)
        listView.adapter = adapter
        if (index == 0 && fristUuid != "") {
            viewModel.loadDetailList(fristUuid)
        }
    }

    override fun loadComplete(t: RecommendItemModel?) {
        // Rows are built only once the count matches typeList, so with three titles the first two
        // responses are just stored. A section whose first item has no matching project_uuid, or
        // an empty section, produces no rows.
        moreTypeListModel.add(t as RecommendItemModel)
        if (moreTypeListModel.size == typeList.size) {
            for (i in 0 until typeList.size) {
                var uuid = typeList[i].uuid
                for (j in 0 until moreTypeListModel.size) {
                    var subListSize = 0
                    var subList = moreTypeListModel[j].list
                    if (subList != null) {
                        subListSize = subList.size
                    }
                    if (moreTypeListModel[j].list?.firstOrNull()?.project_uuid == uuid) {
                        //添加头
                        val model = ListModel()
                        model.header = true
                        model.name = typeList[i].name
                        model.list_all_count = moreTypeListModel[j].pages?.list_all_count
                        chidList.add(model)
                        //添加体
                        for (k in 0 until subListSize) {
                            chidList.add(subList?.get(k) as ListModel)
                        }
                        //添加尾
                        val listModel = ListModel()
                        listModel.footer = true
                        // The footer keeps the title's position so replaceSectionList can find
                        // this section again.
                        listModel.selectIndex = i
                        chidList.add(listModel)
                    }
                }
            }
        }
        if (moreTypeListModel.size == typeList.size) {
            adapter.setDataList(chidList)
            adapter.notifyDataSetChanged()
            statusView.onSuccess()
        }
    }

    override fun loadComplete(list: MutableList<RecommendTitleListModel>?) {
        // Sends one page-1 request per title; each response arrives through
        // loadComplete(RecommendItemModel).
        chidList.clear()
        if (list != null) {
            for (i in list) {
                viewModel.loadDetailMessageList(fristUuid, i.uuid, "1")
            }
        }
        typeList = list as ArrayList<RecommendTitleListModel>

    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(context, t)
        statusView.onFail()
    }

    open fun refreshListFragment(item: RecommendTitleListModel) {
        // Both collections are cleared so the per-title count starts from zero for the new titles.
        chidList.clear()
        moreTypeListModel.clear()
        replaceIndex = 0
        viewModel.loadDetailList(item.uuid.toString())
    }

    open fun replaceSectionList(item: ListModel) {
        // Rows are cleared here; refreshComplete rebuilds them all.
        chidList.clear()
        replaceIndex = item.selectIndex
        var uuid = typeList[replaceIndex].uuid
        val section = moreTypeListModel.firstOrNull { it.list?.firstOrNull()?.project_uuid == uuid }
        // On the last page the section wraps back to page 1; otherwise the next page is requested,
        // e.g. p 2 of p_count 3 requests "3". If no section matches, both sides are null and page
        // 1 is requested.
        if (section?.pages?.p == section?.pages?.p_count) {
            viewModel.loadReplaceMessageList(fristUuid, uuid, "1")
        } else {
            var pOld = section?.pages?.p
            var pNew = (pOld?.toInt()?.plus(1)).toString()
            viewModel.loadReplaceMessageList(fristUuid, uuid, pNew)
        }
    }

    override fun refreshComplete(t: RecommendItemModel?) {
        // The section whose project_uuid matches the replaced title is swapped for t; all other
        // sections are kept.
        var moreTypeCompleteListModel = ArrayList<RecommendItemModel>()
        var replaceUuid = typeList[replaceIndex].uuid
        if (moreTypeListModel.size > 0)
            for (i in 0 until moreTypeListModel.size) {
                if (replaceUuid == moreTypeListModel[i].list?.firstOrNull()?.project_uuid) {
                    moreTypeCompleteListModel.add(t as RecommendItemModel)
                } else {
                    moreTypeCompleteListModel.add(moreTypeListModel[i])
                }
            }
        moreTypeListModel.clear()
        // Sections are put back in typeList order, with uuids compared as strings.
        if (typeList.size > 0) {
            for (i in 0 until typeList.size) {
                var uuid = typeList[i].uuid.toString()
                if (moreTypeCompleteListModel.size > 0)
                    for (j in 0 until moreTypeCompleteListModel.size) {
                        if (uuid == moreTypeCompleteListModel[j].list?.firstOrNull()?.project_uuid.toString()) {
                            moreTypeListModel.add(moreTypeCompleteListModel[j])
                        }
                    }
            }
        }
        // Same header, items and footer flattening as loadComplete, run on the updated sections.
        if (moreTypeListModel.size == typeList.size) {
            for (i in 0 until typeList.size) {
                var uuid = typeList[i].uuid
                for (j in 0 until moreTypeListModel.size) {
                    var subListSize = 0
                    var subList = moreTypeListModel[j].list
                    if (subList != null) {
                        subListSize = subList.size
                    }
                    if (moreTypeListModel[j].list?.firstOrNull()?.project_uuid == uuid) {
                        //添加头
                        val model = ListModel()
                        model.header = true
                        model.name = typeList[i].name
                        model.list_all_count = moreTypeListModel[j].pages?.list_all_count
                        chidList.add(model)
                        //添加体
                        for (k in 0 until subListSize) {
                            chidList.add(subList?.get(k) as ListModel)
                        }
                        //添加尾
                        val listModel = ListModel()
                        listModel.footer = true
                        listModel.selectIndex = i
                        chidList.add(listModel)
                    }
                }
            }
        }
        if (moreTypeListModel.size == typeList.size) {
            adapter.setDataList(chidList)
            adapter.notifyDataSetChanged()
            statusView.onSuccess()
        }
    }

    // A failed section replacement changes nothing, so the current rows stay.
    override fun refreshFail(t: String?) {

    }

    open fun cancleRefreshList() {
        // Only redraws the current rows; no data is changed or reloaded.
        adapter.notifyDataSetChanged()
    }
}
