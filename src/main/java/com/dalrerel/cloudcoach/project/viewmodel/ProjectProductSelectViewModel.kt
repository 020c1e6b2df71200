/*
 * Runs three product-related requests for a project screen: loading all products, loading
 * measurement units, and saving the chosen products. Each method puts the token, plus any extra
 * fields, into a map and posts it as JSON. It then converts the reply and forwards either the
 * result or the error message to the view. Each method casts the view to a different interface
 * (LoadAuditView, ProjectProductSelectView, LoadItemView), so the bound view must implement the
 * one for each call it makes. productinfo, project_id and total must be set before
 * editeProductData.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadAuditView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.person.model.ProductList
import com.dalrerel.cloudcoach.project.model.ProductUnitBean
import com.dalrerel.cloudcoach.project.view.ProjectProductSelectView
import io.reactivex.rxjava3.core.Observable

class ProjectProductSelectViewModel(baseView: BaseView) : ViewModel(baseView) {

    /**
     * Sent as is by editeProductData; a null value is sent as the text "null", because toString on
     * a null reference returns that text.
     */
    private var productinfo:String?=""

    fun setProductinfo(productinfo: String?) {
        this.productinfo = productinfo
    }
    var project_id:String?=""
    var total:String?=""

    /**
     * 保存项目产品
     */
    fun editeProductData() {
        val maps: MutableMap<String, Any> = HashMap()
        maps["token"] = token
        // project_id and total are sent through toString, so null becomes "null" and the empty
        // default is sent as an empty string.
        maps["project_id"] = project_id.toString()
        maps["productinfo"] = productinfo.toString()
        maps["total"] = total.toString()
        val franchiseView = view as LoadAuditView
        doPost(EDITE_PRODUCT, JSONExtension.toJSONString(maps))
            ?.flatMap { o -> Observable.just(o.toString()) }
            ?.subscribe(object : RxSubscriber<String?>() {
                override fun _onNext(baseBean: String?) {
                    franchiseView.loadAuditComplete(baseBean)
                }

                override fun _onError(msg: String?) {
                    franchiseView.loadAuditshFail(msg)
                }
            })
    }

    fun loadDetail() {
        val maps: MutableMap<String, Any> = HashMap()
        maps["token"] = token
        val view = view as ProjectProductSelectView
        doPostNoDialog(PRODUCT_METHOD, JSONExtension.toJSONString(maps))
            ?.flatMap { o -> Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(o),ProductList::class.java)) }
            ?.subscribe(object : RxSubscriber<MutableList<ProductList>?>() {
                override fun _onNext(baseBean: MutableList<ProductList>?) {
                    view.onLoadProductDetail(baseBean)
                }

                override fun _onError(msg: String?) {
                    view.onLoadProductDetailFail(msg)
                }
            })
    }

    /**
     *产品计量单位
     */
    fun loadAmountUnit() {
        // Reads baseView rather than view; the generic type is not checked at runtime, so a wrong
        // element type would only fail later.
        val view = baseView as LoadItemView<ProductUnitBean>
        val maps: MutableMap<String, Any> = HashMap()
        maps["token"] = token

        doPostNoDialog(AMOUNT_UNIT, JSONExtension.toJSONString(maps))
            ?.flatMap { o ->
                val result = JSONExtension.toJSONString(o)
                Log.d("**********",result)
                // The unit reply is parsed as one ProductUnitBean object, not as a list.
                Observable.just(JSONExtension.parseObject(result,ProductUnitBean::class.java))
            }
            ?.subscribe(object : RxSubscriber<ProductUnitBean?>() {
                override fun _onNext(baseBean: ProductUnitBean?) {
                    view.loadComplete(baseBean)
                }

                override fun _onError(msg: String?) {
                    view.loadFail(msg)
                }
            })
    }

    companion object {
        const val PRODUCT_METHOD = "pp.user.all_products_new"

        /**
         * 产品计量单位接口
         */
        const val AMOUNT_UNIT = "pp.project.amount_unit"

        const val EDITE_PRODUCT = "pp.project.editProjectProduct"
    }
}
