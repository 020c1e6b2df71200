/*
 * Sends invoice, remittance-information and invoice-address requests to the backend and hands each
 * result to the screen that owns this view model. Screens first set the public String fields, then
 * call a write method. The write methods copy those fields into a token-bearing parameter map,
 * post it with doPost, and pass the raw response text to AddView. Read methods take their inputs
 * as parameters, or read proid and isEditeSendMessage, and post with doPostNoDialog. They
 * re-serialize the response and parse it into a typed model for a list or item view. Each method
 * casts getView() to the view interface it needs, so the bound view must implement that interface.
 */
package com.dalrerel.cloudcoach.business.invoice.viewmodel

import com.dalrerel.cloudcoach.business.invoice.model.EditeInvoiceDetailEntity
import com.dalrerel.cloudcoach.business.invoice.model.EditeInvoiceNewDetailEntity
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectInformationModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectNewProductModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectSendModel
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceTypeEntity
import com.dalrerel.cloudcoach.business.invoice.model.ReceivableSelectItemModel
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshItemListView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import io.reactivex.rxjava3.core.Observable

/**
 * Every request method casts the view passed in here at call time rather than at construction. A
 * screen that calls a method whose view interface it does not implement fails with a
 * ClassCastException before any request is sent.
 */
class CreatInvoiceViewModel(baseView: BaseView) : ViewModel(baseView){
    companion object{
        /**
         * Each constant is the method name given as the first argument to doPost or
         * doPostNoDialog. The JSON parameter string is the second argument.
         */
        const val GET_PAYMENT_INVOICE = "PP.AppInvoice.paymentinvoice_update_show" // 获取 编辑或者查看合同 发票信息详情
        const val UPDATE_INVOICE_SHOW = "PP.AppInvoice.update_invoice_show"//项目发票查看接口
        const val UPDATE_INVOICE_MSG= "PP.AppInvoice.update_invoicemsg" // 编辑 汇款信息
        const val UPDATE_INVOICE_MSGSHOT= "pp.AppInvoice.update_invoice_msgshot" // 项目手动汇款信息
        const val ADD_INVOICE_MSG = "PP.AppInvoice.add_invoicemsg"//新增 汇款信息
        const val DELETE_INVOICE_MSG = "PP.AppInvoice.del_invoicemsg"//删除 合同汇款信息
        const val ADD_INVOICE = "PP.AppInvoice.new_add_invoices"//新增 发票
        const val UPDATE_INVOICE = "PP.AppInvoice.new_update_invoice"//编辑 发票
        const val GET_INVOICE_MSG = "PP.AppInvoice.get_invoicemsg"//获取 合同发票
        const val GET_INVOICE_ADDRESS = "PP.AppInvoice.get_invoiceaddr"//获取 开票信息
        const val GET_INVOICE_ADDRSHOT = "PP.AppInvoice.get_invoice_addrshot"//项目获取手动开票信息
        const val GET_INVOICE_TYPE = "PP.AppCommInterface.getinvoicetype"//获取 发票类型
        const val GET_PROPAYMENT_LIST = "PP.AppPaymentInvoice.ProPaymentList"//收款记录下拉列表信息
        const val PRODUCT_METHOD= "PP.AppInvoice.get_con_pro_product"//获取合同商品列表
        const val ADD_APIINVOICE_ADDRESS= "PP.AppInvoice.apiinvoiceaddr"
        const val UPDATE_INVOICEADDRESS= "PP.AppInvoice.update_invoiceaddr"
        const val DELETE_INVOICE_ADDRESS= "PP.AppInvoice.del_invoiceaddr"
    }

    /**
     * The fields from here to proid are form state shared across calls. A screen must assign them
     * before calling addInvoiceMsg, updateInvoiceMsg, addAddressMsg, updateAddressMsg,
     * editeUpdateAddressMsg or the delete methods. Those methods embed them with string templates,
     * so a field left null is sent as the four-letter text null, while the default empty string is
     * sent as an empty value.
     */
    var clientid: String? = ""
    var type: String? = ""
    var title: String? = ""
    var taxpayernum: String? = ""
    var bank: String? = ""
    var banknum: String? = ""
    var itemname: String? = ""
    var specs: String? = ""
    var unit: String? = ""
    var number: String? = ""
    var bankaddr: String? = ""
    var tal: String? = ""
    var msgremark: String? = ""
    var email: String? = ""
    var types: String? = ""
    /**
     * Only editeUpdateAddressMsg reads this field. getInvoiceEditeData and
     * getContractAndProjectInvoiceEditeData take their own invoiceid parameter, which shadows it.
     */
    var invoiceid: String? = ""
    var addrmsg: String? = ""
    var addrtype: String? = ""
    var postalcode: String? = ""
    var contractuser: String? = ""
    var contracttel: String? = ""
    var provinceid: String? = ""
    var cityid: String? = ""
    var areaid: String? = ""
    var addrremark: String? = ""
    /**
     * Record key for the update and delete methods. It is sent as id by updateInvoiceMsg,
     * updateAddressMsg, editeUpdateAddressMsg, deleteAddressMsg and deleteInvoiceMsg, and it is
     * never sent by the add methods.
     */
    var id: String? = ""
    /**
     * Read only by getPaymentListData, which sends an empty string instead of null.
     */
    var proid: String? = ""

    //是否是项目和合同
    var isEditeSendMessage: String? = ""


    /**
     * 获取 编辑或者查看合同 发票信息详情
     */
    fun getInvoiceEditeData(invoiceid:String?){
        // The map is serialized to one JSON string, and that string is the whole request body
        // argument.
        val  params= HashMap<String,Any>()
        params["token"] = getToken()
        // The template turns a null parameter into the text null rather than omitting the key.
        params["invoiceid"] = "$invoiceid"
        // The cast happens before the request, so a view of the wrong type throws here and nothing
        // is posted.
        val RefreshView = getView() as RefreshItemView<EditeInvoiceDetailEntity>
        // If the post call returns null, the safe call skips the whole chain and the view receives
        // neither refreshComplete nor refreshFail.
        var flowable = doPostNoDialog(GET_PAYMENT_INVOICE, JSONExtension.toJSONString(params))
        // The response object is written back to JSON and parsed again so that whatever generic
        // structure doPostNoDialog emits becomes an EditeInvoiceDetailEntity.
        flowable?.flatMap {
            Observable.just(
                JSONExtension.parseObject(
                    JSONExtension.toJSONString(it),
                    EditeInvoiceDetailEntity::class.java
                )
            )
        }?.subscribe(object : RxSubscriber<EditeInvoiceDetailEntity>() {
            override fun _onNext(t: EditeInvoiceDetailEntity?) {
                RefreshView.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                RefreshView.refreshFail(msg)
            }
        })
    }

/**
 * 获取 编辑或者查看合同 发票信息详情
 */
    fun getContractAndProjectInvoiceEditeData(invoiceid:String?){
        // Same request shape as getInvoiceEditeData, but it uses the project show endpoint and
        // parses into EditeInvoiceNewDetailEntity. The bound view must therefore be a
        // RefreshItemView of that newer entity type.
        val  params= HashMap<String,Any>()
        params["token"] = getToken()
        params["invoiceid"] = "$invoiceid"
        val RefreshView = getView() as RefreshItemView<EditeInvoiceNewDetailEntity>
        var flowable = doPostNoDialog(UPDATE_INVOICE_SHOW, JSONExtension.toJSONString(params))
        flowable?.flatMap {
            Observable.just(
                JSONExtension.parseObject(
                    JSONExtension.toJSONString(it),
                    EditeInvoiceNewDetailEntity::class.java
                )
            )
        }?.subscribe(object : RxSubscriber<EditeInvoiceNewDetailEntity>() {
            override fun _onNext(t: EditeInvoiceNewDetailEntity?) {
                RefreshView.refreshComplete(t)
            }

            override fun _onError(msg: String?) {
                RefreshView.refreshFail(msg)
            }
        })
    }

    /**
     * 新增 汇款信息
     */
    fun addInvoiceMsg() {
        // Builds the remittance record entirely from the shared fields. No id is sent, which
        // distinguishes this create call from updateInvoiceMsg.
        val  params= HashMap<String,Any>()
        params["token"] = getToken()
        params["clientid"] = "$clientid"
        params["type"] = "$type"
        params["title"] = "$title"
        params["taxpayernum"] = "$taxpayernum"
        params["bank"] = "$bank"
        params["banknum"] = "$banknum"
        params["itemname"] = "$itemname"
        params["specs"] = "$specs"
        params["unit"] = "$unit"
        params["number"] = "$number"
        params["bankaddr"] = "$bankaddr"
        params["tal"] = "$tal"
        params["msgremark"] = "$msgremark"
        params["email"] = "$email"
        params["types"] = "$types"
        val AddView = getView() as AddView

        // Write requests use doPost, while every fetch in this class uses doPostNoDialog.
        var flowable = doPost(ADD_INVOICE_MSG, JSONExtension.toJSONString(params))
        // The response is not parsed; its toString text is passed unchanged to onAddSuccess.
        flowable?.flatMap {
            Observable.just(
                it.toString()
            )
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                // All nine write methods report through the same onAddSuccess and onAddFail pair.
                // A screen that issues several kinds of writes cannot tell from the callback which
                // one finished.
                AddView.onAddSuccess(t)
            }
            override fun _onError(msg: String?) {
                AddView.onAddFail(msg)
            }
        })
    }

    /**
     * 编辑 汇款信息
     */
    fun updateInvoiceMsg() {
        val  params= HashMap<String,Any>()
        // Sends the same keys as addInvoiceMsg plus id, so id must hold the existing record's key
        // before this call.
        params["id"] = "$id"
        params["token"] = getToken()
        params["clientid"] = "$clientid"
        params["type"] = "$type"
        params["title"] = "$title"
        params["taxpayernum"] = "$taxpayernum"
        params["bank"] = "$bank"
        params["banknum"] = "$banknum"
        params["itemname"] = "$itemname"
        params["specs"] = "$specs"
        params["unit"] = "$unit"
        params["number"] = "$number"
        params["bankaddr"] = "$bankaddr"
        params["tal"] = "$tal"
        params["msgremark"] = "$msgremark"
        params["email"] = "$email"
        params["types"] = "$types"
        val AddView = getView() as AddView
        var flowable = doPost(UPDATE_INVOICE_MSG, JSONExtension.toJSONString(params))
        flowable?.flatMap {
            Observable.just(
                it.toString()
            )
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                AddView.onAddSuccess(t)
            }
            override fun _onError(msg: String?) {
                AddView.onAddFail(msg)
            }
        })
    }

    /**
     * 新增 开票信息地址
     */
    fun addAddressMsg() {
        // Creates an invoice address from the address fields and clientid only. The remittance
        // fields such as title or bank are not read here.
        val  params= HashMap<String,Any>()
        params["token"] = getToken()
        params["clientid"] = "$clientid"
        params["addrmsg"] = "$addrmsg"
        params["addrtype"] = "$addrtype"
        params["postalcode"] = "$postalcode"
        params["contractuser"] = "$contractuser"
        params["contracttel"] = "$contracttel"
        params["provinceid"] = "$provinceid"
        params["cityid"] = "$cityid"
        params["areaid"] = "$areaid"
        params["addrremark"] = "$addrremark"
        val AddView = getView() as AddView
        var flowable = doPost(ADD_APIINVOICE_ADDRESS, JSONExtension.toJSONString(params))
        flowable?.flatMap {
            Observable.just(
                it.toString()
            )
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                AddView.onAddSuccess(t)
            }
            override fun _onError(msg: String?) {
                AddView.onAddFail(msg)
            }
        })
    }

    /**
     * 编辑 开票信息地址
     */
    fun updateAddressMsg() {
        val  params= HashMap<String,Any>()
        params["token"] = getToken()
        params["clientid"] = "$clientid"
        // Same keys as addAddressMsg plus id, which identifies the address to overwrite.
        params["id"] = "$id"
        params["addrmsg"] = "$addrmsg"
        params["addrtype"] = "$addrtype"
        params["postalcode"] = "$postalcode"
        params["contractuser"] = "$contractuser"
        params["contracttel"] = "$contracttel"
        params["provinceid"] = "$provinceid"
        params["cityid"] = "$cityid"
        params["areaid"] = "$areaid"
        params["addrremark"] = "$addrremark"
        val AddView = getView() as AddView
        var flowable = doPost(UPDATE_INVOICEADDRESS, JSONExtension.toJSONString(params))
        flowable?.flatMap {
            Observable.just(
                it.toString()
            )
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                AddView.onAddSuccess(t)
            }
            override fun _onError(msg: String?) {
                AddView.onAddFail(msg)
            }
        })
    }



    /**
     * 编辑 里的开票信息地址
     */
    fun editeUpdateAddressMsg() {
        val  params= HashMap<String,Any>()
        // This variant additionally sends the shared invoiceid field and posts to the manual
        // remittance endpoint. Both invoiceid and id must be set before the call.
        params["invoiceid"] = "$invoiceid"
        params["token"] = getToken()
        params["clientid"] = "$clientid"
        params["id"] = "$id"
        params["addrmsg"] = "$addrmsg"
        params["addrtype"] = "$addrtype"
        params["postalcode"] = "$postalcode"
        params["contractuser"] = "$contractuser"
        params["contracttel"] = "$contracttel"
        params["provinceid"] = "$provinceid"
        params["cityid"] = "$cityid"
        params["areaid"] = "$areaid"
        params["addrremark"] = "$addrremark"
        val AddView = getView() as AddView
        var flowable = doPost(UPDATE_INVOICE_MSGSHOT, JSONExtension.toJSONString(params))
        flowable?.flatMap {
            Observable.just(
                it.toString()
            )
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                AddView.onAddSuccess(t)
            }
            override fun _onError(msg: String?) {
                AddView.onAddFail(msg)
            }
        })
    }



    /**
     * 删除 开票信息地址
     */
    fun deleteAddressMsg() {
        // A delete needs only the token, clientid and id. All other shared fields are ignored.
        val  params= HashMap<String,Any>()
        params["token"] = getToken()
        params["clientid"] = "$clientid"
        params["id"] = "$id"
        val AddView = getView() as AddView
        var flowable = doPost(DELETE_INVOICE_ADDRESS, JSONExtension.toJSONString(params))
        flowable?.flatMap {
            Observable.just(
                it.toString()
            )
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                AddView.onAddSuccess(t)
            }
            override fun _onError(msg: String?) {
                AddView.onAddFail(msg)
            }
        })
    }


    /**
     * 删除合同 汇款信息
     */
    fun deleteInvoiceMsg() {
        // Same three keys as deleteAddressMsg, but posted to the remittance-information delete
        // endpoint.
        val  params= HashMap<String,Any>()
        params["token"] = getToken()
        params["clientid"] = "$clientid"
        params["id"] = "$id"
        val AddView = getView() as AddView
        var flowable = doPost(DELETE_INVOICE_MSG, JSONExtension.toJSONString(params))
        flowable?.flatMap {
            Observable.just(
                it.toString()
            )
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                AddView.onAddSuccess(t)
            }
            override fun _onError(msg: String?) {
                AddView.onAddFail(msg)
            }
        })
    }

    /**
     * 发票 新增接口
     */
    fun addInvoiceData(invoicedata:List<Map<String,Any?>>,
                       productdata:List<Map<String,Any?>>,
                       addInvoiceProdata:List<Map<String,Any?>>) {
        // The three lists are nested as JSON arrays inside the single parameter object rather than
        // sent as separate strings. Each map's null values are passed on to the serializer as they
        // are.
        val  params= HashMap<String,Any>()
        params["token"] = getToken()
        params["invoicedata"] = invoicedata
        // The third argument is sent under the key itemdata, not under its parameter name.
        params["itemdata"] = addInvoiceProdata
        params["productdata"] = productdata
        val AddView = getView() as AddView
        var   flowable = doPost(ADD_INVOICE, JSONExtension.toJSONString(params))
        flowable?.flatMap {
            Observable.just(
                it.toString()
            )
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                AddView.onAddSuccess(t)
            }
            override fun _onError(msg: String?) {
                AddView.onAddFail(msg)
            }
        })

    }

    /**
     * 发票 编辑接口
     */
    fun updateInvoiceData(invoicedata:List<Map<String,Any?>>,
                          productdata:List<Map<String,Any?>>,
                          addInvoiceProdata:List<Map<String,Any?>>) {
        // Same payload keys as addInvoiceData. Only the endpoint differs, so any invoice identity
        // must already be inside invoicedata.
        val  params= HashMap<String,Any>()
        params["token"] = getToken()
        params["itemdata"] = addInvoiceProdata
        params["invoicedata"] = invoicedata
        params["productdata"] = productdata
        val AddView = getView() as AddView
        var flowable = doPost(UPDATE_INVOICE, JSONExtension.toJSONString(params))
        flowable?.flatMap {
            Observable.just(
                it.toString()
            )
        }?.subscribe(object : RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                AddView.onAddSuccess(t)
            }
            override fun _onError(msg: String?) {
                AddView.onAddFail(msg)
            }
        })

    }

    /**
     * 获取合同商品列表
     */
    fun getproductData(id: String?,type:String?) {
        val  params= HashMap<String,Any>()
        params["token"] = getToken()
        // The id parameter falls back to an empty string when null. The type parameter goes
        // through a template, so a null type is sent as null text.
        params["id"] = id?:""
        params["type"] = "$type"
        val listView = getView() as LoadListView<InvoiceSelectNewProductModel>
        var flowable = doPostNoDialog(PRODUCT_METHOD, JSONExtension.toJSONString(params))
        // parseArray expects the response to serialize to a JSON array. Each element becomes one
        // InvoiceSelectNewProductModel, and the list goes to loadComplete.
        flowable?.flatMap {
            Observable.just(
                JSONExtension.parseArray(
                    JSONExtension.toJSONString(it),
                    InvoiceSelectNewProductModel::class.java
                )
            )
        }?.subscribe(object : RxSubscriber<List<InvoiceSelectNewProductModel>>() {
            override fun _onNext(t: List<InvoiceSelectNewProductModel>?) {
                listView.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                listView.loadFail(msg)
            }
        })
    }

    /**
     * 收款信息下拉表
     */
    fun getPaymentListData() {
        val  params= HashMap<String,Any>()
        params["token"] = getToken()
        // A null proid is sent as an empty string, so the request is still posted.
        params["proid"] = proid?:""
        val listView = getView() as LoadListView<ReceivableSelectItemModel>
        var flowable = doPostNoDialog(GET_PROPAYMENT_LIST, JSONExtension.toJSONString(params))
        flowable?.flatMap {
            Observable.just(
                JSONExtension.parseArray(
                    JSONExtension.toJSONString(it),
                    ReceivableSelectItemModel::class.java
                )
            )
        }?.subscribe(object : RxSubscriber<List<ReceivableSelectItemModel>>() {
            override fun _onNext(t: List<ReceivableSelectItemModel>?) {
                listView.loadComplete(t)
            }

            override fun _onError(msg: String?) {
                listView.loadFail(msg)
            }
        })
    }

    /**
     * 获取 合同发票
     */
    fun getInvoiceMsgData(clientid: String?,type:String?) {
        val  params= HashMap<String,Any>()
        params["token"] = getToken()
        // Uses the clientid parameter, not the field. The type parameter is sent under the key
        // types.
        params["clientid"] =clientid?:""
        params["types"] = type?:""
        // This view type receives refreshListComplete, unlike the LoadListView used by the other
        // list fetches.
        val listView = getView() as RefreshItemListView<InvoiceSelectInformationModel>
        var   flowable = doPostNoDialog(GET_INVOICE_MSG, JSONExtension.toJSONString(params))
        flowable?.flatMap {
            Observable.just(
                JSONExtension.parseArray(
                    JSONExtension.toJSONString(it),
                    InvoiceSelectInformationModel::class.java
                )
            )
        }?.subscribe(object : RxSubscriber<List<InvoiceSelectInformationModel>>() {
            override fun _onNext(t: List<InvoiceSelectInformationModel>?) {
                listView.refreshListComplete(t)
            }

            override fun _onError(msg: String?) {
                listView.refreshFail(msg)
            }
        })
    }


    /**
     * 获取 开票信息
     */
    fun getInfomationAddressData(clientid: String?) {

        // Example: when isEditeSendMessage is yes and the caller passes an id, the else branch is
        // not taken. The value is sent under key id to the manual address endpoint. Otherwise the
        // same value is sent under key clientid to the regular address endpoint. Both branches
        // parse into InvoiceSelectSendModel lists for the same view type.
        if("yes"==isEditeSendMessage){


            val  params= HashMap<String,Any>()
            params["token"] = getToken()
            // In this branch the argument is sent under the key id, although the parameter is
            // named clientid.
            params["id"] =clientid?:""
            val listView = getView() as RefreshListView<InvoiceSelectSendModel>
            var   flowable = doPostNoDialog(GET_INVOICE_ADDRSHOT, JSONExtension.toJSONString(params))
            flowable?.flatMap {
                Observable.just(
                    JSONExtension.parseArray(
                        JSONExtension.toJSONString(it),
                        InvoiceSelectSendModel::class.java
                    )
                )
            }?.subscribe(object : RxSubscriber<List<InvoiceSelectSendModel>>() {
                override fun _onNext(t: List<InvoiceSelectSendModel>?) {
                    listView.refreshComplete(t)
                }
                override fun _onError(msg: String?) {
                    listView.refreshFail(msg)
                }
            })
        }else{
            val  params= HashMap<String,Any>()
            params["token"] = getToken()
            // In this branch the argument is sent under the key clientid.
            params["clientid"] =clientid?:""
            val listView = getView() as RefreshListView<InvoiceSelectSendModel>
            var   flowable = doPostNoDialog(GET_INVOICE_ADDRESS, JSONExtension.toJSONString(params))
            flowable?.flatMap {
                Observable.just(
                    JSONExtension.parseArray(
                        JSONExtension.toJSONString(it),
                        InvoiceSelectSendModel::class.java
                    )
                )
            }?.subscribe(object : RxSubscriber<List<InvoiceSelectSendModel>>() {
                override fun _onNext(t: List<InvoiceSelectSendModel>?) {
                    listView.refreshComplete(t)
                }
                override fun _onError(msg: String?) {
                    listView.refreshFail(msg)
                }
            })
        }
    }

    /**
     * 获取 发票类型
     */
    fun getInvoiceType() {
        val  params= HashMap<String,Any>()
        params["token"] = getToken()
        // The view is taken with the element type Any, so loadComplete receives the parsed
        // InvoiceTypeEntity without a typed contract.
        val ItemView = getView() as LoadItemView<Any>
        var flowable = doPostNoDialog(GET_INVOICE_TYPE, JSONExtension.toJSONString(params))
        flowable?.flatMap {
            // Unlike the list fetches, this response is parsed as a single object.
            Observable.just(
                JSONExtension.parseObject(
                    JSONExtension.toJSONString(it),
                    InvoiceTypeEntity::class.java
                )
            )
        }?.subscribe(object : RxSubscriber<InvoiceTypeEntity>() {
            override fun _onNext(t: InvoiceTypeEntity?) {
                ItemView.loadComplete(t)
            }
            override fun _onError(msg: String?) {
                ItemView.loadFail(msg)
            }
        })
    }
}
