/*
 * Fetches extra info for one clue and passes it to the view: loadData posts the token and an
 * optional clue id, converts the response into a ClueOtherInfoEntity and reports success or
 * failure to the LoadItemView that the base view must be.
 */
package com.dalrerel.cloudcoach.clue.viewmodel

import com.dalrerel.cloudcoach.clue.model.ClueOtherInfoEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import io.reactivex.rxjava3.core.Observable
import java.util.HashMap

class ClueOtherInfoViewModel(baseView: BaseView) : ViewModel(baseView) {
    fun loadData(id: String?) {
        // baseView must be a LoadItemView, or this cast throws ClassCastException.
        val otherInfoView: LoadItemView<ClueOtherInfoEntity> = baseView as LoadItemView<ClueOtherInfoEntity>
        val observable: Observable<Any>?
        val reqParams: MutableMap<String, Any?> = HashMap()
        reqParams["token"] = token
        // A null id leaves clue_id out of the request instead of sending null.
        if (id != null) {
            reqParams["clue_id"] = id
        }
        observable = doPostNoDialog(METHOD, JSONExtension.toJSONString(reqParams), true)
        // When no observable comes back, the view gets no callback at all.
        if (observable != null) {
            observable.map { o ->
                val reqJson: String = JSONExtension.toJSONString(o)
                Log.d("***********", reqJson)
                JSONExtension.parseObject(reqJson, ClueOtherInfoEntity::class.java)
            }.subscribe(object : RxSubscriber<ClueOtherInfoEntity>() {
                override fun _onNext(t: ClueOtherInfoEntity) {
                    otherInfoView.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    otherInfoView.loadFail(msg)
                }
            })
        }
    }

    companion object {
        const val METHOD = "pp.clue.relation_info"
    }
}
