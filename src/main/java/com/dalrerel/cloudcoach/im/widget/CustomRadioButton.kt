/*
 * A tab-style button built from an inflated layout that holds an icon, a label, a count badge and
 * a surface whose background color marks the checked state. XML attributes set the label, the icon
 * and the initial checked state during construction. setNumText drives the badge, and
 * setCheckedState repaints the surface only when the state changes.
 */
package com.dalrerel.cloudcoach.im.widget

import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalrerel.cloudcoach.im.R

class CustomRadioButton : LinearLayout {
    private lateinit var radioImg: ImageView
    private lateinit var radioText: TextView
    private lateinit var circleNumView: TextView
    private lateinit var radioSurface: View
    /**
     * Assigning this directly changes only the flag; setCheckedState is the path that also
     * repaints radioSurface.
     */
    var isChecked = false

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }


    private fun init(context: Context, attrs: AttributeSet?) {
        // Passing this as the root attaches the inflated views as children of this LinearLayout.
        val view = LayoutInflater.from(context).inflate(R.layout.custom_radiobutton_view, this)
        radioImg = view.findViewById(R.id.radiobutton_ico)
        radioText = view.findViewById(R.id.radiobutton_text)
        circleNumView = view.findViewById(R.id.circleNumView)
        radioSurface = view.findViewById(R.id.radiobutton_surface)

        val typeArray: TypedArray

        if (attrs != null) {
            typeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomRadioButton)
            val indexCount = typeArray.indexCount
            if (indexCount > 0) {
                // getIndex yields only the attributes actually set in XML, so unset ones leave the
                // layout defaults in place.
                for (i in 0 until indexCount) {
                    val attrsIndex = typeArray.getIndex(i)
                    if (attrsIndex == R.styleable.CustomRadioButton_custom_text) {
                        val textId = typeArray.getResourceId(R.styleable.CustomRadioButton_custom_text, 0)
                        // getResourceId returns 0 when the attribute is not a resource reference,
                        // and the label then becomes a single space.
                        radioText.text = if (textId > 0) typeArray.resources.getText(textId) else " "

                    } else if (attrsIndex == R.styleable.CustomRadioButton_custom_src) {
                        var imgId = typeArray.getResourceId(R.styleable.CustomRadioButton_custom_src, 0)

                        if (imgId <= 0) {
                            // A missing or non-reference icon falls back to this mipmap.
                            imgId = R.mipmap.friend_menu_ico
                        }
                        radioImg.setImageResource(imgId)
                    } else if (attrsIndex == R.styleable.CustomRadioButton_custom_check) {
                        // Because isChecked starts false, an XML value of true paints the checked
                        // color, while false changes nothing.
                        setCheckedState(typeArray.getBoolean(attrsIndex, false))
                    }

                }
            }
            typeArray.recycle()
        }
    }

    fun setNumText(count: Int) {
        // A count of 0 or less hides the badge, 5 shows "5", and 99 or more shows "99+" because
        // the middle branch takes only counts below 99.
        if (count <= 0) {
            circleNumView.visibility = View.GONE
        } else if (count < 99) {
            circleNumView.visibility = View.VISIBLE
            circleNumView.text = count.toString()
        } else {
            circleNumView.visibility = View.VISIBLE
            circleNumView.text = "99+"
        }
    }


    fun setNumText(count: String) {
        // Any non-empty text is shown as given, with no 99+ cap.
        if (TextUtils.isEmpty(count)) {
            circleNumView.visibility = View.GONE
        } else {
            circleNumView.visibility = View.VISIBLE
            circleNumView.text = count
        }
    }

    fun setCheckedState(checked: Boolean): Boolean {
        // Returns true only when the state changed, which CustomRadioGroup uses to decide whether
        // to notify its listener.
        if (isChecked != checked) {
            isChecked = checked
            if (isChecked) {
                radioSurface.setBackgroundColor(resources.getColor(R.color.defaultColor))
            } else {
                radioSurface.setBackgroundColor(resources.getColor(R.color.head_bar_color))
            }
            return true
        }
        return false
    }

}
