/*
 * Builds the four client filter choices (all, by trade, by principal, by province) and marks the
 * one matching a given key as checked. The first getSort call fills the list field with these
 * entries. Later calls find it filled, so they only clear and re-set the checked flags on the same
 * objects. A caller that keeps an earlier result therefore sees its flags change.
 */
package com.dalrerel.cloudcoach.widget.filterview

import android.content.Context

class ClientFilterViewModel constructor(context: Context) : BaseSortViewModel(context) {
    companion object {
        val NOTHING_FILTER = "" // 未选中排序
        val ALL_FILTER = "all" // 全部
        val TRADE_FILTER = "trade" // 按行业
        val PRINCIPAL_FILTER = "principal" // 按负责人
        val PROVINCE_FILTER = "province" // 按省份
    }

    override fun getSort(key: String?): List<SortDesc> {

        // A null or empty key becomes NOTHING_FILTER, and any key that equals no entry's key
        // leaves every entry unchecked.
        var selectKey = if (key.isNullOrEmpty()) NOTHING_FILTER else key
        if (list.size > 0) {
            for (sort in list) {
                sort.isChecked = false
            }
            // Keys compare ignoring case, and the loop stops at the first hit, so at most one
            // entry ends up checked.
            for (sort in list) {
                if (sort.key.equals(selectKey, true)) {
                    sort.isChecked = true
                    break
                }
            }
            return list
        }

        val sortDescAll = SortDesc()
        sortDescAll.key = ALL_FILTER
        sortDescAll.caption = "全部"
        sortDescAll.isChecked = false
        sortDescAll.dialogType = FilterView.CLIENT_FILTER
        list.add(sortDescAll)


        val sortDescTrade = SortDesc()
        sortDescTrade.key = TRADE_FILTER
        sortDescTrade.caption = "按行业"
        sortDescTrade.isChecked = false
        sortDescTrade.dialogType = FilterView.CLIENT_FILTER
        list.add(sortDescTrade)

        val sortDescPrincipal = SortDesc()
        sortDescPrincipal.key = PRINCIPAL_FILTER
        sortDescPrincipal.caption = "按负责人"
        sortDescPrincipal.isChecked = false
        sortDescPrincipal.dialogType = FilterView.CLIENT_FILTER
        list.add(sortDescPrincipal)

        val sortDescProvince = SortDesc()
        sortDescProvince.key = PROVINCE_FILTER
        sortDescProvince.caption = "按省份"
        sortDescProvince.isChecked = false
        sortDescProvince.dialogType = FilterView.CLIENT_FILTER
        list.add(sortDescProvince)

        for (sort in list) {
            if (sort.key.equals(selectKey, true)) {
                sort.isChecked = true
                break
            }
        }
        return list
    }

    val list: ArrayList<SortDesc> = ArrayList<SortDesc>()
}
