/*
 * Lists a project stage's standards in a vertical RecyclerView that cannot scroll by itself,
 * collapsed to the first entry by default. bindData stores the detail and gives the adapter a
 * one-item list. The adapter's callback then switches between a single item and the full list from
 * currentDetail, setting each entry's standardIsShow flag to match. initView must run before the
 * callback can fire, and bindData before an expand has data to show.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.project.adapter.ProjectStageStandarAdapter
import com.dalrerel.cloudcoach.project.model.ProjectDetailStageEntity
import kotlinx.android.synthetic.main.ch_project_stage_standard_fragement.*

class ProjectStageStandardFragment :BaseFragment() {

    var currentDetail:ProjectDetailStageEntity? =null

    var manager: LinearLayoutManager? = null

    // Lazily built with requireActivity, so first use must happen while attached; initView and
    // bindData share this instance.
    private val adapter:ProjectStageStandarAdapter by lazy {
        ProjectStageStandarAdapter(requireActivity())
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_stage_standard_fragement
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
         manager = LinearLayoutManager(requireActivity())
            // The list itself does not scroll vertically
            manager = object :LinearLayoutManager(requireActivity()){
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        manager?.orientation = RecyclerView.VERTICAL
        standardListView.layoutManager = manager
        standardListView.adapter = adapter

        // Toggles between one item and all items, based on the clicked item's standardIsShow flag.
        adapter.setCallBack(object :ProjectStageStandarAdapter.CallBack{
            override fun clickShowAndHidden(item: ProjectDetailStageEntity.ObjectStandardActualityEntity) {
                // 0 when currentDetail or its list is null, so an expand before bindData shows an
                // empty list.
                val count = currentDetail?.object_standard_actuality?.size ?: 0
                // Collapsing keeps the clicked item, not the first one. With three standards
                // expanded, tapping the third leaves only the third visible.
                if(item.standardIsShow){
                    val list = ArrayList<ProjectDetailStageEntity.ObjectStandardActualityEntity>()
                    item.standardIsShow = false
                    list.add(item)
                    adapter.setDataList(list)
                    adapter.notifyDataSetChanged()
                }else{
                    val list = ArrayList<ProjectDetailStageEntity.ObjectStandardActualityEntity>()
                    // Expanding rebuilds the full list in its original order from currentDetail
                    // and marks every entry as shown.
                    for (index in 0  until count){
                        val entity = currentDetail?.object_standard_actuality?.get(index)
                        entity?.standardIsShow = true
                        list.add(entity!!)
                    }
                    adapter.setDataList(list)
                    adapter.notifyDataSetChanged()
                }
            }

        })
    }

    // Replaces currentDetail, so a later expand uses the new list; flags already on the new
    // entries are left unchanged.
    fun bindData(data:ProjectDetailStageEntity){
        currentDetail = data
        var list = ArrayList<ProjectDetailStageEntity.ObjectStandardActualityEntity>()
        // Only the first standard is shown until the list is expanded
        if(data.object_standard_actuality?.size != 0){
            val first = data.object_standard_actuality?.get(0)
            if(first != null){
                list.add(first)
            }
        }
        adapter.setDataList(list)
    }
}
