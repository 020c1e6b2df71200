/*
 * Builds token-carrying request maps for resource review actions (loading resource and audit
 * details, assigning an expert, approving, rejecting, deleting) and for a message update. It posts
 * each map as a JSON string through the inherited doPost and converts the replies back through
 * JSONExtension. Each method casts the shared view to the interface it reports to, so the screen
 * must implement whichever of CommitScoreView, RefreshItemView, RefreshAuditView, DelView or
 * LoadSucessView its calls need. Expert assignment, approval and rejection each start loadDetail
 * and loadAuditDetail again after success, so detail and audit data are refetched from the server
 * rather than patched locally.
 */
package com.dalrerel.cloudcoach.res.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.res.entity.ResourceAuditDetailEntity
import com.dalrerel.cloudcoach.res.entity.ResourceReviewDetailEntity
import com.dalrerel.cloudcoach.res.view.CommitScoreView
import com.dalrerel.cloudcoach.res.view.RefreshAuditView

import io.reactivex.rxjava3.core.Observable

class ResourceReviewDetailViewModel(baseView: BaseView) : ViewModel(baseView) {
    /**
     * Remote method names passed to doPost; each public method posts to exactly one of these.
     */
    companion object{
        const val DETAIL_METHOD = "pp.appresource.getnewdetail"
        const val DETAIL_CHECK = "pp.appresource.resourcecheckdetail"
        const val SELECT_EXPERT = "pp.appresource.resourcetodistribute"
        const val RESOURCE_REJECT = "pp.appresource.rejectresource"
        const val RESOURCE_DELETE = "pp.appresource.delresource"
        const val RESOURCE_APPROVE = "pp.appresource.resourceapprove"
        const val UPDATA_MESSAGE = "pp.AppMessage.updateMessage"
    }

    /**
     * 选择专家
     */
    fun selectExpert(expertid: String?,resourceid:String?){
        // Null ids become empty strings, so the request always carries all three keys; for
        // example, selectExpert(null, "7") sends id "7" and new_userid "".
        val dataMap:HashMap<String,String> = HashMap()
        dataMap.put("token",token)
        dataMap.put("id",resourceid?:"")
        dataMap.put("new_userid",expertid?:"")
        // The cast runs before the request, so a view that is not a CommitScoreView throws
        // ClassCastException and nothing is posted.
        val view = view as CommitScoreView
        // The reply is re-serialized to JSON text and logged, and flatMap with Observable.just
        // emits exactly that one string. If doPost returns null, nothing is subscribed and neither
        // callback runs.
        val resonse:Observable<String>? = doPost(SELECT_EXPERT, JSONExtension.toJSONString(dataMap))?.flatMap {
            val json = JSONExtension.toJSONString(it)
            Log.d("**********",json.toString())
            Observable.just(json.toString())
        }
        resonse?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                // The two reloads are only started here; onCommitSuccess is called without waiting
                // for their replies.
                loadAuditDetail(resourceid)
                loadDetail(resourceid)
                view.onCommitSuccess()
            }

            override fun _onError(msg: String?) {
                view.onCommitFail(msg)
            }

        })
    }
    /**
     * 加载资源详情
     */
    fun loadDetail(id: String?){
        val dataMap:HashMap<String,String> = HashMap()
        dataMap.put("token",token)
        // Unlike selectExpert, a null id leaves resource_id out of the map entirely instead of
        // sending "".
        id?.let { dataMap.put("resource_id", it) }

        val view= this.view as RefreshItemView<ResourceReviewDetailEntity>
        val response: Observable<ResourceReviewDetailEntity>? = doPost(DETAIL_METHOD, JSONExtension.toJSONString(dataMap))?.flatMap {
            val json = JSONExtension.toJSONString(it)
            Log.d("**********",json.toString())
            // The reply object is turned into JSON text and then parsed into
            // ResourceReviewDetailEntity, which is what the view receives.
            Observable.just(JSONExtension.parseObject(json, ResourceReviewDetailEntity::class.java))
        }
        response?.subscribe(object : RxSubscriber<ResourceReviewDetailEntity>(){
            override fun _onNext(t: ResourceReviewDetailEntity?) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }
        })
    }

    fun loadAuditDetail(id: String?){
        val dataMap:HashMap<String,String> = HashMap()
        dataMap.put("token",token)
        // The audit query keys the resource as "id", whereas loadDetail sends the same value as
        // "resource_id".
        id?.let { dataMap.put("id", it) }

        val view= this.view as RefreshAuditView<ResourceAuditDetailEntity>
        val response: Observable<ResourceAuditDetailEntity>? = doPost(DETAIL_CHECK, JSONExtension.toJSONString(dataMap))?.flatMap {
            val json = JSONExtension.toJSONString(it)
            Log.d("**********",json.toString())
            Observable.just(JSONExtension.parseObject(json, ResourceAuditDetailEntity::class.java))
        }
        response?.subscribe(object : RxSubscriber<ResourceAuditDetailEntity>(){
            override fun _onNext(t: ResourceAuditDetailEntity?) {
                view.refreshAuditComplete(t)
            }

            override fun _onError(msg: String?) {
                view.refreshAuditFail(msg)
            }
        })
    }

    fun resourceDelete(id:String?){
        val dataMap:HashMap<String,String> = HashMap()
        dataMap.put("token",token)
        dataMap.put("resource_id",id?:"")
        // Delete, approve and reject cast baseView rather than view, and all three report through
        // DelView's onDelSuccess and onDelFail.
        val view = baseView as DelView
        val response: Observable<String>? = doPost(RESOURCE_DELETE, JSONExtension.toJSONString(dataMap))?.map {
            JSONExtension.toJSONString(it)
        }
        response?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                // A fixed "delete" tag is passed instead of the reply text that approve and reject
                // forward, so a shared DelView handler can tell deletion apart.
                view.onDelSuccess("delete")
            }

            override fun _onError(msg: String?) {
                view.onDelFail(msg)
            }

        })
    }
    fun resourceAppove(id:String?){
        val dataMap:HashMap<String,String> = HashMap()
        dataMap.put("token",token)
        dataMap.put("id",id?:"")
        val view = baseView as DelView
        val response: Observable<String>? = doPost(RESOURCE_APPROVE, JSONExtension.toJSONString(dataMap))?.map {
            JSONExtension.toJSONString(it)
        }
        response?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                // After success, both detail queries are re-run with the same id so the screen
                // picks up the new review state.
                view.onDelSuccess(t)
                loadDetail(id)
                loadAuditDetail(id)
            }

            override fun _onError(msg: String?) {
                view.onDelFail(msg)
            }

        })
    }
    fun resourceReject(id: String?, content: String?) {
        val dataMap:HashMap<String,String> = HashMap()
        dataMap.put("token",token)
        // A null reason is sent as an empty string, so reject_reason is always present in the
        // request.
        dataMap.put("reject_reason", content?:"")
        dataMap.put("id",id?:"")
        val view = baseView as DelView
        val response: Observable<String>? = doPost(RESOURCE_REJECT, JSONExtension.toJSONString(dataMap))?.map {
            JSONExtension.toJSONString(it)
        }
        response?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                view.onDelSuccess(t)
                loadDetail(id)
                loadAuditDetail(id)
            }

            override fun _onError(msg: String?) {
                view.onDelFail(msg)
            }

        })
    }
    fun editeMessage(id: String?) {
        val dataMap:HashMap<String,String> = HashMap()
        dataMap.put("token",token)
        // Calling toString on a null id yields the text "null", so messageid is always present
        // with a non-empty value.
        dataMap.put("messageid", id.toString())
        val view = view as LoadSucessView
        val response: Observable<String>? = doPost(UPDATA_MESSAGE, JSONExtension.toJSONString(dataMap))?.flatMap {
            // The reply is converted with toString rather than JSONExtension, so the view receives
            // the object's own string form.
            Observable.just(it.toString())
        }
        response?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                view.loadSucessComplete(t)
            }
            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }

        })

    }

}
