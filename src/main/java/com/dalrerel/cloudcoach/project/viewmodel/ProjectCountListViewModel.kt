/*
 * Lists projects restricted to a set of ids by feeding ProjectListViewModel its own request
 * parameters. When ids is null or empty, no request is made and the view gets an empty list at
 * once.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectListParent

/**
 * @Description 某项目、维度下的项目列表
 */
open class ProjectCountListViewModel(baseView: BaseView) : ProjectListViewModel(baseView) {

    var ids: String? = null
    /**
     * filterList is cleared before it is serialized, so the request never carries filter entries.
     * is_myself is fixed to "0", and a null ids is sent as "".
     */
    override fun getParams(): Map<String, Any> {
        filterList.clear()
        val map = HashMap<String, Any>()
        map["token"] = token
        map["group"] = group
        map["carry_down"] = carry_down
        map["field"] = field
        map["sort_type"] = sort_type
        map["keyword"] = keyWord
        map["filter"] = JSONExtension.toJSONString(filterList)
        map["is_myself"] = "0"
        map["ids"] = ids ?: ""
        return map
    }

    /**
     * With no ids, refreshComplete receives an empty list and the superclass request is skipped.
     */
    override fun refresh() {
        val view = view as RefreshListView<ProjectListParent>
        if (TextUtils.isEmpty(ids)) {
            view.refreshComplete(ArrayList())
            return
        }
        super.refresh()
    }

    /**
     * The empty-ids path reports through refreshComplete even on a load, so the view must be a
     * RefreshListView.
     */
    override fun loadData() {
        val view = view as RefreshListView<ProjectListParent>
        if (TextUtils.isEmpty(ids)) {
            view.refreshComplete(ArrayList())
            return
        }
        super.loadData()
    }

}
