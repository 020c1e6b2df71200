/*
 * Makes the direct CustomRadioButton children of this LinearLayout act as one exclusive choice.
 * After inflation it records those buttons and becomes their click listener. A click unchecks the
 * others, checks the clicked one, and notifies the listener only if that button was not already
 * checked.
 */
package com.dalrerel.cloudcoach.im.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class CustomRadioGroup : LinearLayout, View.OnClickListener {

    private val customRadioButtons = ArrayList<CustomRadioButton>()
    private var onCheckedChangeListener: OnCheckedChangeListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    fun setOnCheckedChangeListener(onCheckedChangeListener: OnCheckedChangeListener?) {
        this.onCheckedChangeListener = onCheckedChangeListener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Only direct children present at inflation are tracked; buttons nested deeper or added
        // later are not.
        customRadioButtons.clear()
        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            if (childView is CustomRadioButton) {
                val customRadioButton = childView as CustomRadioButton
                customRadioButton.setOnClickListener(this)
                customRadioButtons.add(customRadioButton)
            }
        }
    }

    fun check(checkId: Int) {
        for (customRadioButton in customRadioButtons) {
            // The button whose id equals checkId gets true and every other tracked button gets
            // false, so an unknown id leaves all of them unchecked.
            customRadioButton.isChecked = customRadioButton.id == checkId

        }
    }

    override fun onClick(v: View) {
        for (customRadioButton in customRadioButtons) {
            if (customRadioButton != v) {
                customRadioButton.isChecked = false
            }
        }
        // Clicking the button that is already checked returns false here, so choosing the same tab
        // again fires no callback.
        if ((v as CustomRadioButton).setCheckedState(true)) {
            onCheckedChangeListener?.onCheckedChange(v.getId())
        }
    }

    interface OnCheckedChangeListener {
        fun onCheckedChange(cheakId: Int?)
    }
}
