/*
 * Fetches recommendation categories, projects and messages from the backend and cancels a
 * recommended message, handing each result or error to the attached view. Every call follows the
 * same steps: build a parameter map holding the user token, serialize it to JSON, send it through
 * doPost under a method name from the companion object, reserialize the response and parse it into
 * model classes, then subscribe with an RxSubscriber that forwards the result or error message.
 * Each method casts the view to a different interface, so the BaseView given to the constructor
 * must implement the one the called method needs, or a ClassCastException is thrown. messageCancle
 * reads relation_id, relation_type and rule_id, so callers set those before calling it.
 */
package com.dalrerel.cloudcoach.recommend.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.recommend.model.RecommendItemModel
import com.dalrerel.cloudcoach.recommend.model.RecommendTitleListModel

class RecommendTitleViewModel(baseView: BaseView) : ViewModel(baseView) {
    //分类列表
    fun loadDetail() {
        val map: MutableMap<String, Any> = HashMap()
        map["token"] = getToken()
        // The cast runs before the request is built, so a view of the wrong type fails here and
        // nothing is sent.
        val view = getView() as LoadListView<RecommendTitleListModel>
        val observable = doPost(RECOMMEND_CATE_METHOD, JSONExtension.toJSONString(map))
        // If doPost returns null, com is null and subscribe is skipped, so the view gets neither
        // loadComplete nor loadFail.
        val com = observable?.map { o ->
            val data = JSONExtension.toJSONString(o)
            JSONExtension.parseArray(data, RecommendTitleListModel::class.java)
        }
        com?.subscribe(object : RxSubscriber<List<RecommendTitleListModel>?>() {
            override fun _onNext(t: List<RecommendTitleListModel>?) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String) {
                view.loadFail(msg)
            }

        })
    }
    //项目列表
    fun loadDetailList(uuid:String?) {
        val map: MutableMap<String, Any> = HashMap()
        map["token"] = getToken()
        // Kotlin's toString on a null String? gives the text "null", so a null uuid is sent as the
        // literal "null".
        map["cate_id"] = uuid.toString()
        val view = getView() as LoadListView<RecommendTitleListModel>
        val observable = doPost(RECOMMEND_TYPE_METHOD, JSONExtension.toJSONString(map))
        val com = observable?.map { o ->
            val data = JSONExtension.toJSONString(o)
            JSONExtension.parseArray(data, RecommendTitleListModel::class.java)
        }
        com?.subscribe(object : RxSubscriber<List<RecommendTitleListModel>?>() {
            override fun _onNext(t: List<RecommendTitleListModel>?) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String) {
                view.loadFail(msg)
            }

        })
    }
    //消息内容
    fun loadDetailMessageList(uuid:String?,projectID:String?, page: String?) {
        val map: MutableMap<String, Any> = HashMap()
        map["token"] = getToken()
        map["cate_uuid"] = uuid.toString()
        map["project_uuid"] = projectID.toString()
        // Page size is fixed at 5; p is the page value passed in, sent as text.
        map["count"] = "5"
        map["p"] = page.toString()
        val view = getView() as LoadItemView<RecommendItemModel>
        val observable = doPost(RECOMMEND_LIST_METHOD, JSONExtension.toJSONString(map))
        val com = observable?.map { o ->
            val data = JSONExtension.toJSONString(o)
            JSONExtension.parseObject(data, RecommendItemModel::class.java)
        }
        com?.subscribe(object : RxSubscriber<RecommendItemModel?>() {
            override fun _onNext(t: RecommendItemModel?) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String) {
                view.loadFail(msg)
            }

        })
    }
    //消息内容
    fun loadReplaceMessageList(uuid:String?,projectID:String?, page: String?) {
        val map: MutableMap<String, Any> = HashMap()
        map["token"] = getToken()
        map["cate_uuid"] = uuid.toString()
        map["project_uuid"] = projectID.toString()
        map["count"] = "5"
        map["p"] = page.toString()
        val view = getView() as RefreshItemView<RecommendItemModel>
        val observable = doPost(RECOMMEND_LIST_METHOD, JSONExtension.toJSONString(map))
        val com = observable?.map { o ->
            val data = JSONExtension.toJSONString(o)
            JSONExtension.parseObject(data, RecommendItemModel::class.java)
        }
        com?.subscribe(object : RxSubscriber<RecommendItemModel?>() {
            override fun _onNext(t: RecommendItemModel?) {
                view.refreshComplete(t)
            }

            override fun _onError(msg: String) {
                view.refreshFail(msg)
            }

        })
    }
    //取消推荐此信息
    fun messageCancle() {
        val map: MutableMap<String, Any> = HashMap()
        map["token"] = getToken()
        map["relation_id"] = relation_id.toString()
        map["relation_type"] = relation_type.toString()
        map["rule_id"] = rule_id.toString()
        // The view comes from getBaseView rather than getView and must implement DelView.
        val view = getBaseView() as DelView
        val observable = doPost(MESSAGE_CANCLE, JSONExtension.toJSONString(map))
        val com = observable?.map { o ->
            val data = JSONExtension.toJSONString(o)
            Log.d("***", data)
            // No model parsing here; the raw JSON text of the response is what onDelSuccess
            // receives.
            data
        }
        com?.subscribe(object : RxSubscriber<String?>() {
            override fun _onNext(t: String?) {
                view.onDelSuccess(t)
            }

            override fun _onError(msg: String) {
                view.onDelFail(msg)
            }

        })
    }
    /**
     * Read only when messageCancle builds its map, so values set after the call has started are
     * not sent; until set they are empty strings.
     */
    var relation_id: String = ""
    var relation_type: String = ""
    var rule_id: String = ""

    companion object{
        /**
         * Method names sent to doPost to pick the backend operation; loadDetailMessageList and
         * loadReplaceMessageList share RECOMMEND_LIST_METHOD.
         */
        const val RECOMMEND_CATE_METHOD="pp.recommend.recommend_cate_list"
        const val RECOMMEND_TYPE_METHOD="PP.Recommend.recommend_project_list"
        const val RECOMMEND_LIST_METHOD="PP.Recommend.recommend_message_list_new"
        const val MESSAGE_CANCLE="pp.recommend.recommend_message_cancel"
    }
}
