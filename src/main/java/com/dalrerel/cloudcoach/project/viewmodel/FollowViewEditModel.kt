/*
 * Loads one follow-up record for editing, adding this call to what FollowViewModel provides, and
 * passes either a FollowEditLoadItem or an error message to a FollowUpEditView.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.project.model.FollowEditLoadItem
import com.dalrerel.cloudcoach.project.view.FollowUpEditView
import io.reactivex.rxjava3.core.Observable

class FollowViewEditModel(baseView: BaseView): FollowViewModel(baseView) {
    fun loadFollow(followId:String? = null){
        val view = this.view as FollowUpEditView
        val map = hashMapOf<String,Any?>()
        map.put("token",getToken())
        followId?.let {
            map.put("id",it)
        }
        val observable = this.doPost(LOAD_METHOD,JSONExtension.toJSONString(map))
              // The response is turned back into JSON text and parsed into FollowEditLoadItem, and
              // convert() is called on it before the view sees it. A null followId sends only the
              // token.
              observable?.flatMap { Observable.just(JSONExtension.parseObject(JSONExtension.toJSONString(it),FollowEditLoadItem::class.java).apply { convert() }) }?.subscribe(object : RxSubscriber<FollowEditLoadItem>(){
                  override fun _onNext(item: FollowEditLoadItem) {
                      view.onFollowLoadSuccess(item)
                  }
                  override fun _onError(msg: String) {
                      view.onFollowLoadFail(msg)
                  }
        })
    }
    companion object {
        var LOAD_METHOD = "pp.followup.fo_edit_page"
    }
}
