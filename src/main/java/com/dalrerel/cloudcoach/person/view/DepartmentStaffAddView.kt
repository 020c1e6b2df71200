/*
 * Callbacks that deliver province, area and city lists, report completion with a string result,
 * and report failures through a message. Each list argument and the result string may be null, so
 * implementers must handle null.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.model.ProvinceItem
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.person.model.AreaItem
import com.dalrerel.cloudcoach.person.model.CityItem

interface DepartmentStaffAddView : BaseView{
    fun onSelectProvinceList(list: List<ProvinceItem>?)

    fun onSelectAreaList(list: List<AreaItem>?)

    fun onSelecCityList(list: List<CityItem>?)

    fun onComplete(item: String?)

    fun onLoadFail(t: String?)

}
