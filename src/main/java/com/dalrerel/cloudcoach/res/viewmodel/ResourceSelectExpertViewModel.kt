/*
 * Posts an expert search with four optional filters held in mutable properties, parses the reply
 * as a JSON array of ResourceSelectExpertEntity, and hands the list or the error message to a
 * LoadListView. Callers set the filter properties first and then call loadExpertList, which reads
 * their current values on every call.
 */
package com.dalrerel.cloudcoach.res.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.res.entity.ResourceSelectExpertEntity

import io.reactivex.rxjava3.core.Observable

open class ResourceSelectExpertViewModel(baseView: BaseView) : ViewModel(baseView) {

    companion object{
        const val METHOD = "pp.appresource.selectnewexpert"
    }
    /**
     * Filter state is kept between calls; null means unset and is sent as an empty string.
     */
    var is_show_have_time : String? = null
    var keyword : String? = null
    var start_time : String? = null
    var end_time : String?= null

    /**
     * 加载专家列表
     */
    fun loadExpertList(){
        val dataMap:HashMap<String,String> = HashMap()
        dataMap.put("token",token)
        // Every filter key is always sent; for example, a null keyword with start_time set still
        // posts keyword "".
        dataMap.put("is_show_have_time",is_show_have_time?:"")
        dataMap.put("keyword", keyword?:"")
        dataMap.put("start_time",start_time?:"")
        dataMap.put("end_time",end_time?:"")

        val view= this.view as LoadListView<ResourceSelectExpertEntity>
        // If doPost returns null, no request is subscribed and the view gets neither loadComplete
        // nor loadFail.
        val response: Observable<List<ResourceSelectExpertEntity>>? = doPost(METHOD, JSONExtension.toJSONString(dataMap))?.map {
            JSONExtension.parseArray(JSONExtension.toJSONString(it),ResourceSelectExpertEntity::class.java)
        }
        response?.subscribe(object : RxSubscriber<List<ResourceSelectExpertEntity>>(){
            override fun _onNext(t: List<ResourceSelectExpertEntity>?) {
                view.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                view.loadFail(msg)
            }
        })
    }
}
