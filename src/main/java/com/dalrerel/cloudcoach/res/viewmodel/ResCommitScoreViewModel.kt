/*
 * Drives a scoring and evaluation screen. It loads a user's detail followed by the selectable
 * tags, loads an existing score for a resource, and submits a score with tags and notes for either
 * a visit or a resource. Each load first posts the user-detail request and stores the parsed bean
 * in userDetail as a side effect. It then chains the second request with flatMap, so that request
 * runs only after the first succeeds. Results reach the screen by casting the view to the callback
 * interface each method expects, so the host must implement LoadListView, RefreshItemView or
 * CommitScoreView to match the calls it makes.
 */
package com.dalrerel.cloudcoach.res.viewmodel

import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.res.entity.ResExpertDetailBean
import com.dalrerel.cloudcoach.res.entity.ResTagEntity
import com.dalrerel.cloudcoach.res.entity.ResourceLookScoreEntity
import com.dalrerel.cloudcoach.res.view.CommitScoreView

import io.reactivex.rxjava3.core.Observable

import org.greenrobot.eventbus.EventBus

class ResCommitScoreViewModel(baseView: BaseView) : ViewModel(baseView) {

    /**
     * Remote method names. USER_DETAIL_METHOD serves both flows, the appresource names serve the
     * resource flow, and the remaining resource names serve the visit flow.
     */
    companion object {
        const val GET_LABELLIST = "pp.appresource.getlabellist"
        const val RESOURCE_SCOREADD = "pp.appresource.resourcescoreadd"
        const val LOOK_SCORE = "pp.appresource.resourceevaluation"
        const val SAVE_SCORE_METHOD = "pp.resource.resource_score_add"
        const val LOAD_TYPE_TAG = "pp.resource.get_label_list"
        const val USER_DETAIL_METHOD = "pp.resource.resource_user_detail"
    }


    /**
     * Filled from the user-detail response before the second request starts; stays null until
     * then, or if that request fails.
     */
    var userDetail: ResExpertDetailBean? = null
    var isLookScore: String? = null
    /**
     * Chooses the tag endpoint in loadResTag: true queries labels by expert_id, while false or
     * null queries by visit_id; defaults to false.
     */
    var isResource: Boolean? = false

    fun loadData(visitId: String?, userId: String?) {
        // The host view must implement LoadListView, otherwise this cast throws ClassCastException
        // at once.
        val view = baseView as LoadListView<ResTagEntity>
        val map = hashMapOf<String, Any?>()
        map["userid"] = userId ?: ""
        map["token"] = token
        // If doPostNoDialog returns null, the whole chain is skipped and neither callback fires.
        doPostNoDialog(USER_DETAIL_METHOD, JSONExtension.toJSONString(map))?.map { result ->
            val jsonStr = JSONExtension.toJSONString(result)
            userDetail = JSONExtension.parseObject(jsonStr, ResExpertDetailBean::class.java)
            jsonStr
        }?.flatMap {
            loadResTag(visitId)
        }?.subscribe(object : RxSubscriber<List<ResTagEntity>>() {
            override fun _onNext(t: List<ResTagEntity>) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }

        })
    }


    /**
     * Returns the tag request as an Observable so loadData can chain it; each response is
     * re-serialized and parsed as a ResTagEntity list.
     */
    private fun loadResTag(visitId: String?): Observable<List<ResTagEntity>>? {
        val map = hashMapOf<String, Any?>()
        // The explicit == true is needed because the field is nullable; null falls into the
        // visit_id branch.
        if (isResource == true) {
            map["expert_id"] = visitId ?: ""
            map["token"] = token
            return doPostNoDialog(GET_LABELLIST, JSONExtension.toJSONString(map))?.map {
                val jsonStr = JSONExtension.toJSONString(it)
                JSONExtension.parseArray(jsonStr, ResTagEntity::class.java)
            }

        } else {
            map["visit_id"] = visitId ?: ""
            map["token"] = token
            return doPostNoDialog(LOAD_TYPE_TAG, JSONExtension.toJSONString(map))?.map {
                val jsonStr = JSONExtension.toJSONString(it)
                JSONExtension.parseArray(jsonStr, ResTagEntity::class.java)
            }

        }
    }

    //加载评分和评价数据
    fun loadDetailData(userId: String?, resource_id: String?) {
        // The view must implement RefreshItemView; the resource score is delivered only after the
        // user detail has loaded.
        val refreshView = view as RefreshItemView<ResourceLookScoreEntity>
        val map = hashMapOf<String, Any?>()
        map["userid"] = userId ?: ""
        map["token"] = token
        doPostNoDialog(USER_DETAIL_METHOD, JSONExtension.toJSONString(map))?.map { result ->
            val jsonStr = JSONExtension.toJSONString(result)
            userDetail = JSONExtension.parseObject(jsonStr, ResExpertDetailBean::class.java)
            jsonStr
        }?.flatMap {
            getLookScore(resource_id)
        }?.subscribe(object : RxSubscriber<ResourceLookScoreEntity>() {
            override fun _onNext(t: ResourceLookScoreEntity) {
                refreshView.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                refreshView.refreshFail(msg)
            }

        })
    }


    /**
     * Parses the response into a single ResourceLookScoreEntity and returns the Observable so
     * loadDetailData can chain it.
     */
    fun getLookScore(resource_id: String?): Observable<ResourceLookScoreEntity>? {
        val map = hashMapOf<String, Any?>()
        map["token"] = token
        // The id key is left out entirely when resource_id is null, instead of being sent empty as
        // the other fields are.
        resource_id?.let {
            map["id"] = it
        }
        return doPostNoDialog(LOOK_SCORE, JSONExtension.toJSONString(map))?.map {
            val jsonStr = JSONExtension.toJSONString(it)
            JSONExtension.parseObject(jsonStr, ResourceLookScoreEntity::class.java)
        }
    }

    //提交评价
    fun commitScore(
        visitId: String?,
        score: Float?,
        list: List<ResTagEntity>?,
        assess_note: String?,
        advise_note: String?
    ) {
        // Null notes and a null score are replaced by empty strings and 0, so every key is always
        // present in the payload.
        val map = hashMapOf<String, Any?>()
        map["visit_id"] = visitId ?: ""
        map["token"] = token
        map["assess_note"] = assess_note ?: ""
        map["score"] = score ?: 0
        map["advise_note"] = advise_note ?: ""
        val view = baseView as CommitScoreView
        // Joins the tag ids with commas, e.g. ids 3, 7 and 9 give "3,7,9"; a null or empty list
        // gives an empty label_id.
        val builder = StringBuilder()
        list?.let {
            for (item in list) {
                if (builder.isNotEmpty()) {
                    builder.append(",")
                }
                builder.append(item.id)
            }
        }
        map["label_id"] = builder.toString()

        // The response is only turned into a string; success means the subscriber reached _onNext.
        doPost(SAVE_SCORE_METHOD, JSONExtension.toJSONString(map))?.map {
            JSONExtension.toJSONString(it)
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String) {
                // Broadcasts the updated visit id over EventBus before notifying this view, so
                // other subscribers can refresh that visit.
                val event = Event.OnUpdateVisitSuccess(visitId)
                EventBus.getDefault().post(event)
                view.onCommitSuccess()
            }

            override fun _onError(msg: String?) {
                view.onCommitFail(msg ?: "")
            }

        })
    }

    //提交资源评分、评价
    fun resourceCommitScore(
        resource_id: String?,
        score: Float?,
        list: List<ResTagEntity>?,
        assess_note: String?,
        advise_note: String?
    ) {
        // Builds the same payload as commitScore but keys it by resource_id and posts it to
        // RESOURCE_SCOREADD; no EventBus event is sent on success.
        val map = hashMapOf<String, Any?>()
        map["resource_id"] = resource_id ?: ""
        map["token"] = token
        map["assess_note"] = assess_note ?: ""
        map["score"] = score ?: 0
        map["advise_note"] = advise_note ?: ""
        val view = baseView as CommitScoreView
        val builder = StringBuilder()
        list?.let {
            for (item in list) {
                if (builder.isNotEmpty()) {
                    builder.append(",")
                }
                builder.append(item.id)
            }
        }
        map["label_id"] = builder.toString()
        doPost(RESOURCE_SCOREADD, JSONExtension.toJSONString(map))?.map {
            JSONExtension.toJSONString(it)
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String) {
                view.onCommitSuccess()
            }

            override fun _onError(msg: String?) {
                view.onCommitFail(msg ?: "")
            }

        })
    }
}
