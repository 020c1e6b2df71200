/*
 * Shows a project list limited to a given set of project ids. It reuses the grouping and sort
 * settings and the `parseData` parsing inherited from `ProjectListViewModel`. Empty input is
 * answered at once without a request; otherwise the sorted content is fetched and delivered to the
 * `RefreshListView` on the main thread.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class ProjectFilterListViewModel(baseView: BaseView): ProjectListViewModel(baseView) {
    companion object {
        const val PROJECT_METHOD = "pp.projectStatistics.sorted_content"
    }

    fun loadProjectList(ids: String?) {


        val view = baseView as RefreshListView<ProjectListSub>

        // Null or empty ids produce an empty list on the view immediately, and no request is sent.
        if (ids.isNullOrEmpty()) {
            view.refreshComplete(ArrayList<ProjectListSub>())
            return
        }

        val map = HashMap<String,Any?>()

        map["token"] = super.getToken()
        // `group`, `field` and `sort_type` come from the parent view model, so the filtered list
        // follows whatever ordering it currently holds.
        map["group"] = super.group
        map["field"] = super.field
        map["sort_type"] = super.sort_type
        map["project_ids"] = ids ?: ""

        doPostNoDialog(PROJECT_METHOD, JSONExtension.toJSONString(map))
            ?.flatMap {
                val json = JSONExtension.toJSONString(it)

                return@flatMap parseData(json)
            }?.flatMap {
                // The unchecked cast assumes `parseData` emits a list of `ProjectListSub`.
                return@flatMap Observable.just(it as List<ProjectListSub>)
            }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.newThread())
            ?.subscribe(object : RxSubscriber<List<ProjectListSub>>() {
                override fun _onNext(t: List<ProjectListSub>?) {
                    view.refreshComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }
            })
    }

}
