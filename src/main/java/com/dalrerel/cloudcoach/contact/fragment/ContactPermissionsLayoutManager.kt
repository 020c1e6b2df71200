package com.dalrerel.cloudcoach.contact.fragment

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager

// Three-column grid that does not scroll and sizes itself to its content
internal class ContactPermissionsLayoutManager(activity: FragmentActivity?) : GridLayoutManager(activity,3) {

    /**
     * No scrolling of its own; auto-measure sizes it to its full content height.
     */
    override fun canScrollVertically(): Boolean {
        return false
    }

    override fun isAutoMeasureEnabled(): Boolean {
        return true
    }
}
