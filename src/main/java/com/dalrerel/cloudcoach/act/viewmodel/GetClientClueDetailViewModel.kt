/*
 * Fetches the detail of one clue by posting the token and clue id under DETAIL_METHOD, converts
 * the reply into GetClientClueDetailEntity, and passes it to a LoadItemView, or passes the error
 * message to loadFail.
 */
package com.dalrerel.cloudcoach.act.viewmodel

import android.util.Log

import com.dalrerel.cloudcoach.act.model.GetClientClueDetailEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension

class GetClientClueDetailViewModel(baseView: BaseView) : ViewModel(baseView) {
    fun loadDetail(clue_id: String?) {
        val loadDetailView = baseView as LoadItemView<GetClientClueDetailEntity>
        val params = HashMap<String, Any?>()
        params["token"] = token
        // A null id is sent as an empty string, so the key is always present.
        params["clueid"] = clue_id?:""
        doPostNoDialog(DETAIL_METHOD, JSONExtension.toJSONString(params))
                ?.map { t ->
                    val jsonStr = JSONExtension.toJSONString(t)
                    Log.d("**", jsonStr)
                    JSONExtension.parseObject(jsonStr, GetClientClueDetailEntity::class.java)
                }
                ?.subscribe(object : RxSubscriber<GetClientClueDetailEntity>() {
                    override fun _onNext(t: GetClientClueDetailEntity) {
                        loadDetailView.loadComplete(t)
                    }

                    override fun _onError(msg: String) {
                        loadDetailView.loadFail(msg)
                    }
                })
    }
    companion object {
        const val DETAIL_METHOD = "pp.activity.activity_get_clue"
    }
}
