/*
 * Loads the product entries under one parent and deletes an entry by id, reporting each result to
 * a ProductInfoView. Each call posts the id or parentid, with the inherited token, as JSON. It
 * then hands the outcome to the view's load or delete callbacks.
 */
package com.dalrerel.cloudcoach.person.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.person.model.ProductItem
import com.dalrerel.cloudcoach.person.view.ProductInfoView

import io.reactivex.rxjava3.core.Observable

class ProductInfoViewModel(baseView: BaseView) : ViewModel(baseView) {

    /**
     * parentid defaults to "0" when the caller gives none.
     */
    fun productsDate(parentid: String = "0") {
        val map = HashMap<String , String?>()
        map["parentid"] = parentid
        map["token"] = token

        val view = this.view as ProductInfoView
        // The response is turned back into JSON text and parsed as an array of ProductItem, which
        // gives the view a typed list. If doPost returns null, nothing is subscribed and no
        // callback fires.
        this.doPost(PRODUCTS_METHOD, JSONExtension.toJSONString(map))?.flatMap{ Observable.just(
            com.dalrerel.cloudcoach.im.utils.JSONExtension.parseArray(
            com.dalrerel.cloudcoach.im.utils.JSONExtension.toJSONString(
                    it
            ), ProductItem::class.java))
        }
            ?.subscribe(object :RxSubscriber<List<ProductItem>>() {
                override fun _onNext(t: List<ProductItem>?) {
                    view.onLoadComplete(t)
                }

                override fun _onError(msg: String?) {
                    view.onLoadFail(msg)
                }

            })
    }

    //删除
    fun delProducts(id:String) {
        val map = HashMap<String , String?>()
        map["id"] = id
        map["token"] = token
        val view = this.view as ProductInfoView
        // The response passes through unchanged and is ignored; only whether it arrives or errors
        // matters.
        this.doPost(DEL_PRODUCTS, JSONExtension.toJSONString(map))?.flatMap{ Observable.just(it) }?.subscribe(object : RxSubscriber<Any?>(){

            override fun _onNext(t: Any?) {
                view.onDeleteComplete()
            }

            override fun _onError(msg: String?) {
                view.onDeleteFail(msg)
            }

        })
    }

    companion object {
        var PRODUCTS_METHOD: String = "pp.user.products"
        var DEL_PRODUCTS: String = "pp.user.del_products"
    }

}
