/*
 * Drives a project list built from the group-count method. getParams adds the current listIds to
 * the inherited parameters. loadProjectList posts a given id string with the grouping and sort
 * fields and parses the answer through parseData. It then passes the ProjectListSub list, or an
 * error, to the RefreshListView.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import android.text.TextUtils
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class ProjectListHomeReportViewModel(baseView: BaseView) : ProjectListViewModel(baseView) {
    companion object {
        const val PROJECT_METHOD = "pp.projectNew.project_group_count"
    }

    override fun getMethod(): String {
        return PROJECT_METHOD
    }
    override fun getParams(): Map<String, Any> {
        // The cast fails unless the parent returns a HashMap. An empty listIds is replaced by "-1"
        // and stored back, so later calls also send "-1".
        val map = super.getParams() as HashMap<String, Any>
        if (TextUtils.isEmpty(listIds)) {
            listIds = "-1"
        }
        listIds?.let { map["ids"] = it }
        return map
    }

    fun loadProjectList(ids: String?) {
        val view = baseView as RefreshListView<ProjectListSub>
        // Null or empty ids show an empty list at once, and no request is made.
        if (TextUtils.isEmpty(ids) || ids?.isEmpty() == true) {
            view.refreshComplete(listOf<ProjectListSub>())
            return
        }
        val map = hashMapOf<String , Any>()
        map["token"] = token
        map["group"] = group
        map["field"] = field
        map["sort_type"] = sort_type
        // The posted ids come from the ids argument.
        map["project_ids"] = ids?:""
        // The response is written back to JSON so the inherited parseData can read it, and its
        // result is then cast to a list.
        doPostNoDialog(PROJECT_METHOD, JSONExtension.toJSONString(map))?.flatMap {
            val json = JSONExtension.toJSONString(it)
            parseData(json)
        }?.flatMap {
            Observable.just(it as List<ProjectListSub>)
        }?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.newThread())
                ?.subscribe(object : RxSubscriber<List<ProjectListSub>>(){
                    // Called on the main thread because of observeOn, while the post itself is
                    // subscribed on a new thread.
                    override fun _onNext(t: List<ProjectListSub>) {
                        view.refreshComplete(t)
                    }
                    override fun _onError(msg: String) {
                        view.refreshFail(msg)
                    }
                })
    }
}
