package com.dalrerel.cloudcoach.res.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.res.entity.ResExpertDetailBean
import com.dalrerel.cloudcoach.res.view.ResExpertDetailView

/**
 * Loads an expert's profile for the expert detail screen.
 */
class ResExpertDetailViewModel(baseView: BaseView) : ViewModel(baseView) {

    fun loadDetail(userId: String?) {
        val view = baseView as ResExpertDetailView
        val map = hashMapOf<String, Any?>()
        map["userid"] = userId ?: ""
        map["token"] = token
        doPost(ResCommitScoreViewModel.USER_DETAIL_METHOD, JSONExtension.toJSONString(map))?.map {
            JSONExtension.parseObject(JSONExtension.toJSONString(it), ResExpertDetailBean::class.java)
        }?.subscribe(object : RxSubscriber<ResExpertDetailBean>() {
            override fun _onNext(t: ResExpertDetailBean) {
                view.onLoadDetailSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onLoadDetailFail(msg ?: "")
            }
        })
    }
}
