package com.dalrerel.cloudcoach.widget.filterview

import android.content.Context
import android.text.TextUtils

class ProjectAllViewModel constructor(context: Context) : BaseSortViewModel(context) {
    companion object {
        val ALL_ALL = "all_all"  // 全部项目
        val RESPONSIBLE_ALL = "responsible_all"  // 我负责的项目
        val PARTICIPATION_ALL = "participation_all"  // 我参与的项目
    }

    override fun getSort(key: String?): List<SortDesc> {

        // Null or empty falls back to ALL_ALL, so getSort(null) and getSort("") both check the
        // first entry. An unknown key such as "mine" checks nothing.
        val selectKey = if (TextUtils.isEmpty(key)) ALL_ALL else key
        val list = ArrayList<SortDesc>()
        val sortDescTrade = SortDesc()
        sortDescTrade.key = ALL_ALL
        sortDescTrade.caption = "全部项目"
        sortDescTrade.isChecked = false
        list.add(sortDescTrade)

        val sortDescPrincipal = SortDesc()
        sortDescPrincipal.key = RESPONSIBLE_ALL
        sortDescPrincipal.caption = "我负责的项目"
        sortDescPrincipal.isChecked = false
        list.add(sortDescPrincipal)

        val sortDescProvince = SortDesc()
        sortDescProvince.key = PARTICIPATION_ALL
        sortDescProvince.caption = "我参与的项目"
        sortDescProvince.isChecked = false
        list.add(sortDescProvince)

        for (sort in list) {
            if (sort.key.equals(selectKey, true)) {
                sort.isChecked = true
                break
            }
        }
        return list
    }
}
