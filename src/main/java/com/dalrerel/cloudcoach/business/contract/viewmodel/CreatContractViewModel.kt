/*
 * Sends contract requests to a server and passes the results to the screen that created this view
 * model. Each public method builds a map holding the session token and its own fields, and
 * serializes the map to JSON. It then posts the JSON under one of the method names in the
 * companion object, converts the reply and forwards it to a pair of callbacks on the view. The
 * view given to the constructor must implement the interface each method casts it to. No state is
 * kept between calls, so they can run in any order.
 */
package com.dalrerel.cloudcoach.business.contract.viewmodel

import com.dalrerel.cloudcoach.business.contract.model.ContractEditeEntity
import com.dalrerel.cloudcoach.business.contract.model.ContractPaymentEntity
import com.dalrerel.cloudcoach.business.contract.model.ContractProjectTypeModel
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadAuditView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable

class CreatContractViewModel constructor(baseView: BaseView):ViewModel(baseView){

    /**
     * Server method names sent with each post; their casing differs and they are passed as they
     * stand.
     */
    companion object{
        /*产品*/
        const val PRODUCT_METHOD ="PP.AppContract.get_pro_product"
        /*请求合同付款类型接口method*/
        const val RECEIVABLE_TYPES_METHOD ="PP.AppCommInterface.getreceivableways"
        /*获取合同编号*/
        const val CONTRACT_NUMBER_METHOD ="pp.appcomminterface.getcontractnumber"
        /*提交合同信息*/
        const val ADD_CONTRACT_METHOD ="PP.AppContract.AddContract"
        /*获取合同信息*/
        const val GET_CONTRACT_METHOR ="PP.AppContract.get_con_gather"
        /*更新合同信息*/
        const val UPDATA_CONTRACT_METHOD ="PP.AppContract.update"
    }

    /*初始化产品数据*/
    fun getproductData(projectid:String?){
        val body = HashMap<String,Any>()
        body["token"] = getToken()
        // A null project id is sent as an empty string rather than left out, so the key is always
        // present in the body.
        body["projectid"] = if(projectid==null)"" else projectid

        // Only LoadListView itself is checked; the type argument is erased, so an item type
        // mismatch shows up later, not here. A view lacking this interface throws
        // ClassCastException before any request is sent.
        val mview  = (getView() as LoadListView<ContractProjectTypeModel>)
        val observable = doPostNoDialog(PRODUCT_METHOD,JSONExtension.toJSONString(body))
        // When doPostNoDialog returns null the chain is skipped and neither view callback fires.
        // The reply is turned back into JSON text and parsed as a list of
        // ContractProjectTypeModel.
        observable?.flatMap {
            Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(it),ContractProjectTypeModel::class.java))
        }?.subscribe(object : RxSubscriber<List<ContractProjectTypeModel>>(){
            override fun _onNext(t: List<ContractProjectTypeModel>?) {
                mview.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                mview.loadFail(msg)
            }
        })
    }

    /*初始化回显*/
    fun getContractEditeData(contractid:String?){
        val body = HashMap<String,Any>()
        body["token"] = getToken()
        // A null id becomes the text "null" here, since toString on a null reference returns that
        // string.
        body["contractid"] = contractid.toString()

        val mview  = (getView() as LoadItemView<ContractEditeEntity>)
        val observable = doPostNoDialog(GET_CONTRACT_METHOR,JSONExtension.toJSONString(body))
        observable?.flatMap {
            Observable.just(JSONExtension.parseObject(JSONExtension.toJSONString(it),ContractEditeEntity::class.java))
        }?.subscribe(object : RxSubscriber<ContractEditeEntity>(){
            override fun _onNext(t: ContractEditeEntity?) {
                mview.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                mview.loadFail(msg)
            }
        })
    }

    /*请求合同付款类型*/
    fun getContractType(){
        val body = HashMap<String,Any>()
        body["token"] = getToken()

        // Payment types arrive as one object and are delivered through the refresh callbacks, not
        // the load ones.
        val mview  = (getView() as RefreshItemView<ContractPaymentEntity>)
        val observable = doPostNoDialog(RECEIVABLE_TYPES_METHOD,JSONExtension.toJSONString(body))
        observable?.flatMap {
            Observable.just(JSONExtension.parseObject(JSONExtension.toJSONString(it),ContractPaymentEntity::class.java))
        }?.subscribe(object : RxSubscriber<ContractPaymentEntity>(){
            override fun _onNext(t: ContractPaymentEntity?) {
                mview.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                mview.refreshFail(msg)
            }
        })
    }

    /*请求合同编号信息*/
    fun getContractNumberData(){
        val body = HashMap<String,Any>()
        body["token"] = getToken()

        val mview  = (getView() as LoadAuditView)
        // This method and both submit methods use doPost, while the three loaders above use
        // doPostNoDialog.
        val observable = doPost(CONTRACT_NUMBER_METHOD,JSONExtension.toJSONString(body))
        observable?.flatMap {
            // The reply is forwarded as its toString text and is not parsed into a model.
            Observable.just(it.toString())
        }?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                mview.loadAuditComplete(t)
            }

            override fun _onError(msg: String?) {
                mview.loadAuditshFail(msg)
            }
        })

    }

    /*提交合同信息*/
    fun addContractData(contractdata:ArrayList<HashMap<String,Any>>,
                        gatherdata:HashMap<String,Any>,
                        productdata:ArrayList<HashMap<String,Any>>){
        // The three collections are nested into the body, so they serialize as one JSON object
        // alongside the token.
        val body = HashMap<String,Any>()
        body["token"] = getToken()
        body["contractdata"] = contractdata
        body["gatherdata"] = gatherdata
        body["productdata"] = productdata

        val mview  = (getView() as AddView)
        val observable = doPost(ADD_CONTRACT_METHOD,JSONExtension.toJSONString(body))
        observable?.flatMap {
            Observable.just(it.toString())
        }?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                mview.onAddSuccess(t)
            }

            override fun _onError(msg: String?) {
                mview.onAddFail(msg)
            }
        })
    }

    /*更新合同信息*/
    fun updataContractData(contractdata:ArrayList<HashMap<String,Any>>,
                        gatherdata:HashMap<String,Any>,
                        productdata:ArrayList<HashMap<String,Any>>){
        val body = HashMap<String,Any>()
        body["token"] = getToken()
        body["contractdata"] = contractdata
        body["gatherdata"] = gatherdata
        body["productdata"] = productdata

        // Update reports through the same AddView callbacks as addContractData, so a screen
        // calling both cannot tell the results apart by callback.
        val mview  = (getView() as AddView)
        val observable = doPost(UPDATA_CONTRACT_METHOD,JSONExtension.toJSONString(body))
        observable?.flatMap {
            Observable.just(it.toString())
        }?.subscribe(object : RxSubscriber<String>(){
            override fun _onNext(t: String?) {
                mview.onAddSuccess(t)
            }

            override fun _onError(msg: String?) {
                mview.onAddFail(msg)
            }
        })
    }
}
