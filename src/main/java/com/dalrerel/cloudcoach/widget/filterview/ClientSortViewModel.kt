/*
 * Supplies the two client sort choices, ascending and descending, and flags the one whose key
 * matches the request. Like the client filter model, it builds them once into the list field and
 * only resets flags on later calls.
 */
package com.dalrerel.cloudcoach.widget.filterview

import android.content.Context

class ClientSortViewModel constructor(context: Context) : BaseSortViewModel(context) {
    companion object {
        val NOTHING_SORT = "0" // 未选中排序
        val CREATE_TIME_ASC = "1" // 按创建时间升序
        val CREATE_TIME_DES = "0" // 按创建时间降序
    }

    override fun getSort(key: String?): List<SortDesc> {

        // NOTHING_SORT and CREATE_TIME_DES are both "0", so a null or empty key, mapped here to
        // "0", checks the descending entry: getSort(null) returns [ascending unchecked, descending
        // checked].
        var selectKey = if (key.isNullOrEmpty()) NOTHING_SORT else key
        if (list.size > 0) {
            for (sort in list) {
                sort.isChecked = false
            }
            for (sort in list) {
                if (sort.key.equals(selectKey, true)) {
                    sort.isChecked = true
                    break
                }
            }
            return list
        }

        val sortDescCTimeAsc = SortDesc()
        sortDescCTimeAsc.key = CREATE_TIME_ASC
        sortDescCTimeAsc.caption = "更新时间升序"
        sortDescCTimeAsc.isChecked = false
        sortDescCTimeAsc.dialogType = FilterView.CLIENT_SORT
        list.add(sortDescCTimeAsc)


        val sortDescCTimeDesc = SortDesc()
        sortDescCTimeDesc.key = CREATE_TIME_DES
        sortDescCTimeDesc.caption = "更新时间降序"
        sortDescCTimeDesc.isChecked = false
        sortDescCTimeDesc.dialogType = FilterView.CLIENT_SORT
        list.add(sortDescCTimeDesc)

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
