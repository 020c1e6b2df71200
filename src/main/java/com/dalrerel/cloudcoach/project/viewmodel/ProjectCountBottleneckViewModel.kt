/*
 * Requests bottleneck-analysis statistics from one remote method, sending either only the token or
 * time-range parameters. The response is turned back into a JSON string, parsed into a bean and
 * converted, then delivered on the main thread to a subscriber that matches the view type.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.model.ProjectCountBottleneckBean
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ProjectCountBottleneckViewModel(baseView: BaseView) :ProjectCountViewModel(baseView){

    companion object{
        const val METHOD="pp.projectStatistics.bottleneck_analysis"
    }

    private var data: ProjectCountBottleneckBean?=null

    override fun changeTime(key: String?, value: String?) {
        val map=getTimeParams(key,value)
        // baseView must implement RefreshItemView, or this cast throws before any request is made.
        val view=baseView as RefreshItemView<ProjectCountBottleneckBean>
        // If doPostNoDialog returns null, the safe calls skip subscribing, so the view gets no
        // callback.
        doPostNoDialog(METHOD, JSONExtension.toJSONString(map))
                ?.map { parseData(JSONExtension.toJSONString(it))}
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.newThread())
                ?.subscribe(ChangeTimeSubscriber(view))
    }

    override fun loadData() {

        val map= HashMap<String,Any?>()
        // Unlike changeTime, this request sends only the token.
        map["token"]=getToken()

        val view=baseView as LoadItemView<ProjectCountBottleneckBean>

        doPostNoDialog(METHOD, JSONExtension.toJSONString(map))
                ?.map { parseData(JSONExtension.toJSONString(it)) }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.newThread())
                ?.subscribe(LoadDataSubscriber(view))
    }

    private fun parseData(json:String): ProjectCountBottleneckBean?{
        Log.d("*********",json)
        val result=JSONExtension.parseObject(json,ProjectCountBottleneckBean::class.java)
        // A null parse result skips both conversion steps, and a null dispose_arr skips converting
        // its elements.
        result?.convert()
        result?.dispose_arr?.forEach {
            it.convert()
        }
        data=result
        return result
    }
}
