/*
 * Gives a CacheViewModel the request and parsing for the logged-in user's data, and lets the user
 * switch organisation. getMethod and getParams describe the request. parseData turns the response
 * text into a PersonalAllDataItem and saves it through AppManager. handleLoad and handleRefresh
 * then deliver that item to a load view or a refresh view. changeOrg posts directly, stores the
 * returned token and manager flag in Preference, and then chooses which view callback to run.
 */
package com.dalrerel.cloudcoach.person.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.CacheViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.person.model.PersonalAllDataItem
import com.dalrerel.cloudcoach.person.view.PersonCenterView
import com.dalrerel.cloudcoach.utils.Preference

import io.reactivex.rxjava3.core.Observable

class PersonalCenterViewModel(baseView:BaseView):CacheViewModel(baseView) {
    companion object{
        var LOGINER_MESSAGE = "pp.user.loginer_message"
    }

     /**
      * Each item is cast back to PersonalAllDataItem; a wrong type throws inside flatMap, which
      * RxJava delivers as an error, so loadFail runs instead.
      */
     override fun handleLoad(observable: Observable<Any>?) {
         val loadView = view as LoadItemView<PersonalAllDataItem>
         observable?.flatMap {
                 Observable.just(it as PersonalAllDataItem)
          }
             ?.subscribe(object : RxSubscriber<PersonalAllDataItem>(){
                 override fun _onNext(t: PersonalAllDataItem?) {
                     t?.let {
                         loadView.loadComplete(it)
                     }
                 }
                 override fun _onError(msg: String?) {
                    loadView.loadFail(msg)
                 }

             })
        }

    /**
     * Works like handleLoad but reports to a RefreshItemView, so the view must implement that
     * interface or the cast throws.
     */
    override fun handleRefresh(observable: Observable<Any>?) {
        val refreshView = view as RefreshItemView<PersonalAllDataItem>
        observable?.flatMap {
            Observable.just(it as PersonalAllDataItem)
        }
            ?.subscribe(object : RxSubscriber<PersonalAllDataItem>(){
                override fun _onNext(t: PersonalAllDataItem?) {
                    t?.let {
                        refreshView.refreshComplete(it)
                    }
                }
                override fun _onError(msg: String?) {
                    refreshView.refreshFail(msg)
                }

            })
    }

    override fun getMethod(): String {
        return LOGINER_MESSAGE
    }

    override fun getParams(): Map<String, Any> {
        var params = hashMapOf<String,Any>()
        params.put("token",token)
        return params
    }

    /**
     * Every parse saves the user info through AppManager before the item is emitted as a
     * single-item Observable.
     */
    override fun parseData(data: String): Observable<Any> {
        var personalAllDataItem:PersonalAllDataItem = JSONExtension.parseObject(data,PersonalAllDataItem::class.java)
        AppManager.saveUserInfo(context,personalAllDataItem)
        return Observable.just(personalAllDataItem) as Observable<Any>
    }


    /**
     * userid and corpid are added only when non-null, so a null argument is simply absent from the
     * request; no token is sent.
     */
    fun changeOrg(userId:String?,orgId:String?){
        val params = hashMapOf<String,Any>();
        userId?.let {
            params.put("userid", it)
        }

        orgId?.let {
            params.put("corpid", it)
        }
        (view as PersonCenterView).run{
            doPost("pp.user.company_enter", JSONExtension.toJSONString(params))?.subscribe(object :
                RxSubscriber<Any>(){
                override fun _onNext(t: Any?) {
                        val resultInfoMap: Map<String, Any> = JSONExtension.parseMap(JSONExtension.toJSONString(t))

                        // This local token shadows the view model's token. A missing key reads as
                        // the text "null", so for the three integer fields toInt throws
                        // NumberFormatException.
                        val token = resultInfoMap["token"].toString()
                        val is_pass = resultInfoMap["is_pass"].toString().toInt()
                        val guide = resultInfoMap["guide"].toString().toInt()
                        val is_root = resultInfoMap["is_root"].toString().toInt()

                        // The token and role are stored before either callback runs, so both
                        // callbacks find the new values in Preference.
                        Preference.getInstance(this@PersonalCenterViewModel.context).accessToken = token
                        Preference.getInstance(this@PersonalCenterViewModel.context).isManager = is_root == 1
                        // managers who have not finished the guide go to the configuration screen
                        if (Preference.getInstance(this@PersonalCenterViewModel.context).isManager == true) {
                            // For example, is_root 1 with guide 0 calls
                            // onManagerLoginConfiguration, is_root 1 with guide 3 calls
                            // onLoginSuccess, and is_root 0 calls onLoginSuccess whatever guide
                            // is.
                            if (guide == 0) {
                                this@run.onManagerLoginConfiguration()
                            } else {
                                this@run.onLoginSuccess(t)
                            }
                        } else {
                            this@run.onLoginSuccess(t)
                        }
                }

                override fun _onError(msg: String?) {
                    this@run.onLoginFail(msg)
                }

            })
        }
    }
}
