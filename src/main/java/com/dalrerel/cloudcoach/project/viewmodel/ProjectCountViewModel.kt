/*
 * Base for the project statistics view models. It builds time-filtered request parameters and the
 * period menus for ProjectCountTimeNavigationView. Subclasses implement changeTime, which posts
 * the map from getTimeParams, and loadData for the first fetch. initDate produces the menu items
 * whose keys match the constants below, so a selected item's key and value can go straight into
 * getTimeParams.
 */
package com.dalrerel.cloudcoach.project.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.ViewModel
import com.dalrerel.cloudcoach.project.widget.ProjectCountTimeNavigationView

abstract class ProjectCountViewModel(baseView: BaseView) : ViewModel(baseView) {
    companion object {
        const val KEY_WEEK = "week"
        const val KEY_MONTH = "month"
        const val KEY_QUARTER = "quarter"
        const val KEY_YEAR = "year"
        const val KEY_CUSTOM_TIME = "custom_time"
    }

    /**
     * The token is always included. A key equal to one of the five constants adds that key, with a
     * null value sent as "". Any other key, including null, yields only the token. Example:
     * ("month", "7") gives {token, month=7}.
     */
    fun getTimeParams(key: String?, value: String?): HashMap<String, String> {
        val params = HashMap<String, String>()
        params.put("token", token)
        when (key) {
            KEY_CUSTOM_TIME -> params.put(KEY_CUSTOM_TIME, value ?: "")
            KEY_WEEK -> params.put(KEY_WEEK, value ?: "")
            KEY_MONTH -> params.put(KEY_MONTH, value ?: "")
            KEY_QUARTER -> params.put(KEY_QUARTER, value ?: "")
            KEY_YEAR -> params.put(KEY_YEAR, value ?: "")
        }
        return params
    }

    /**
     * Adds week, month and quarter items in that order, each only when its argument is non-empty.
     * A year item with the single entry "本年" is always appended last.
     */
    fun initDate(week: String?, month: String?, quarter: String?, year: String?): ArrayList<ProjectCountTimeNavigationView.ItemData> {
        val list = ArrayList<ProjectCountTimeNavigationView.ItemData>()
        if (!week.isNullOrEmpty()) {
            val dataWeek = getTimeItem(KEY_WEEK, week, "周")
            list.add(dataWeek)
        }
        if (!month.isNullOrEmpty()) {
            val dataYear = getTimeItem(KEY_MONTH, month, "月")
            list.add(dataYear)
        }
        if (!quarter.isNullOrEmpty()) {
            val dataMonth = getTimeItem(KEY_QUARTER, quarter, "季度")
            list.add(dataMonth)
        }
        val data = ProjectCountTimeNavigationView.ItemData()
        val menu = ProjectCountTimeNavigationView.ItemMenu()
        menu.value = year.toString()
        menu.capption = "本年"
        data.dropList.add(menu)
        data.currCaption = data.dropList[0].capption
        data.currKey = KEY_YEAR
        data.currValue = data.dropList[0].value

        list.add(data)
        return list
    }

    /**
     * value must parse as an Int; a non-numeric string throws NumberFormatException and null
     * counts as 0. The loop yields the current and previous period and skips numbers below 1.
     * Example: "5" gives 5 as "本月" and 4 as "上月", while "1" gives only "本周".
     */
    private fun getTimeItem(key: String, value: String?, caption: String): ProjectCountTimeNavigationView.ItemData {
        val current = if (value == null) {
            0
        } else {
            value.toInt()
        }
        val data = ProjectCountTimeNavigationView.ItemData()
        val up = current - 1
        // Entries for the current and the previous period only
        for (i in current downTo up) {
            if (i > 0) {
                val menu = ProjectCountTimeNavigationView.ItemMenu()
                menu.value = "" + i
                when (i) {
                    current -> {
                        menu.capption = "本" + caption
                    }
                    up -> {
                        menu.capption = "上" + caption
                    }
                    else -> {
                        menu.capption = i.toString() + caption
                    }
                }
                data.dropList.add(menu)
            }
        }
        // The first entry, the current period, is the default selection. If no entry was added
        // because current was below 1, dropList[0] throws.
        data.currCaption = data.dropList[0].capption
        data.currKey = key
        data.currValue = data.dropList[0].value
        return data
    }

    /**
     * Called with a menu key and value; the shown subclasses post getTimeParams(key, value) and
     * report to a RefreshItemView.
     */
    abstract fun changeTime(key: String?, value: String?)

    /**
     * First fetch; the shown subclasses send only the token and report to a LoadItemView.
     */
    abstract fun loadData()

}
