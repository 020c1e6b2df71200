/*
 * Shows a full-screen filter popup that hosts one OrgStructFragment in a ViewPager, with cancel,
 * confirm and reset buttons. The curr* fields hold the current selection, which callers read and
 * write. Reset clears them to empty strings before notifying the listener. The constructor casts
 * the context to AppCompatActivity to get the fragment manager, so any other Context throws.
 * Without a listener added, confirm and reset still dismiss the popup but notify no one.
 */
package com.dalrerel.cloudcoach.weekly.widet

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.OrgStructFragment
import com.dalrerel.cloudcoach.visit.widget.DrawableCenterTextView

class FilterDialog(private val context: Context) {
    /**
     * Lazy, but it is created during init when it is added to the adapter.
     */
    private val orgStructFragment: OrgStructFragment by lazy {
        OrgStructFragment()
    }

    /**
     * Selection state: null until set, and reset sets it to empty strings rather than null.
     */
    var currKey: String? = null
    var currId:String? = null
    var currName:String? = null
    var currScheduleId: String? = null

    private lateinit var popupWindow: PopupWindow
    internal lateinit var parentHolder: ViewHolder
    private var parentListener: FilterListener? = null

    interface FilterListener {
        fun onFilter()
        fun onReset()
    }

    init {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val parentView = inflater.inflate(R.layout.ch_weekly_filter_dialog, null)
        // Throws ClassCastException if the context is not an AppCompatActivity.
        val fm = (context as AppCompatActivity).supportFragmentManager
        popupWindow = PopupWindow(parentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        parentHolder = ViewHolder(parentView)

        val adapter = Adapter(fm)
        adapter.list.add(orgStructFragment)

        // bodyView is nullable. If the layout lacks vp_filter, the fragment is never attached.
        parentHolder.bodyView?.adapter = adapter
        parentHolder.bodyView?.setCurrentItem(0, false)

        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        // With a background set, touches outside the popup and the back key dismiss it. Alpha 30
        // out of 255 keeps it faint.
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.background.alpha = 30
        popupWindow.animationStyle = R.style.AnimationRightFade

        parentHolder.cancelButton?.setOnClickListener {
            popupWindow.dismiss()
        }

        parentHolder.okButton?.setOnClickListener {
            // The listener runs before dismiss, so it sees the popup still open with the current
            // selection.
            parentListener?.onFilter()
            popupWindow.dismiss()
        }

        parentHolder.resetButton?.setOnClickListener {
            // All four fields are cleared before onReset, so the listener reads the cleared state.
            currScheduleId = ""
            currName = ""
            currId = ""
            currKey = ""
            parentListener?.onReset()
            popupWindow.dismiss()
        }
    }

    fun setOnDismissListener(dismissListener: PopupWindow.OnDismissListener){
        popupWindow.setOnDismissListener(dismissListener)
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    fun addFilterListener(listener: FilterListener){
        parentListener = listener
    }

    /**
     * Anchors the popup below parent, shifted by the given offsets.
     */
    fun show(parent: View, offsetX:Int, offsetY:Int){
        popupWindow.showAsDropDown(parent, offsetX, offsetY)
    }

    fun refresh(){

    }

    class ViewHolder(view: View){
        var cancelButton: DrawableCenterTextView? = view.findViewById(R.id.tv_left)
        var resetButton: DrawableCenterTextView? = view.findViewById(R.id.tv_reset_filter)
        var okButton: DrawableCenterTextView? = view.findViewById(R.id.tv_right)
        var toolbar: RelativeLayout? = view.findViewById(R.id.toolbar)
        /**
         * Each lookup gives null when its id is missing, and the setup that uses it is then
         * skipped.
         */
        var bodyView: ViewPager? = view.findViewById(R.id.vp_filter)
    }

    /**
     * getItem returns the same instances held in list, so fragments must be added before the
     * adapter is given to the ViewPager, as init does.
     */
    class Adapter(fm: FragmentManager) : FragmentPagerAdapter(fm){

        var list = ArrayList<Fragment>()

        override fun getItem(position: Int): Fragment {
            return list[position]
        }
        override fun getCount(): Int {
            return list.size
        }
    }

}
