/*
 * A vertical list layout manager that always reports it cannot scroll vertically, so the list
 * never scrolls itself.
 */
package com.dalrerel.cloudcoach.project.fragment

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager

internal class ActionSuggestLayoutManager(activity: FragmentActivity?) : LinearLayoutManager(activity) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
