/*
 * Loads a client's follow-up log and hands it to a LoadItemView. loadData posts the token and
 * client id to METHOD, then serializes the reply back to JSON and parses it as
 * ClueOtherInfoEntity. The result goes to loadComplete, and an error goes to loadFail.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import com.dalrerel.cloudcoach.clue.model.ClueOtherInfoEntity
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import io.reactivex.rxjava3.core.Observable

/**
 * 跟进日志
 */
class ClientLogInfoViewModel(baseView:BaseView):ViewModel(baseView) {
    companion object{
        const val METHOD = "pp.client.logs"
    }

    fun loadData(id:String?){
        val view = baseView as LoadItemView<ClueOtherInfoEntity>
        val params = HashMap<String?,Any?>()
        params["token"]=token
        // A null id leaves client_id out of the request instead of sending a null value.
        id?.let { params.put("client_id", it) }
        doPostNoDialog(METHOD,JSONExtension.toJSONString(params),true)?.map {
            // Serializing and re-parsing turns whatever object doPostNoDialog emits into a
            // ClueOtherInfoEntity.
            val temp = JSONExtension.toJSONString(it)
            Log.d("***********",temp)
            JSONExtension.parseObject(temp,ClueOtherInfoEntity::class.java)
        }?.subscribe(object:RxSubscriber<ClueOtherInfoEntity>(){
            override fun _onNext(t: ClueOtherInfoEntity?) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }
        })
    }
}
