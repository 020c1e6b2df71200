/*
 * Runs two server lookups: companies that match a keyword, and banks that match either a code or a
 * name. Each method builds a parameter map with the token and posts it as JSON through
 * doPostNoDialog. It then turns the response back into a string and parses it into a typed list.
 * Results and error messages go to the view, cast to CompanyCheckView or CompanyBankView, so the
 * view must implement the interface that matches the method called.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import com.dalrerel.cloudcoach.client.model.BankCheckItem
import com.dalrerel.cloudcoach.client.model.CompanyCheckItem
import com.dalrerel.cloudcoach.client.view.CompanyBankView
import com.dalrerel.cloudcoach.client.view.CompanyCheckView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable

open class CompanyCheckViewModel(baseView: BaseView) : ViewModel(baseView) {

    companion object{
        /**
         * Mutable companion values that every instance shares.
         */
        var CHECK_METHOD = "pp.clientContact.getCompanyList" //代表公司——市场—新建---查重
        var BANK_METHOD = "pp.client.get_bank_list" //银行
    }


    /**
     * 代表公司-多个，查重
     */
    fun companyCheck(keyname: String){
        // 参数
        val paramMap =  HashMap<String,Any>()
        paramMap["token"] = token
        paramMap["keyname"] = keyname

        // If doPostNoDialog returns null, the ?. chain skips both the request and the callbacks.
        // The untyped response is written back to JSON so it can be parsed as a CompanyCheckItem
        // array.
        doPostNoDialog(CHECK_METHOD,JSONExtension.toJSONString(paramMap))?.flatMap {
            Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(it),CompanyCheckItem::class.java))
        }?.subscribe(object : RxSubscriber<Any>(){
            override fun _onNext(t: Any) {
                val list = t as List<CompanyCheckItem>
                // The cast runs only when a result arrives and throws if the view is not a
                // CompanyCheckView.
                val checkView =  view as CompanyCheckView
                checkView.onCheckListData(list)

                }

            override fun _onError(msg: String) {
                val checkView =  view as CompanyCheckView
                checkView.onCheckFail(msg)
            }

        })
    }

    /**
     * 银行
     */
    fun bankCheck(keyname: String,isBankCode: Boolean){
        // 参数
        val paramMap =  HashMap<String,Any>()
        paramMap["token"] = token

        // Only one key is sent. For example, bankCheck("001", true) sends code="001" and no name.
        if(isBankCode){
            paramMap["code"] = keyname
        }else{
            paramMap["name"] = keyname

        }

        // Follows the same post-and-parse path as companyCheck, but yields BankCheckItem objects.
        doPostNoDialog(BANK_METHOD,JSONExtension.toJSONString(paramMap))?.flatMap {
            Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(it),BankCheckItem::class.java))
        }?.subscribe(object : RxSubscriber<Any>(){
            override fun _onNext(t: Any) {
                val list = t as List<BankCheckItem>
                // The cast throws if the view does not implement CompanyBankView.
                val checkView =  view as CompanyBankView
                checkView.onCheckListData(list)

            }

            override fun _onError(msg: String) {
                val checkView =  view as CompanyBankView
                checkView.onCheckFail(msg)
            }

        })
    }
}
