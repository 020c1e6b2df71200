/*
 * Holds the JSON result of a business-card scan and flattens its list fields into single display
 * strings. Jackson fills the list fields, and unknown keys are ignored at every nesting level. The
 * real* fields and phoneArry are set only by convert(), so it must run after deserialization and
 * again after any list changes. Some lists feed more than one output: organization gives
 * department and company, address gives address and postal code, and telephone gives phone and
 * fax.
 */
package com.dalrerel.cloudcoach.contact.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class ScanContactModel : Serializable {
    var name: List<NameEntity>? = null    //全称
    var realName: String? = null    //全称

    var organization: List<OrganizationEntity>? = null    //部门
    var realDepartment: String? = null    //部门

    var address: List<AddressEntity>? = null    //地址
    var realAddress: String? = null    //地址

    var email: List<CommEntity>? = null    //邮箱
    var realEmail: String? = null    //邮箱

    var telephone: List<TelephoneEntity>? = null     //电话 手机  座机 fax
    /**
     * Reassigned on each convert() call. It holds one entry per telephone item whose type list is
     * non-empty.
     */
    var phoneArry: ArrayList<String>? = null     //电话
    var realPhone: String? = null     //电话

    var formatted_name: List<CommEntity>? = null    //名字
    var label: List<LabelEntity>? = null    //详细地址
    var title: List<CommEntity>? = null    //职位
    var realPosition: String? = null    //职位
    var rotation_angle: String? = null
    var comment: List<CommEntity>? = null    //备注
    var sns: List<CommEntity>? = null    //sns
    var im: List<CommEntity>? = null    //im
    var imgPath: String? = null
    var realFax: String? = null    //fax
    var realPostCode: String? = null    //邮编
    var realSns: String? = null    //sns
    var realCompany: String? = null    //公司
    var realIm: String? = null  //im

    /**
     * Each block resets tempStr and joins the non-empty values with "," and no space. An output
     * with no usable entries becomes "", never null. Example: formatted_name items "Ann", null and
     * "Bo" give realName "Ann,Bo".
     */
    fun convert() {
        var tempStr = ""
        if (formatted_name != null && formatted_name!!.isNotEmpty()) {
            formatted_name!!.forEach {
                if (!it.item.isNullOrEmpty()) {
                    if (tempStr.isNotEmpty()) {
                        tempStr += ","
                    }
                    tempStr += it.item
                }
            }
        }
        // realName is built from formatted_name, not from the family and given parts in name.
        realName = tempStr


        //电话号码
        tempStr = ""
        // A fresh list on every call keeps repeated calls from stacking up numbers. With no
        // telephone list, the result is an empty list, not null.
        phoneArry = ArrayList()
        if (telephone != null && telephone!!.isNotEmpty()) {
            telephone!!.forEach {
                // An item without a type list is skipped even when it has a number, so that number
                // reaches neither realPhone nor realFax.
                if (it.item == null || it.item!!.type == null) {
                    return@forEach
                }
                // The type values are never read. Only the first type entry is used, so each
                // number appears once, and an empty type list adds nothing.
                it.item!!.type!!.take(1).forEach { _ ->
                    if (tempStr.isNotEmpty()) {
                        tempStr += ","
                    }
                    // A null number becomes an empty entry here, and in the string
                    // concatenation below as well, so phoneArry and realPhone match.
                    phoneArry?.add(if (it.item?.number != null) it.item!!.number!! else "")

                    tempStr += it.item?.number ?: ""
                }
            }
        }
        // Example: entries ("1", type cell) and ("2", type fax) give realPhone "1,2" and phoneArry
        // ["1","2"]. The fax block below then picks up "2" again.
        realPhone = tempStr


        tempStr = ""
        if (email != null && email!!.isNotEmpty()) {
            email!!.forEach {
                if (!it.item.isNullOrEmpty()) {
                    if (tempStr.isNotEmpty()) {
                        tempStr += ","
                    }
                    tempStr += it.item
                }
            }
        }
        realEmail = tempStr

        //部门

        tempStr = ""
        if (organization != null && organization!!.isNotEmpty()) {
            organization!!.forEach {
                // The safe call treats a null item as having no unit, so that entry is skipped.
                if (!it.item?.unit.isNullOrEmpty()) {
                    if (tempStr.isNotEmpty()) {
                        tempStr += ","
                    }
                    tempStr += it.item?.unit
                }
            }
        }
        realDepartment = tempStr


        //职位
        tempStr = ""
        if (title != null && title!!.isNotEmpty()) {
            title!!.forEach {
                if (!it.item.isNullOrEmpty()) {
                    if (tempStr.isNotEmpty()) {
                        tempStr += ","
                    }
                    tempStr += it.item
                }
            }
        }
        realPosition = tempStr

        //地址
        tempStr = ""
        if (address != null && address!!.isNotEmpty()) {
            address!!.forEach {
                // The comma is added only when locality or street is present, so an entry with
                // neither adds nothing. Locality and street are joined with no
                // separator: "A" and "B" give "AB".
                if (tempStr.isNotEmpty() && (!it.item?.locality.isNullOrEmpty() || !it.item?.street.isNullOrEmpty())) {
                    tempStr += ","
                }
                if (!it.item?.locality.isNullOrEmpty()) {
                    tempStr += it.item?.locality
                }
                if (!it.item?.street.isNullOrEmpty()) {
                    tempStr += it.item?.street
                }
            }
        }
        // Example: entries (locality "X", street "Y") and (locality "Z", no street) give "XY,Z".
        realAddress = tempStr

        //邮编
        tempStr = ""
        // Postal codes are joined on their own. An address without one adds no slot, so the nth
        // code need not belong to the nth address.
        if (address != null && address!!.isNotEmpty()) {
            address!!.forEach {
                if (!it.item?.postal_code.isNullOrEmpty()) {
                    if (tempStr.isNotEmpty()) {
                        tempStr += ","
                    }
                    tempStr += it.item?.postal_code
                }
            }
        }
        realPostCode = tempStr


        //fax
        tempStr = ""
        if (telephone != null && telephone!!.isNotEmpty()) {
            telephone!!.forEach {
                if (it.item == null || it.item!!.type == null) {
                    return@forEach
                }

                // Same loop as the phone block, but only numbers typed as fax are taken.
                it.item!!.type!!.filter { t -> t == "fax" }.take(1).forEach { _ ->
                    if (tempStr.isNotEmpty()) {
                        tempStr += ","
                    }
                    tempStr += it.item?.number ?: ""
                }
            }
        }
        // A fax number also appears in realPhone, because the phone block takes every typed entry.
        realFax = tempStr


        //sns
        tempStr = ""
        if (sns != null && sns!!.isNotEmpty()) {
            sns!!.forEach {
                // Unlike the lists above, empty items are not skipped. Null items are skipped.
                if (it.item == null) {
                    return@forEach
                }
                if (tempStr.isNotEmpty()) {
                    tempStr += ","
                }
                // An empty first item leaves tempStr empty, so the next item gets no comma. ["",
                // "x"] gives "x", while ["x", ""] gives "x,".
                tempStr += it.item
            }
        }
        realSns = tempStr


        //im
        tempStr = ""
        if (im != null && im!!.isNotEmpty()) {
            im!!.forEach {
                // Same as sns: empty items are appended, and null items are skipped.
                if (it.item == null) {
                    return@forEach
                }
                if (tempStr.isNotEmpty()) {
                    tempStr += ","
                }
                tempStr += it.item
            }
        }
        realIm = tempStr
        //company  name
        tempStr = ""
        // This reads the same organization list as the department block. An entry with only a unit
        // adds to realDepartment and not here, and one with only a name adds here and not there.
        if (organization != null && organization!!.isNotEmpty()) {
            organization!!.forEach {
                if (!it.item?.name.isNullOrEmpty()) {
                    if (tempStr.isNotEmpty()) {
                        tempStr += ","
                    }
                    tempStr += it.item?.name
                }
            }
        }
        realCompany = tempStr

    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    class AddressEntity : Serializable {
        var item: ItemEntity? = null    //地址
        var position: String? = null


        @JsonIgnoreProperties(ignoreUnknown = true)
        class ItemEntity : Serializable {
            var postal_code: String? = null    //邮编
            var type: List<String>? = null    //类型
            var locality: String? = null    //地址
            var street: String? = null    //街道
            var country: String? = null    //国家
        }

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class CommEntity : Serializable {
        var item: String? = null
        var position: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class LabelEntity : Serializable {
        var item: ItemEntity? = null
        var position: String? = null

        @JsonIgnoreProperties(ignoreUnknown = true)
        class ItemEntity : Serializable {
            var address: String? = null
            var type: List<String>? = null
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class NameEntity : Serializable {
        var item: ItemEntity? = null
        var position: String? = null

        @JsonIgnoreProperties(ignoreUnknown = true)
        class ItemEntity : Serializable {
            var family_name: String? = null    //姓
            var given_name: String? = null    //名字
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class OrganizationEntity : Serializable {
        var item: ItemEntity? = null
        var position: String? = null
        @JsonIgnoreProperties(ignoreUnknown = true)
        class ItemEntity : Serializable {
            var unit: String? = null    //unit 部门
            var name: String? = null    //company 公司
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class TelephoneEntity : Serializable {
        var item: ItemEntity? = null
        var position: String? = null

        @JsonIgnoreProperties(ignoreUnknown = true)
        class ItemEntity : Serializable {
            var number: String? = null    //电话号码
            var type: List<String>? = null    //电话类型
        }
    }
}
