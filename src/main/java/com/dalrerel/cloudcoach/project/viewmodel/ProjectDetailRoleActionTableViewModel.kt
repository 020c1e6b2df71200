/*
 * Loads and updates the people attached to a funnel role of a project. Each method posts a
 * token-bearing JSON request, converts the response back to JSON text and either parses it into a
 * model or passes the text on. It then reports to `baseView`, which it casts to a different view
 * interface per method: `RefreshListView` for the list, `LoadItemView` for one person, and
 * `UpdateView` for an update. A successful update is also broadcast on the default `EventBus`
 * before the view is told.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.model.ProjectDetailRoleActionTableEntity
import com.dalrerel.cloudcoach.project.model.ProjectDetailRoleDataEntity
import org.greenrobot.eventbus.EventBus

class ProjectDetailRoleActionTableViewModel(baseView: BaseView): ViewModel(baseView) {

    companion object {
        const val METHOD = "pp.project.funnel_role_project_people"

        const val DETAIL_METHOD = "pp.project.funnel_role_people_find"

        const val UPDATE_METHOD = "pp.project.funnel_update_people"
    }

    /**
     * Null ids are sent as empty strings, and `peopleId` goes to the server under the
     * `funnel_role_id` key.
     */
    fun loadData(projectId: String? ,peopleId: String?) {
        val map = HashMap<String,Any?>()

        map["token"] = super.getToken()
        map["project_id"] = projectId ?: ""
        map["funnel_role_id"] = peopleId ?: ""

        // The unchecked cast is only checked when this line runs, so the view must implement
        // `RefreshListView` or this throws `ClassCastException` before any request is made.
        val view = baseView as RefreshListView<ProjectDetailRoleActionTableEntity.ListEntity>

        doPostNoDialog(METHOD, JSONExtension.toJSONString(map))
            ?.map {
                val json = JSONExtension.toJSONString(it)
                Log.d("**", json)

                // Only the parsed entity's `list` is passed downstream, so the view receives the
                // list itself rather than the wrapper.
                return@map JSONExtension.parseObject(json, ProjectDetailRoleActionTableEntity::class.java).list
            }?.subscribe(object : RxSubscriber<List<ProjectDetailRoleActionTableEntity.ListEntity>?>() {

                override fun _onNext(it: List<ProjectDetailRoleActionTableEntity.ListEntity>?) {
                    view.refreshComplete(it)
                }

                override fun _onError(msg: String?) {
                    view.refreshFail(msg)
                }
            })

    }

    /**
     * Fetches one person by id and hands the parsed `ProjectDetailRoleDataEntity` to
     * `loadComplete`, or the error text to `loadFail`.
     */
    fun loadItemData(peopleId: String?) {
        val map = HashMap<String,Any?>()

        map["token"] = super.getToken()
        map["people_id"] = peopleId ?: ""

        // The view must implement `LoadItemView` for this cast to succeed.
        val view = baseView as LoadItemView<ProjectDetailRoleDataEntity>

        doPostNoDialog(DETAIL_METHOD, JSONExtension.toJSONString(map))
            ?.map {
                val json = JSONExtension.toJSONString(it)
                Log.d("**", json)

                return@map JSONExtension.parseObject(json, ProjectDetailRoleDataEntity::class.java)
            }?.subscribe(object : RxSubscriber<ProjectDetailRoleDataEntity>() {

                override fun _onNext(it: ProjectDetailRoleDataEntity?) {
                    view.loadComplete(it)
                }

                override fun _onError(msg: String?) {
                    Log.d("**", msg)
                    view.loadFail(msg)
                }
            })

    }

    /**
     * `peopleId` is never put into the request body; it only travels in the success event.
     */
    fun update(peopleId: String?, data: HashMap<String,Any?>?) {
        val map = HashMap<String,Any?>()

        map["token"] = this.getToken()

        // Entries of `data` are added after the token, so a `token` key in `data` replaces the
        // session token; when `data` is null only the token is sent.
        data?.apply {
            map.putAll(data)
        }

        val view = baseView as UpdateView

        // This uses `doPost` rather than `doPostNoDialog`, unlike the two load methods.
        doPost(UPDATE_METHOD,JSONExtension.toJSONString(map))
            ?.map {
                val json = JSONExtension.toJSONString(it)
                Log.d("**", json)

                // The raw response JSON is passed on unparsed as the success payload.
                return@map json
            }?.subscribe(object : RxSubscriber<String>() {
                override fun _onNext(t: String?) {
                    // The event is posted before `onUpdateSuccess`, so other subscribers are
                    // notified of the changed person first.
                    EventBus.getDefault().post(Event.OnUpdatePeopleSuccess(peopleId))
                    view.onUpdateSuccess(t)
                }

                override fun _onError(msg: String?) {
                    Log.d("**", msg)
                    view.onUpdateFail(msg)
                }
            })
    }
}
