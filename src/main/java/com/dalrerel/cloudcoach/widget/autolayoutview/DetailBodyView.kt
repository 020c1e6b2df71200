/*
 * Builds a vertical list of field rows from FieldDescEntity descriptors and fills in their values
 * afterwards. addItem chooses a row layout by the parsed field type, stores the descriptor in the
 * row's tag and routes clicks and long-clicks to the listeners kept by the overridden setters,
 * passing the row view. setFieldList rebuilds every row from a list. The setValue overloads find
 * rows again through their tags and write text either by field name or from a map keyed by each
 * field's showKey. The listener lambdas read click and longClick when the event fires, so
 * listeners may be set before or after rows are added.
 */
package com.dalrerel.cloudcoach.widget.autolayoutview

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import java.util.Locale
import com.dalrerel.cloudcoach.widget.DetailPhoneView

/**
 * 字段的类型
 * text      文本
 * phone     手机
 * number    整型
 * decimals  浮点型
 */
class DetailBodyView : LinearLayout {

    companion object {
        /**
         * Maximum text length for a row whose fieldLength is null.
         */
        const val DEFAULT_LENGTH = 255

        enum class Type(val value: String) {
            //text, phone, number, decimals, object, phones,note,headline,title
            TEXT("text"), PHONE("phone"), NUMBER("number"), DECIMALS("decimals"), OBJECT("object"), PHONES(
                "phones"
            ),
            NOTE("note"), HEADLINE(
                "headline"
            ),
            TITLE("title");

            companion object {
                /**
                 * Matching ignores case; unknown or empty strings fall back to TEXT, e.g. "Phones"
                 * gives PHONES and "" gives TEXT.
                 */
                fun parse(value: String): Type {
                    return try {
                        valueOf(value.toUpperCase(Locale.ROOT))
                    } catch (e: Exception) {
                        valueOf(TEXT.toString().toUpperCase())
                    }
                }
            }
        }
    }

    var fieldList: ArrayList<FieldDescEntity> = ArrayList()
    /**
     * Maps each field name to its caption; a null name or caption is stored as "".
     */
    private var filedCaption = HashMap<String, String>()
    private var click: OnClickListener? = null
    private var longClick: OnLongClickListener? = null
    private val layoutInflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    /**
     * The setter is renamed so it does not clash on the JVM with the setMinEms(Int) function
     * below. The value applies to the captions of plain rows and to phone rows added after it is
     * set.
     */
    @set:JvmName("minEmsValue")
    public var minEms = 4

    fun setMinEms(minEms: Int) {
        this.minEms = minEms
    }

    constructor(context: Context) : super(context) {
        orientation = VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        orientation = VERTICAL
    }

    /**
     * The listener is stored rather than attached to this layout. Object rows call it with the row
     * view when their value is tapped.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        this.click = l
    }

    /**
     * Stored the same way; headline rows and object rows call it with the row view.
     */
    override fun setOnLongClickListener(l: OnLongClickListener?) {
        this.longClick = l
    }


    fun addItem(field: FieldDescEntity) {
        filedCaption[field.filedName ?: ""] = field.filedCaption ?: ""
        val type = Type.parse(field.filedType ?: "")
        // The phone-list layout's root is expected to be a DetailPhoneView, which is why it is
        // cast directly.
        if (type == Type.PHONES) {
            val view = layoutInflater.inflate(R.layout.ch_detail_item_phone_view, null)

            view.tag = field
            val phoneView = view as DetailPhoneView
            phoneView.minEms=minEms
            phoneView.caption = field.filedCaption ?: ""
            addView(view)
            return
        }
        //标题
        if (type == Type.HEADLINE) {
            val view = layoutInflater.inflate(R.layout.ch_detail_item_headline_view, null)
            val textValue = view?.findViewById<TextView>(R.id.textValue)
            view.tag = field
            addView(view)
            // Returns false when no listener is set, so the long-press is not consumed.
            textValue?.setOnLongClickListener {
                longClick?.onLongClick(view) ?: false
            }
            return
        }
        if (type == Type.TITLE) {
            val view = layoutInflater.inflate(R.layout.ch_detail_item_title_view, null)
            val textValue = view?.findViewById<TextView>(R.id.textValue)
            textValue?.text = field.filedCaption
            view.tag = field
            addView(view)
            return
        }
        // Notes get their own layout; text, phone, number, decimals and object rows share the
        // plain one.
        val view: View?
        if (type == Type.NOTE) {
            view = layoutInflater.inflate(R.layout.ch_detail_item_note_view, null)
        } else {
            view = layoutInflater.inflate(R.layout.ch_detail_item_view, null)
        }


        val textLeft = view?.findViewById<TextView>(R.id.textLeft)
        val textCaption = view?.findViewById<TextView>(R.id.textCaption)
        val textValue = view?.findViewById<TextView>(R.id.textValue)
        val textRight = view?.findViewById<View>(R.id.textRight)

        textCaption?.text = field.filedCaption
        view?.tag = field
        // Object rows show the right-hand view, and tapping it forwards through performClick to
        // the value's listener. Other types set it INVISIBLE, which keeps its space, and give it
        // an empty listener.
        if (type == Type.OBJECT) {
            textRight?.visibility = View.VISIBLE
            textValue?.setOnClickListener {
                click?.onClick(view)
            }

            textValue?.setOnLongClickListener {
                longClick?.onLongClick(view) ?: false
            }
            textRight?.setOnClickListener {
                textValue?.performClick()
            }
        } else {
            textRight?.visibility = View.INVISIBLE
            textRight?.setOnClickListener { }
        }

        // TextView applies its filters to set text too, so with no fieldLength a 300-character
        // showValue is shown as its first 255 characters.
        val maxLength = field.fieldLength?.toInt() ?: DEFAULT_LENGTH
        val filters: Array<InputFilter> =
            arrayOf(InputFilter.LengthFilter(maxLength))
        textValue?.filters = (filters)
        textValue?.text = field.ext?.showValue

        textCaption?.setMinEms(minEms)

        addView(view)
    }

    interface TextWatcher {
        fun onTextChanged(
            fieldName: String,
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        )

        fun afterTextChanged(fieldName: String, s: Editable?)
        fun beforeTextChanged(
            fieldName: String,
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        )
    }

    private var textWatcher: TextWatcher? = null


    /**
     * Copied onto each phone row when setValue(map) runs.
     */
    var isContact = false
        set(value) {
            field = value
        }

    fun addItem(fieldName: String?, caption: String?) {
        addItem(fieldName, caption, "")
    }

    /**
     * Builds a TEXT field. The value and showKey are kept only if the new entity already has an
     * ext object.
     */
    fun addItem(fieldName: String?, caption: String?, value: String?) {
        val fieldText =
            FieldDescEntity().apply {
                this.filedName = fieldName
                this.filedCaption = caption
                ext?.showValue = value
                ext?.showKey = fieldName
                filedType = Type.TEXT.toString()
            }
        addItem(fieldText)

    }

    /**
     * Existing rows are removed first; a null list leaves the view empty.
     */
    fun setFieldList(list: List<FieldDescEntity>?) {
        clear()
        fieldList.clear()
        if (list != null) {
            fieldList.addAll(list)
        }
        for (field in fieldList) {
            addItem(field)
        }
    }

    fun clear() {
        removeAllViews()
    }

    /**
     * Rows with a null tag are skipped. Every title or headline row whose name matches is updated
     * and the loop continues. For any other type, the first match is updated and the method
     * returns.
     */
    fun setValue(fieldName: String?, value: String?) {
        if (childCount > 0) {

            for (index in 0 until childCount) {
                val view = getChildAt(index)
                if (view.tag != null) {

                    val field = view.tag as FieldDescEntity
                    val type = Type.parse(field.filedType ?: "")
                    if (type == Type.TITLE || type == Type.HEADLINE) {
                        try {
                            if (field.filedName == fieldName) {
                                val textValue = view?.findViewById<TextView>(R.id.textValue)
                                textValue?.text = value
                            }
                        } catch (e: Exception) {
                            continue
                        }

                    } else {
                        if (field.filedName == fieldName) {
                            val textValue = view?.findViewById<TextView>(R.id.textValue) ?: return
                            textValue.text = value
                            return
                        }
                    }
                }
            }
        }
    }

    /**
     * Each child is expected to carry the FieldDescEntity tag that addItem sets. Title rows are
     * skipped. If the showKey is missing from the map, the text is set to ""; if the key is
     * present with a null value, the text is left unchanged. For example, {"age": 12} shows "12".
     */
    fun setValue(data: Map<String, Any>?) {

        if (childCount > 0) {
            for (index in 0 until childCount) {
                val view = getChildAt(index)
                val field = view?.tag as FieldDescEntity
                val type = Type.parse(field.filedType ?: "")
                if (type == Type.TITLE) {

                } else if (type == Type.HEADLINE) {
                    try {
                        var value: Any? = ""
                        val key = field.ext?.showKey
                        if (data != null && data.containsKey(key)) {
                            value = data[field.ext?.showKey]
                        }
                        val textValue = view.findViewById<TextView>(R.id.textValue)
                        if (value != null) {
                            textValue.text = value.toString()
                        }
                    } catch (e: Exception) {
                        continue
                    }
                } else if (view is DetailPhoneView) {
                    view.isContact = isContact
                    view.setData(data?.get(field.ext?.oldValueKey) as ArrayList<String>?)
                } else {
                    var value: Any? = ""
                    val key = field.ext?.showKey
                    if (data != null && data.containsKey(key)) {
                        value = data[field.ext?.showKey]
                    }
                    val textValue = view.findViewById<TextView>(R.id.textValue)
                    if (value != null) {
                        textValue.text = value.toString()
                    }
                }
            }
        }
    }


}
