/*
 * Fetches a project's close details, its shared-allocation list and its status list from the
 * backend, and hands each result or error message to the attached view. Each method builds a map
 * holding the token and the ids, serializes it to JSON and posts it. It turns the untyped response
 * into a model by writing it back to a JSON string and parsing that into the target class. The
 * view is cast to the interface each callback needs, so the view must implement that interface. If
 * the post call returns null, the safe calls skip subscribing and the view gets no callback at
 * all.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.ShareItemView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log
import com.dalrerel.cloudcoach.project.model.ProductBean
import com.dalrerel.cloudcoach.project.model.ProjectCloseInfoModel
import com.dalrerel.cloudcoach.project.model.ProjectDetailShareEntity
import com.dalrerel.cloudcoach.project.model.ProjectStatusEntity
import com.dalrerel.cloudcoach.project.view.ProjectCloseInfoView
import com.dalrerel.cloudcoach.project.view.ProjectCloseView

import io.reactivex.rxjava3.core.Observable

class ProjectCloseViewModel(baseView: BaseView) : ViewModel(baseView) {

    companion object {
        const val GET_CLOSE_INFO = "pp.projectNew.get_close_info"//获取项目丢单详情
        const val GET_FENTAN_INFO = "pp.project.get_fentan_info"//获取关闭项目详情中的分摊列表
        const val QUERY_PROJECT_CLOSE_DATA = "pp.project.project_status" //请求项目关闭信息 (商机状态集合)
    }

    /**
     * 获取关闭详情
     */
    fun getCloseInfo(id: String?) {
        val map = HashMap<String, Any>()
        map["token"] = getToken()
        // A null id is sent as an empty string, not left out; queryCloseStatus instead leaves out
        // its key.
        map["id"] = id ?: ""
        // The cast runs before the request, so a view without ProjectCloseInfoView fails at once
        // instead of when the response arrives.
        val view: ProjectCloseInfoView = getView() as ProjectCloseInfoView
        doPostNoDialog(
            GET_CLOSE_INFO,
            JSONExtension.toJSONString(map)
        )?.flatMap<ProjectCloseInfoModel> {
            // Writing the response to JSON and parsing it again turns the untyped response object
            // into a typed ProjectCloseInfoModel.
            var data = JSONExtension.parseObject(
                JSONExtension.toJSONString(it),
                ProjectCloseInfoModel::class.java
            )
            // When projectProduct is null, no beans are added. Otherwise each product becomes one
            // ProductBean, appended after whatever productBeanList already held from parsing.
            data.projectProduct?.forEach { product ->
                val bean = ProductBean()
                // Field names differ between the two types: product_id maps to id, amount to price
                // and product_name to products.
                bean.id = product.product_id
                bean.price = product.amount
                bean.parentid = product.parentid
                bean.unit_price = product.unit_price
                bean.unit_price_new = product.unit_price_new
                bean.count = product.count
                bean.discount = product.discount
                bean.products = product.product_name
                data.productBeanList.add(bean);
            }

            // Wrapping the model in just makes the flatMap emit exactly one item per response.
            return@flatMap Observable.just(data)
        }?.subscribe(object : RxSubscriber<ProjectCloseInfoModel>() {
            override fun _onNext(t: ProjectCloseInfoModel?) {
                view.onQueryCloseInfoSuccess(t)
            }

            override fun _onError(msg: String?) {
                view.onQueryCloseInfoFail(msg)
            }
        })
    }

    /**
     * 分摊项目查询
     */
    fun getFentanInfoData(id: String?, close_status: String?) {
        val map = HashMap<String, Any>()
        map["token"] = getToken()
        map["id"] = id ?: ""
        // A null close_status is also sent as an empty string.
        map["close_status"] = close_status ?: ""
        val view: ShareItemView<ProjectDetailShareEntity?> =
            getView() as ShareItemView<ProjectDetailShareEntity?>
        doPost(
            GET_FENTAN_INFO,
            JSONExtension.toJSONString(map)
        )?.flatMap<ProjectDetailShareEntity?> {
            Observable.just(
                JSONExtension.parseObject(
                    JSONExtension.toJSONString(it),
                    ProjectDetailShareEntity::class.java
                )
            )
        }?.subscribe(object : RxSubscriber<ProjectDetailShareEntity?>() {
            override fun _onNext(t: ProjectDetailShareEntity?) {
                view.refreshShareComplete(t)
            }

            override fun _onError(msg: String?) {
                view.refreshFail(msg)
            }
        })
    }

    fun queryCloseStatus(projectId: String?) {
        val map = HashMap<String, Any>()
        map["token"] = getToken()
        // When projectId is null, the project_id key is left out of the payload entirely.
        if (projectId != null) {
            map["project_id"] = projectId
        }
        doPost(
            QUERY_PROJECT_CLOSE_DATA,
            JSONExtension.toJSONString(map)
        )?.map<MutableList<ProjectStatusEntity>> {
            val data = JSONExtension.toJSONString(it)
            Log.d("*****************", data)
            // The response is parsed as a JSON array, giving one ProjectStatusEntity per element.
            return@map JSONExtension.parseArray(
                data, ProjectStatusEntity::class.java
            )
        }?.subscribe(object : RxSubscriber<MutableList<ProjectStatusEntity>>() {
            // This method casts the view when the callback runs, not before the request as the
            // other methods do.
            override fun _onNext(t: MutableList<ProjectStatusEntity>?) {
                (getView() as ProjectCloseView).onQueryCloseStatusSuccess(t)
            }

            override fun _onError(msg: String?) {
                (getView() as ProjectCloseView).onQueryCloseStatusFail(msg)
            }
        })
    }

}
