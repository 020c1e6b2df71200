/*
 * Produces the three contact sort choices (alphabetical, by last visit, by entry time) as a fresh
 * list on every call and checks the entry matching the key, keeping no state between calls.
 */
package com.dalrerel.cloudcoach.widget.filterview

import android.content.Context
import android.text.TextUtils

class ContactSortViewModel constructor(context: Context) : BaseSortViewModel(context) {
    companion object {
        val ALPHABETICAL = "spell" // 按字母排序
        val RECENT_VISIT = "sortBylastVisitTime" // 按最近拜访时间
        val ENTRYTIME = "sortBycreatTime" // 按录入时间
    }

    override fun getSort(key: String?): List<SortDesc> {

        // TextUtils.isEmpty covers both null and empty, so the alphabetical entry is the default.
        // A key that matches no entry, compared ignoring case, leaves all three unchecked.
        val selectKey = if (TextUtils.isEmpty(key)) ALPHABETICAL else key
        val list = ArrayList<SortDesc>()
        val sortDescTrade = SortDesc()
        sortDescTrade.key = ALPHABETICAL
        sortDescTrade.caption = "按字母排序"
        sortDescTrade.isChecked = false
        list.add(sortDescTrade)

        val sortDescPrincipal = SortDesc()
        sortDescPrincipal.key = RECENT_VISIT
        sortDescPrincipal.caption = "按最近拜访时间"
        sortDescPrincipal.isChecked = false
        list.add(sortDescPrincipal)

        val sortDescProvince = SortDesc()
        sortDescProvince.key = ENTRYTIME
        sortDescProvince.caption = "按录入时间"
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
