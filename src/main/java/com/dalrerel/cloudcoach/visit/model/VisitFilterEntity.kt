/*
 * Holds one filter group read from JSON, and convert() derives the entries in subList from list.
 * When key is exactly "dep", entries are treated as a department tree: each is marked hasSub when
 * any entry names its id as parentid, and subList keeps only entries with parentid "0" or empty.
 * For any other key, subList is a plain copy of list. convert() clears subList first, so it can be
 * rerun, but once isDept is set to true it is never reset.
 */
package com.dalrerel.cloudcoach.visit.model

import android.text.TextUtils

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable
import java.util.ArrayList

/**
 *描述：部门和阶段
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class VisitFilterEntity : Serializable{
    var key: String? = null      // 部门status
    var name: String? = null     // 部门离职中
    var isDept: Boolean?  = false//是不是部门
    var list: List<ListEntity>? = null
    var subList = ArrayList<ListEntity>()
    fun convert() {
        // The match is case-sensitive, and a null key yields false, so "DEP" or a missing key
        // leaves isDept unchanged.
        if (key.equals("dep", ignoreCase = false)) {
            isDept = true
        }
        if (list != null) {
            for (entity in list!!) {
                if (isDept == true) {
                    // Each entry scans the whole list. Example: A(id "1", parentid "0") and B(id
                    // "2", parentid "1") give A.hasSub true and B.hasSub false.
                    entity!!.hasSub = hasSubList(entity.id)
                }
            }
        }
        subList.clear()
        if (isDept == true) {
            if (list != null) {
                // 部门只保留顶级项（parentid 为 "0" 或为空）
                val temp: MutableList<ListEntity> = ArrayList()
                for (entity in list!!) {
                    // A null parentid fails the "0" test but passes TextUtils.isEmpty, so it
                    // counts as top level.
                    if (entity!!.parentid.equals("0", ignoreCase = false) || TextUtils.isEmpty(entity.parentid)) {
                        temp.add(entity)
                    }
                }
                subList.addAll(temp)
            }
        } else {
            if (list != null) {
                subList.addAll(list!!)
            }
        }
    }

    /**
     * A null id matches any entry whose parentid is also null, because Kotlin's nullable equals
     * treats null equal to null.
     */
    private fun hasSubList(id: String?): Boolean {
        if (list != null) {
            for (entity in list!!) {
                if (entity!!.parentid.equals(id, ignoreCase = false)) {
                    return true
                }
            }
        }
        return false
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListEntity : Serializable {
        var id: String? = null          // 部门key
        var name: String? = null        // 部门名称
        var parentid: String? = null    // 部门parentid
        var isChecked : Boolean? = false   //部门是否选中
        var hasSub : Boolean ? = false     //部门是否有子级

    }
}
