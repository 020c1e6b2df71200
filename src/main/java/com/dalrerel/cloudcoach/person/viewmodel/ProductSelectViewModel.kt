/*
 * Serves a product tree to selection screens. loadFilterData fetches all products with the session
 * token, flattens the nested response into allList and hands the top-level entries to the list
 * view. After that, loadRoot and loadSubData answer from allList alone without another request.
 * Entries link to their parent through parentid, and "0" marks a root. allProductsDate makes the
 * same request but passes the parsed, still nested list to a ProductSelectView and leaves allList
 * untouched.
 */
package com.dalrerel.cloudcoach.person.viewmodel

import com.dalrerel.cloudcoach.comm.interface_.FilterInterface
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.person.model.ProductList
import com.dalrerel.cloudcoach.person.view.ProductSelectView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap

class ProductSelectViewModel(baseView: BaseView) : ViewModel(baseView), FilterInterface {
    companion object{
        var ALL_PRODUCTS_METHOD = "pp.user.all_products"
    }

    /**
     * Flat copy of every product at every depth. Only loadFilterData fills it, so loadRoot and
     * loadSubData return empty lists until that has run.
     */
    private val allList = ArrayList<ProductList>()

    override fun loadRoot() {
        val v = baseView as LoadListView<CommSelectMultistage>
        // The filter runs on a new thread and the result is delivered on the main thread, where
        // the view is updated.
        Observable.just(1)
            .map {
                allList.filter { it.parentid == "0" }
            }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.newThread())
            ?.subscribe(object : RxSubscriber<List<CommSelectMultistage>>() {
                override fun _onNext(t: List<CommSelectMultistage>) {
                    v.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    v.loadFail(msg)
                }
            })
    }

    override fun loadSubData(parentId: String?) {
        val v = baseView as LoadListView<CommSelectMultistage>
        Observable.just(parentId)
            .map {
                // Matches by string equality, so only direct children come back. For example,
                // parentId "7" yields entries whose parentid is "7" but not their own children.
                allList.filter { it.parentid == parentId }
            }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.newThread())
            ?.subscribe(object : RxSubscriber<List<CommSelectMultistage>>() {
                override fun _onNext(t: List<CommSelectMultistage>) {
                    v.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    v.loadFail(msg)
                }
            })
    }

    override fun loadFilterData() {
        val data = HashMap<String, Any>()
        data["token"] = token
        val v = view as LoadListView<CommSelectMultistage>

        this.doPost(ALL_PRODUCTS_METHOD, JSONExtension.toJSONString(data))
            ?.map {
                // Cleared first so that a repeated load replaces the previous products instead of
                // appending duplicates.
                allList.clear()
                // The response is written back to JSON and parsed as ProductList, which turns the
                // untyped result into typed entries before flattening.
                expandList(
                    JSONExtension.parseArray(
                        JSONExtension.toJSONString(it),
                        ProductList::class.java
                    )
                )
                allList.filter { it.parentid == "0" }
            }
            ?.subscribe(object : RxSubscriber<List<CommSelectMultistage>>() {
                override fun _onNext(t: List<CommSelectMultistage>) {
                    v.loadComplete(t)
                }

                override fun _onError(msg: String) {
                    v.loadFail(msg)
                }
            })
    }

    /**
     * Adds a whole level before descending into it. Roots [A, B] with children A→[A1] and B→[B1]
     * end up as A, B, A1, B1. A null list or a null child ends that branch.
     */
    private fun expandList(list: List<ProductList>?) {
        list?.let {
            allList.addAll(it)
        }
        list?.forEach {
            expandList(it.child)
        }
    }

    fun allProductsDate(){
        val data = HashMap<String, Any>()
        data["token"] = token
        val productSelectView = view as ProductSelectView

        this.doPost(ALL_PRODUCTS_METHOD, JSONExtension.toJSONString(data))
            ?.flatMap {
                Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(it), ProductList::class.java))
            }
            ?.subscribe(object : RxSubscriber<List<ProductList>>(){
                override fun _onNext(t: List<ProductList>?) {
                    productSelectView.onLoadComplete(t)
                }

                override fun _onError(msg: String?) {
                    productSelectView.onLoadFail(msg)
                }

            })
    }
}
