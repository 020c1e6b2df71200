/*
 * Sends department-member creation and the province, city and area lookups to the backend through
 * the inherited doPost, each built as a parameter map serialized to JSON. Every method subscribes
 * to the returned observable and routes success to a DepartmentStaffAddView callback and failure
 * to onLoadFail; when doPost yields null the chain is skipped and the view hears nothing. Lookup
 * replies are turned back into JSON text and parsed into typed lists, with cityInfo keyed by a
 * province id and areaInfo by a city id.
 */
package com.dalrerel.cloudcoach.person.viewmodel

import com.dalrerel.cloudcoach.comm.model.ProvinceItem
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.RxSubscriber
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.person.model.AreaItem
import com.dalrerel.cloudcoach.person.model.CityItem
import com.dalrerel.cloudcoach.person.view.DepartmentStaffAddView
import io.reactivex.rxjava3.core.Observable

/**
 * Open so the edit view model can reuse the region lookups; the remote method names are mutable
 * companion vars shared by every instance.
 */
open class DepartmentStaffAddViewModel(baseView: BaseView) : ViewModel(baseView) {

    companion object {
        var MEMBER_ADD_METHOD = "pp.user.dep_add"

        var PROVINCE_METHOD = "pp.user.province"

        var CITY_METHOD = "pp.user.city"

        var AREA_METHOD = "pp.user.area"
    }

    fun addDep(params: HashMap<String, Any>) {
        // Writes the token into the caller's own map, so the map passed in is changed and any
        // existing token entry is replaced.
        params["token"] = getToken()

        // Cast once before the request, so a view that is not a DepartmentStaffAddView throws
        // ClassCastException here rather than in a callback.
        val view = getView() as DepartmentStaffAddView

        val observable = doPost(MEMBER_ADD_METHOD, JSONExtension.toJSONString(params))

        // The reply is only re-serialized to a JSON string, so onComplete receives raw text, not a
        // parsed result.
        observable?.flatMap {
            Observable.just(JSONExtension.toJSONString(it))
        }?.subscribe(object : RxSubscriber<String?>() {
            override fun _onNext(t: String?) {

                view.onComplete(t)

            }

            override fun _onError(msg: String?) {

                view.onLoadFail(msg)

            }
        })

    }

    /**
     * 获取省份
     */
    fun provinceInfo(provinceid: String = "0") {

        val params = HashMap<String, String>()

        // Unlike addDep, the lookups post no token; with the default argument the request carries
        // id "0".
        params["id"] = provinceid

        val observable = doPost(PROVINCE_METHOD, JSONExtension.toJSONString(params))

        observable?.flatMap {

            // Round-trips the decoded reply through a JSON string so it can be parsed as a list of
            // ProvinceItem.
            Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(it), ProvinceItem::class.java))

        }?.subscribe(object : RxSubscriber<List<ProvinceItem>?>() {
            override fun _onNext(t: List<ProvinceItem>?) {

                // Cast when the reply arrives, so the view current at delivery time is the one
                // notified.
                val view = getView() as DepartmentStaffAddView

                view.onSelectProvinceList(t)

            }

            override fun _onError(msg: String?) {

                val view = getView() as DepartmentStaffAddView

                view.onLoadFail(msg)

            }
        })

    }

    /**
     * 获取城市
     */
    fun cityInfo(provinceid: String?, cityid: String? = "0") {

        val params = HashMap<String, String>()

        // A null id leaves its key out; cityInfo("12", null) posts only provinceid "12".
        provinceid?.let {
            params["provinceid"] = it
        }

        cityid?.let {
            params["cityid"] = it
        }

        val observable = doPost(CITY_METHOD, JSONExtension.toJSONString(params))

        observable?.flatMap {

            Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(it), CityItem::class.java))

        }?.subscribe(object : RxSubscriber<List<CityItem>?>() {
            override fun _onNext(t: List<CityItem>?) {

                val view = getView() as DepartmentStaffAddView

                view.onSelecCityList(t)

            }

            override fun _onError(msg: String?) {

                val view = getView() as DepartmentStaffAddView

                view.onLoadFail(msg)

            }
        })

    }

    /**
     * 获取区域
     */
    fun areaInfo(cityid: String?, areaid: String? = "0") {

        val params = HashMap<String, String>()

        // Same rule as cityInfo: areaInfo(null) omits cityid and posts only areaid "0" from the
        // default.
        cityid?.let {
            params["cityid"] = it
        }

        areaid?.let {
            params["areaid"] = it
        }

        val observable = doPost(AREA_METHOD, JSONExtension.toJSONString(params))

        observable?.flatMap {

            Observable.just(JSONExtension.parseArray(JSONExtension.toJSONString(it), AreaItem::class.java))

        }?.subscribe(object : RxSubscriber<List<AreaItem>?>() {
            override fun _onNext(t: List<AreaItem>?) {

                val view = getView() as DepartmentStaffAddView

                view.onSelectAreaList(t)

            }

            override fun _onError(msg: String?) {

                val view = getView() as DepartmentStaffAddView

                view.onLoadFail(msg)

            }
        })

    }

}
