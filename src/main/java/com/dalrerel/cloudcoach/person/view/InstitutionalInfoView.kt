/*
 * Callbacks that deliver a loaded InstitutionalInfoItem, a save result, and province, city and
 * industry lists. A single failure callback carries the message for any error.
 */
package com.dalrerel.cloudcoach.person.view

import com.dalrerel.cloudcoach.comm.model.IndustryItem
import com.dalrerel.cloudcoach.comm.model.InstitutionalInfoItem
import com.dalrerel.cloudcoach.comm.model.ProvinceItem
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.person.model.CityItem

interface InstitutionalInfoView : BaseView {

    fun onLoadComplete(item: InstitutionalInfoItem?)

    fun onLoadFail(msg: String?)

    /**
     * The save result is typed Any?, so an implementer must check its type before using it.
     */
    fun onLoadSave(msg: Any?)

    fun onLoadProvinceInfo(itemList: List<ProvinceItem>?)

    fun onLoadCityInfo(itemList: List<CityItem>?)

    fun onLoadIndustryInfo(itemList: List<IndustryItem>?)

}
