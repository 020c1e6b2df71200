/*
 * Supplies six project sort choices (update time, creation time, expected deal time, trade, name,
 * amount), each with an icon and FilterView.PROJECT_SORT as its dialog type. The list field caches
 * them: the first getSort call fills it. Later calls clear all checked flags and re-mark the one
 * matching the key on those same objects, returning the same list instance.
 */
package com.dalrerel.cloudcoach.widget.filterview

import android.content.Context
import com.dalrerel.cloudcoach.R

class ProjectSortViewModel constructor(context: Context) : BaseSortViewModel(context) {
    companion object {
        val NOTHING_SORT = "nothing_sort" // 未选中排序
        val UPDATE_TIME_SORT = "edit_date" // 按更新时间
        val CREATE_TIME_SORT = "create_date" // 按创建时间
        val COMPLETION_TIME_SORT = "deal_date" // 按预计成交时间
        val TRADE_TIME_SORT = "trade_name" // 按行业
        val NAME_SORT = "name"  // 按名称排序
        val MONEY_SORT = "amount" // 按金额
    }

    override fun getSort(sortKey: String?): List<SortDesc> {

        // With no key the selection becomes NOTHING_SORT, "nothing_sort", which equals none of the
        // six keys, so getSort(null) returns every entry unchecked.
        var selectKey = if (sortKey.isNullOrEmpty()) NOTHING_SORT else sortKey
        // This non-empty check keeps the six entries from being appended again on repeat calls.
        // The clearing pass comes first because a previous call may have checked a different
        // entry.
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
        sortDescCTimeAsc.key = UPDATE_TIME_SORT
        sortDescCTimeAsc.caption = "按更新时间"
        sortDescCTimeAsc.isChecked = false
        sortDescCTimeAsc.iconResource = R.mipmap.ch_project_sort_updatetime
        sortDescCTimeAsc.dialogType = FilterView.PROJECT_SORT
        list.add(sortDescCTimeAsc)


        val sortDescCTimeDesc = SortDesc()
        sortDescCTimeDesc.key = CREATE_TIME_SORT
        sortDescCTimeDesc.caption = "按创建时间"
        sortDescCTimeDesc.isChecked = false
        sortDescCTimeDesc.iconResource = R.mipmap.ch_project_sort_createtime
        sortDescCTimeDesc.dialogType = FilterView.PROJECT_SORT
        list.add(sortDescCTimeDesc)

        val sortDescCompletionTime = SortDesc()
        sortDescCompletionTime.key = COMPLETION_TIME_SORT
        sortDescCompletionTime.caption = "按预计成交时间"
        sortDescCompletionTime.isChecked = false
        sortDescCompletionTime.iconResource = R.mipmap.ch_project_sort_completiontime
        sortDescCompletionTime.dialogType = FilterView.PROJECT_SORT
        list.add(sortDescCompletionTime)

        val sortDescTrade = SortDesc()
        sortDescTrade.key = TRADE_TIME_SORT
        sortDescTrade.caption = "按行业"
        sortDescTrade.isChecked = false
        sortDescTrade.iconResource = R.mipmap.ch_project_sort_trade
        sortDescTrade.dialogType = FilterView.PROJECT_SORT
        list.add(sortDescTrade)

        val sortDescName = SortDesc()
        sortDescName.key = NAME_SORT
        sortDescName.caption = "按名称排序"
        sortDescName.isChecked = false
        sortDescName.iconResource = R.mipmap.ch_project_sort_name
        sortDescName.dialogType = FilterView.PROJECT_SORT
        list.add(sortDescName)

        val sortDescMoney = SortDesc()
        sortDescMoney.key = MONEY_SORT
        sortDescMoney.caption = "按金额排序"
        sortDescMoney.isChecked = false
        sortDescMoney.iconResource = R.mipmap.ch_project_sort_completiontime
        sortDescMoney.dialogType = FilterView.PROJECT_SORT
        list.add(sortDescMoney)

        // Matching ignores case, so "EDIT_DATE" checks the update-time entry, and the loop ends at
        // the first match.
        for (sort in list) {
            if (sort.key.equals(selectKey, true)) {
                sort.isChecked = true
                break
            }
        }
        return list
    }

    /**
     * Entries stay in the order they were added above, and the same instance is handed to every
     * caller of getSort.
     */
    val list: ArrayList<SortDesc> = ArrayList<SortDesc>()
}
