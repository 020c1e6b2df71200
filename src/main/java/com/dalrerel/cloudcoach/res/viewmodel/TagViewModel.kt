/*
 * Loads resource tags from a remote endpoint, keeps the most recently fetched list in memory for
 * local keyword filtering, and creates new tags. loadData picks the endpoint by whether expertId
 * is set. It replaces the cached list inside the stream's map step and hands the result to the
 * view, cast to RefreshListView. filter works only on that cached list, so it shows nothing until
 * a load has succeeded. addTag posts a new tag name and reports the parsed entity to the view,
 * cast to TagView, without adding it to the cached list.
 */
package com.dalrerel.cloudcoach.res.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.res.entity.ResTagEntity
import com.dalrerel.cloudcoach.res.view.TagView

class TagViewModel(baseView: BaseView): ViewModel(baseView) {
    /**
     * When non-null, loadData queries by expert with RESOURCE_METHOD and ignores its visitId
     * argument.
     */
    var expertId: String? = null
    private val allList: MutableList<ResTagEntity> = arrayListOf()

    fun loadData(visitId: String?) {
        val params = HashMap<String, Any>()

        if (expertId != null) {
            params["expert_id"] = expertId ?: ""
            params["token"] = token
            val view = baseView as RefreshListView<ResTagEntity>
            doPostNoDialog(RESOURCE_METHOD,JSONExtension.toJSONString(params))
                ?.map {
                    val data = JSONExtension.parseArray(JSONExtension.toJSONString(it), ResTagEntity::class.java)
                    // Clearing before adding makes the cache hold only the latest response, so
                    // filter never sees stale or duplicate tags from earlier loads.
                    allList.clear()
                    allList.addAll(data)
                    return@map data
                }
                ?.subscribe(object : RxSubscriber<List<ResTagEntity>>() {
                    override fun _onNext(t: List<ResTagEntity>) {
                        view.refreshComplete(t)
                    }

                    override fun _onError(message: String) {
                        view.refreshFail(message)
                    }
                })
        } else {
            // A null visitId is still sent, as an empty string, rather than being left out of the
            // request.
            params["visit_id"] = visitId ?: ""
            params["token"] = token
            val view = baseView as RefreshListView<ResTagEntity>
            doPostNoDialog(METHOD,JSONExtension.toJSONString(params))
                ?.map {
                    val data = JSONExtension.parseArray(JSONExtension.toJSONString(it), ResTagEntity::class.java)
                    allList.clear()
                    allList.addAll(data)
                    return@map data
                }
                ?.subscribe(object : RxSubscriber<List<ResTagEntity>>() {
                    override fun _onNext(t: List<ResTagEntity>) {
                        view.refreshComplete(t)
                    }

                    override fun _onError(message: String) {
                        view.refreshFail(message)
                    }
                })
        }
    }

    fun filter(keyword: String?) {
        var list = allList.filter {
            // A null keyword becomes "", which every non-null name contains, so all named tags are
            // shown; tags whose name is null never match any keyword.
            it.name?.contains(keyword ?: "") == true
        }
        val view = baseView as RefreshListView<ResTagEntity>
        view.refreshComplete(list)
    }

    fun addTag(resId: String?, name: String?) {
        val view = baseView as TagView
        val params: HashMap<String, Any> = HashMap()
        params["resource_type_id"] = resId ?: ""
        params["name"] = name ?: ""
        params["token"] = token
        doPost(ADD_TAG_METHOD, JSONExtension.toJSONString(params))
            ?.map {
                val data = JSONExtension.parseObject(JSONExtension.toJSONString(it), ResTagEntity::class.java)
                return@map data
            }
            ?.subscribe(object : RxSubscriber<ResTagEntity>() {
                override fun _onNext(t: ResTagEntity) {
                    view.onAddSuccess(t)
                }

                override fun _onError(message: String) {
                    view.onAddFail(message)
                }
            })
    }

    companion object {
        /**
         * Visit-based listing uses METHOD, while expert-based listing uses RESOURCE_METHOD.
         */
        const val METHOD = "pp.resource.get_all_label"
        const val RESOURCE_METHOD = "pp.appresource.getalllabel"
        const val ADD_TAG_METHOD = "pp.resource.label_add"
    }
}
