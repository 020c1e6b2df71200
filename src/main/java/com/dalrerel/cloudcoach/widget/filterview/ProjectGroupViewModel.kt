/*
 * Offers six grouping choices for projects: stage, trade, second-level trade, department, person,
 * and my relation to the project. Each is tagged with an icon and with FilterView.PROJECT_GROUP as
 * its dialog type. A new list is made on every call, so no checked state carries over between
 * calls.
 */
package com.dalrerel.cloudcoach.widget.filterview

import android.content.Context
import com.dalrerel.cloudcoach.R

class ProjectGroupViewModel constructor(context: Context) : BaseSortViewModel(context) {
    companion object {
        val NOTHING_GROUP = "nothing_group" // 未选中分组
        val STAGE_GROUP = "stage" // 按阶段排序
        val TRADE_GROUP = "trade" // 按行业
        val TRADE_GROUP_SECOND = "secondtrade" // 按二级行业分组
        val DEPARTMENT_GROUP = "dep" // 按部门
        val PEOPLE_GROUP = "user" // 按人
        val RELATION_GROUP="relation" // 按我与项目的关系
    }

    override fun getSort(key: String?): List<SortDesc> {

        // Without a key the stage grouping is the default, so getSort(null) checks the first
        // entry. Keys compare ignoring case, so "STAGE" also selects it.
        var selectKey = if (key.isNullOrEmpty()) STAGE_GROUP else key
        val list = ArrayList<SortDesc>()
        val sortDescTrade = SortDesc()
        sortDescTrade.key = STAGE_GROUP
        sortDescTrade.caption = "按阶段分组"
        sortDescTrade.isChecked = false
        sortDescTrade.iconResource = R.mipmap.ch_project_group_stage
        sortDescTrade.dialogType = FilterView.PROJECT_GROUP
        list.add(sortDescTrade)


        val sortDescPrincipal = SortDesc()
        sortDescPrincipal.key = TRADE_GROUP
        sortDescPrincipal.caption = "按行业分组"
        sortDescPrincipal.isChecked = false
        sortDescPrincipal.iconResource = R.mipmap.ch_project_group_trade
        sortDescPrincipal.dialogType = FilterView.PROJECT_GROUP
        list.add(sortDescPrincipal)

        // Second-level trade grouping reuses the trade icon, so only its key and caption set it
        // apart from the entry above.
        val sortDescTrad2 = SortDesc()
        sortDescTrad2.key = TRADE_GROUP_SECOND
        sortDescTrad2.caption = "按二级行业分组"
        sortDescTrad2.isChecked = false
        sortDescTrad2.iconResource = R.mipmap.ch_project_group_trade
        sortDescTrad2.dialogType = FilterView.PROJECT_GROUP
        list.add(sortDescTrad2)


        val sortDescProvince = SortDesc()
        sortDescProvince.key = DEPARTMENT_GROUP
        sortDescProvince.caption = "按部门分组"
        sortDescProvince.isChecked = false
        sortDescProvince.iconResource = R.mipmap.ch_project_group_department
        sortDescProvince.dialogType = FilterView.PROJECT_GROUP
        list.add(sortDescProvince)

        val sortDescPerson = SortDesc()
        sortDescPerson.key = PEOPLE_GROUP
        sortDescPerson.caption = "按人分组"
        sortDescPerson.isChecked = false
        sortDescPerson.iconResource = R.mipmap.ch_project_group_people
        sortDescPerson.dialogType = FilterView.PROJECT_GROUP
        list.add(sortDescPerson)


        val sortDescRelation = SortDesc()
        sortDescRelation.key = RELATION_GROUP
        sortDescRelation.caption = "按我与项目的关系"
        sortDescRelation.isChecked = false
        sortDescRelation.iconResource = R.mipmap.ch_project_group_relation
        sortDescRelation.dialogType = FilterView.PROJECT_GROUP
        list.add(sortDescRelation)


        // The break stops at the first key match, so at most one entry is checked. A key such as
        // "nothing_group", which matches no entry, leaves all six unchecked.
        for (sort in list) {
            if (sort.key.equals(selectKey, true)) {
                sort.isChecked = true
                break
            }
        }
        return list
    }
}
