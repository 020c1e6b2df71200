/*
 * Creates or edits a product entry and tells a ProductAddView whether the request succeeded. Both
 * methods put the fields and the inherited token into a map, then post it as JSON under a method
 * name from the companion object. They share the same success and failure callbacks, so the view
 * cannot tell a create from an edit by the callback alone.
 */
package com.dalrerel.cloudcoach.person.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.person.view.ProductAddView

import io.reactivex.rxjava3.core.Observable

class ProductAddViewModel(baseView: BaseView) : ViewModel(baseView) {
    /**
     * Request method names, passed as the first argument of doPost.
     */
    companion object {
        var ALL_PRODUCTS_METHOD: String = "pp.user.all_products"
        var ADD_PRODUCTS: String = "pp.user.add_products"
        var EDIT_PRODUCTS: String = "pp.user.save_products"
    }

    //提交新建
    fun addProducts(parentid: String = "0", name:String, is_cate: String,unit_price: String){
        // parentid defaults to "0". No id is sent, which is what separates this request from an
        // edit.
        val map = HashMap<String , String?>()
        map["parentid"] = parentid
        map["name"] = name
        map["is_cate"] = is_cate
        map["unit_price"] = unit_price
        map["token"] = token
        val view = this.view as ProductAddView
        // If doPost returns null, the safe calls skip subscribing and neither callback runs. The
        // re-serialized response string is never read.
        this.doPost(ADD_PRODUCTS, JSONExtension.toJSONString(map))?.flatMap{ Observable.just(com.dalrerel.cloudcoach.im.utils.JSONExtension.toJSONString(it)) }?.subscribe(object :
            RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.onAddComplete()
            }

            override fun _onError(msg: String?) {
                view.onAddFail(msg)
            }

        })
    }

    //提交编辑
    fun editProducts(id : String, name: String, parentid:String,is_cate:String,unit_price:String){
        val view = this.view as ProductAddView

        val map = HashMap<String , String?>()
        map["id"] = id
        map["name"] = name
        map["parentid"] = parentid
        map["token"] = token
        map["is_cate"]= is_cate
        map["unit_price"] = unit_price
        this.doPost(EDIT_PRODUCTS, JSONExtension.toJSONString(map))?.flatMap { Observable.just(com.dalrerel.cloudcoach.im.utils.JSONExtension.toJSONString(it)) }?.subscribe(object :
            RxSubscriber<String>() {
            override fun _onNext(t: String?) {
                view.onAddComplete()
            }

            override fun _onError(msg: String?) {
                view.onAddFail(msg)
            }

        })

    }


}
