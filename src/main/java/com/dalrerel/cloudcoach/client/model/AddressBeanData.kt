/*
 * Jackson-mapped address tree whose top-level entries hold a city list, and each CityBean holds an
 * area list, so one response can feed a cascading picker. Every level supplies its name as picker
 * text and acts as a multistage selection node, with null id, parent and name turned into empty
 * strings. CityBean inherits isParent as true, and only AreaBean reports false.
 */
package com.dalrerel.cloudcoach.client.model

import com.contrarywind.interfaces.IPickerViewData
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
 open class AddressBeanData : IPickerViewData, Serializable, CommSelectMultistage {
    var id: String? = null
    var parent: String? = null
    var name: String? = null
    var city: List<CityBean>? = null

    override fun getPickerViewText(): String? {
        return name
    }

    override fun getParentId(): String {
        return parent ?: ""
    }

    override fun getStageId(): String {
        return id ?: ""
    }

    override fun getStageName(): String {
        return name ?: ""
    }

    override fun isParent(): Boolean {
        // Cities inherit this true value; only the area level overrides it.
        return true
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class CityBean : AddressBeanData(), IPickerViewData, Serializable {

        var area: List<AreaBean>? = null

        override fun getPickerViewText(): String? {
            return name
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class AreaBean : AddressBeanData(), IPickerViewData, Serializable {
        /**
         * Marks areas as the leaves of the selection tree.
         */
        override fun isParent(): Boolean {
            return false
        }

        override fun getPickerViewText(): String? {
            return name
        }
    }

}
