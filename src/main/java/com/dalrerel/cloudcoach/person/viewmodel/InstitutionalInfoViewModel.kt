/*
 * Loads and saves an institution's profile for an InstitutionalInfoView, using the remote method
 * names held in the companion. refreshInfo fetches the company record and, once it arrives, chains
 * industryInfo and provinceInfo with their default ids. cityInfo is not chained and needs a
 * province id from its caller. Every failure reaches the view's onLoadFail, while each success
 * goes to its own callback.
 */
package com.dalrerel.cloudcoach.person.viewmodel

import com.dalrerel.cloudcoach.comm.model.IndustryItem
import com.dalrerel.cloudcoach.comm.model.InstitutionalInfoItem
import com.dalrerel.cloudcoach.comm.model.ProvinceItem
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.person.model.CityItem
import com.dalrerel.cloudcoach.person.view.InstitutionalInfoView

import io.reactivex.rxjava3.core.Observable

class InstitutionalInfoViewModel(baseView:BaseView):ViewModel(baseView) {
    /**
     * These remote method names are passed as the first argument of doPost; they are vars, so
     * reassigning one changes every later request.
     */
    companion object{
        var COMPANY_METHOD = "pp.user.company_information"
        var INDUSTRY_METHOD =  "pp.user.industry_information"
        var PROVINCE_METHOD = "pp.user.province"
        var CITY_METHOD = "pp.user.city"
        var COMPANY_INFORMATION_SAVE = "pp.user.company_information_save"
    }

    /**
     * Sends only the token. The view is cast to InstitutionalInfoView before any request, so a
     * view of another type throws ClassCastException.
     */
    fun refreshInfo(){
        val params = hashMapOf<String,Any>();
        params.put("token",token)
        (view as InstitutionalInfoView).run {
            // If doPost returns null, the safe call skips subscribing, so neither callback runs
            // and the view is never told.
            var observable = doPost(COMPANY_METHOD,JSONExtension.toJSONString(params))
            observable?.subscribe(object : RxSubscriber<Any>(){
                override fun _onNext(t: Any?) {
                    // The response arrives untyped, so it is serialised back to JSON and parsed
                    // into an InstitutionalInfoItem.
                    val item = JSONExtension.parseObject(JSONExtension.toJSONString(t), InstitutionalInfoItem::class.java)
                    this@run.onLoadComplete(item)
                    // after the company info, load the industry and province lists
                    industryInfo()
                    // Both lists load with id "0" and run independently, so a failure in either
                    // still calls onLoadFail after the company info was shown.
                    provinceInfo()
                }

                override fun _onError(msg: String?) {
                    this@run.onLoadFail(msg)
                }

            })

        }
    }


    fun industryInfo(id:String = "0"){
        val params = hashMapOf<String,Any>()
        params.put("parent_id",id)
        params.put("token",token)
        // The flatMap parses the response into a list, so the subscriber receives typed
        // IndustryItems; a null list is dropped and neither callback runs.
        doPost(INDUSTRY_METHOD,JSONExtension.toJSONString(params))?.flatMap {
            Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(it), IndustryItem::class.java))
        }?.subscribe(object : RxSubscriber<List<IndustryItem>>(){
            override fun _onNext(t: List<IndustryItem>?) {
                t?.let {
                    (view as InstitutionalInfoView).onLoadIndustryInfo(it)
                }
            }

            override fun _onError(msg: String?) {
                (view as InstitutionalInfoView).onLoadFail(msg)
            }
        })
    }



    /**
     * This request sends only the id, with no token; provinceid defaults to "0".
     */
    fun provinceInfo(provinceid:String = "0"){
        val params = hashMapOf<String,Any>();
        params.put("id",provinceid)
        doPost(PROVINCE_METHOD,JSONExtension.toJSONString(params))?.flatMap {
            Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(it),ProvinceItem::class.java))
        }?.subscribe(object :RxSubscriber<List<ProvinceItem>>(){
            override fun _onNext(t: List<ProvinceItem>?) {
                t?.let {
                    (view as InstitutionalInfoView).onLoadProvinceInfo(it)
                }
            }

            override fun _onError(msg: String?) {
                (view as InstitutionalInfoView).onLoadFail(msg)
            }

        })

    }

    /**
     * Both ids are sent as provinceid and cityid, with cityid defaulting to "0"; the list reaches
     * onLoadCityInfo only when it is non-null.
     */
    fun cityInfo(provinceid:String,cityid:String = "0"){
        val params = hashMapOf<String,Any>();
        params.put("provinceid",provinceid)
        params.put("cityid",cityid)
        doPost(CITY_METHOD,JSONExtension.toJSONString(params))?.flatMap {
            Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(it), CityItem::class.java))
        }?.subscribe(object : RxSubscriber<List<CityItem>>(){
            override fun _onNext(t: List<CityItem>?) {
               t?.let {
                   (view as InstitutionalInfoView).onLoadCityInfo(it)
               }
            }

            override fun _onError(msg: String?) {
                (view as InstitutionalInfoView).onLoadFail(msg)
            }

        })
    }


    /**
     * Each argument is sent unchanged under a key of the same name, together with the token, and
     * the raw response is handed to onLoadSave without parsing.
     */
    fun saveData(id:String = "0",shortname:String,contacts:String,trade_id:String
                 ,phone:String,email:String,province:String,city:String,address:String){

        val params = hashMapOf<String,Any>();
        params.put("token",token)
        params.put("id",id)
        params.put("shortname",shortname)
        params.put("contacts",contacts)
        params.put("trade_id",trade_id)
        params.put("phone",phone)
        params.put("email",email)
        params.put("province",province)
        params.put("city",city)
        params.put("address",address)

        doPost(COMPANY_INFORMATION_SAVE,JSONExtension.toJSONString(params))?.subscribe(object : RxSubscriber<Any>(){
            override fun _onNext(t: Any?) {
               (view as InstitutionalInfoView).onLoadSave(t)
            }

            override fun _onError(msg: String?) {
                (view as InstitutionalInfoView).onLoadFail(msg)
            }

        })

    }

}
