/*
 * Requests one member's detail record and hands the result to the screen. loadDetail builds the
 * request parameters and posts them without a dialog. It then turns the response into a
 * MemberDetailBean inside the observable chain and reports success or failure to the
 * MemberDetailView.
 */
package com.dalrerel.cloudcoach.member.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.member.model.MemberDetailBean
import com.dalrerel.cloudcoach.member.view.MemberDetailView

class MemberDetailViewModel(baseView: BaseView) : ViewModel(baseView) {

    companion object {
        const val DETAIL_METHOD = "pp.personal.index"
    }

    fun loadDetail(userId: String?, tcpUserId: String?) {

        // The cast throws if the view given to the constructor does not implement
        // MemberDetailView.
        val view = baseView as MemberDetailView

        val param = HashMap<String, Any?>()
        param["personal_userid"] = userId ?: ""
        param["tcp_userid"] = tcpUserId ?: ""
        param["token"] = token

        val observable = this.doPostNoDialog(DETAIL_METHOD, JSONExtension.toJSONString(param))

        // The response is serialized back to JSON and reparsed into the bean. Each funnel stage
        // name becomes both key and value in checkedStageMap, so duplicate names collapse into one
        // entry and null names are stored under the empty string.
        observable?.map { data ->
            JSONExtension.parseObject(JSONExtension.toJSONString(data), MemberDetailBean::class.java).apply {
                pro_funnel_list?.forEach {
                    checkedStageMap[it.name ?: ""] = it.name ?: ""
                }
                convert()
            }
        }?.subscribe(object : RxSubscriber<MemberDetailBean>() {
            override fun _onNext(t: MemberDetailBean?) {
                view.onLoadDetailSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onLoadDetailFail(msg)
            }
        })
    }
}
