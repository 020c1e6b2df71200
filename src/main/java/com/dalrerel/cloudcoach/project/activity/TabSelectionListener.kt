/*
 * Recolors a tab's custom view whenever the selection changes and passes the selected tab's index
 * to the activity. The selected tab's icon and title turn green, and the unselected tab's return
 * to the title color.
 */
package com.dalrerel.cloudcoach.project.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.tabs.TabLayout
import com.necer.R

class TabSelectionListener(private val activity: ProjectDetailActivity) : TabLayout.OnTabSelectedListener {
    public override fun onTabSelected(tab: TabLayout.Tab?) {
        val customView = tab?.getCustomView()
        // The title id comes from com.necer.R, while the icon id comes from the app's own R.
        val textView = customView?.findViewById<TextView?>(R.id.title)
        val imageView = customView?.findViewById<ImageView?>(com.dalrerel.cloudcoach.R.id.icon)
        imageView?.setColorFilter(Color.rgb(60, 180, 80), PorterDuff.Mode.SRC_IN)
        textView?.setTextColor(Color.rgb(60, 180, 80))
        // The custom view's tag must be an Int; a null tab or null view makes this cast throw.
        val tag = customView?.getTag() as Int
        activity.selectTab(tag)
    }

    public override fun onTabUnselected(tab: TabLayout.Tab?) {
        val customView = tab?.getCustomView()
        val textView = customView?.findViewById<TextView?>(R.id.title)
        val imageView = customView?.findViewById<ImageView?>(com.dalrerel.cloudcoach.R.id.icon)
        imageView?.setColorFilter(activity.getActivity().getResources().getColor(com.dalrerel.cloudcoach.R.color.first_title_color), PorterDuff.Mode.SRC_IN)
        textView?.setTextColor(activity.getActivity().getResources().getColor(com.dalrerel.cloudcoach.R.color.first_title_color))
    }

    public override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
