/*
 * A vertical form widget that builds one input row per field description inside an inflated
 * container, and keeps each row's FieldDescEntity as that row's view tag. Rows are added from a
 * list or one at a time, and the parsed Type decides how they take input: text, number and phone
 * rows are edited in place, choice rows open a chooser dialog, and PHONES rows use a
 * DetailPhoneEditView. Typed text and dialog picks are written into the field's ext post value,
 * which getData, getValue and checkMustFill read back by walking the container's children. Hidden
 * field names are kept in a list and revealed through the more button's bottom menu, or when
 * setValue(map) fills them with data. Rows must exist before values, visibility or enable state
 * are applied, because those methods look rows up by their tag at the moment they are called.
 */
package com.dalrerel.cloudcoach.widget.autolayoutview

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.model.CommSelectMultistage
import com.dalrerel.cloudcoach.widget.DetailPhoneEditView
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog

/**
 * Description 基础属性编辑
 **/
class DetailBodyEditView : LinearLayout {

    /**
     * Field kinds, where value is the lower-case string stored as the field type in
     * FieldDescEntity and matched by parse.
     */
    enum class Type(val value: String) {
        TEXT("text"),     //文本
        PHONE("phone"),   //电话
        NUMBER("number"), //整数
        DECIMALS("decimals"), //小数
        OBJECT("object"), //选择
        PHONES("phones"), //多个电话
        OPTION("option"), //单选
        MULTI("multi"), //多选
        MULTILEVEL("multilevel"), //多级多选
        OPTIONLEVEL("optionlevel"), //多级单选
        NOTE("note"); //备注--文本多行

        companion object {
            /**
             * Upper-cases the string and looks it up by enum name, so "multi" gives MULTI. Any
             * string with no matching name, the empty string included, falls back to TEXT.
             */
            fun parse(value: String): Type {
                return try {
                    valueOf(value.uppercase())
                } catch (e: Exception) {
                    // TEXT.value upper-cased is "TEXT", so this branch always yields TEXT.
                    valueOf(TEXT.value.uppercase())
                }
            }
        }
    }


    companion object {
        /**
         * Character limit for a row's input filter when the field gives no length of its own.
         */
        const val DEFAULT_LENGTH = 255
    }

    /**
     * Renaming the generated setter keeps it from clashing on the JVM with the explicit
     * setMinEms(Int) below, which has the same signature.
     */
    @set:JvmName("minEmsValue")
    var minEms: Int = 4//字段title 最小宽度

    /**
     * Only rows added after this call use the new width, because each caption reads minEms when
     * its row is built.
     */
    fun setMinEms(minEms: Int) {
        this.minEms = minEms
    }

    private val layoutInflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }
    /**
     * Holds one child per field row. Every lookup in this class walks these children, not
     * fieldList.
     */
    private var mainView: ViewGroup? = null
    var moreButton: View? = null//更多按钮
    private var click: OnClickListener? = null//点击

    /**
     * Names of the fields that are currently hidden. The more button's menu and showOrHide both
     * read this list.
     */
    private val hideFilesData = ArrayList<String>()// 隐藏的字段集合
    /**
     * Maps field name to caption and is filled as rows are added. The captions label the entries
     * of the more menu.
     */
    private val filedCaption = HashMap<String, String>()// 字段的caption
    private val bottomDialog by lazy {
        CommBottomDialog(context)
    } // 底部菜单
    /**
     * A field is appended on every add and the list is emptied by clear. checkMustFill walks this
     * list, but it reads each value from the rows.
     */
    private val fieldList = ArrayList<FieldDescEntity>()//字段集合

    /**
     * Lets one outside listener follow text changes in every row. The field name comes first so
     * the listener can tell rows apart.
     */
    interface TextWatcher {
        fun beforeTextChanged(
            fieldName: String?,
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        )

        fun onTextChanged(
            fieldName: String?,
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        )

        fun afterTextChanged(fieldName: String?, s: Editable?)
    }

    private var textWatcher: TextWatcher? = null

    /**
     * Replaces any earlier watcher, because only one is kept.
     */
    fun addTextWatcher(textWatcher: TextWatcher) {
        this.textWatcher = textWatcher
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }


    /**
     * The layout is inflated without a parent, so mainView and moreButton are found in it before
     * it is added as this layout's only child.
     */
    fun init() {
        this.setOrientation(VERTICAL)
        val rootView = layoutInflater.inflate(R.layout.ch_detail_body_edit_view, null)
        mainView = rootView.findViewById(R.id.mainView) as ViewGroup?
        moreButton = rootView.findViewById(R.id.moreButton) as View?
        moreButton?.setOnClickListener {
            // Removes the entries from the previous opening, so the menu lists the hidden fields
            // fresh each time.
            bottomDialog.clear()
            hideFilesData.forEach {
                // A hidden name with no caption entry gets an empty label.
                bottomDialog.addItem(filedCaption[it] ?: "") { _ ->
                    bottomDialog.dialog?.dismiss()
                    // Reveals the chosen field. This also drops it from the hidden list, so the
                    // next menu no longer shows it.
                    showFiled(it)
                }
                bottomDialog.show()
            }

        }
        addView(rootView)
    }

    fun hideMoreButton() {
        moreButton?.setVisibility(View.GONE)
    }

    /**
     * Drops the name from the hidden list, hides the more button once that list is empty, then
     * makes the first tagged row with this field name visible. Untagged rows are skipped.
     */
    private fun showFiled(fileName: String) {
        val count = mainView?.childCount ?: 0
        hideFilesData.remove(fileName)
        //全部显示完，或者 移除下拉菜单
        if (hideFilesData.isEmpty()) {
            moreButton?.setVisibility(View.GONE)
        }
        if (count > 0) {
            for (i in 0 until count) {
                val view = mainView?.getChildAt(i)
                if (view?.getTag() != null) {
                    val fieldDesc = view.getTag() as FieldDescEntity
                    if (fieldDesc.getFiledName() == fileName) {
                        view?.setVisibility(View.VISIBLE)
                        return
                    }
                }
            }
        }
    }

    /**
     * Overrides the view method, so the listener is not put on this layout itself. It is stored
     * instead and called with the row view when a non-choice value is tapped.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        click = l
    }

    private var focusChangeListener: OnFocusChangeListener? = null

    /**
     * Stored in the same way and called from each value field's focus changes, after that
     * EditText's tag has been set to the field name.
     */
    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        focusChangeListener = l
    }


    /**
     * Builds an editable field description from plain arguments, with the post, show and old-value
     * keys all set to the field name, and appends its row at the end.
     */
    fun addItem(
        fieldName: String?, caption: String?, hint: String?, mustFill: Boolean?,
        type: Type
    ) {
        val fieldDesc = FieldDescEntity()
        fieldDesc.setFiledName(fieldName)
        fieldDesc.setFiledCaption(caption)
        fieldDesc.setFiledHint(hint)
        fieldDesc.setCanEdit("1")
        // A null mustFill counts as not required.
        fieldDesc.setMustFill(if (mustFill == true) "1" else "0")
        fieldDesc.setFiledType(type.value)
        fieldDesc.ext = FieldExt()
        fieldDesc.ext?.setPostKey(fieldName)
        fieldDesc.ext?.setShowKey(fieldName)
        fieldDesc.ext?.setOldValueKey(fieldName)
        addItem(fieldDesc)
    }

    /**
     * Builds the same description as addItem, but inserts the row at index through
     * ViewGroup.addView, where -1 means the end.
     */
    fun instertItem(
        fieldName: String?,
        caption: String?,
        hint: String?,
        mustFill: Boolean?,
        type: Type,
        index:Int
    ) {
        val fieldDesc = FieldDescEntity()
        fieldDesc.setFiledName(fieldName)
        fieldDesc.setFiledCaption(caption)
        fieldDesc.setFiledHint(hint)
        fieldDesc.setCanEdit("1")
        fieldDesc.setMustFill(if (mustFill == true) "1" else "0")
        fieldDesc.setFiledType(type.value)
        fieldDesc.ext = FieldExt()
        fieldDesc.ext?.setPostKey(fieldName)
        fieldDesc.ext?.setShowKey(fieldName)
        fieldDesc.ext?.setOldValueKey(fieldName)
        insterItem(fieldDesc,index)
    }

    /**
     * description:插入一条字段
     **/
    private fun insterItem( field: FieldDescEntity,index:Int) {
        // fieldList is appended to whatever the index, so its order can differ from the row order.
        // Unlike the list path, this one shows no stored show value and does not remap "multiple",
        // and its handlers parse the type again on each event.
        fieldList.add(field)
        // A null name is stored under the key "", so all nameless fields share one caption entry.
        filedCaption[field.getFiledName() ?: ""] = field.getFiledCaption() ?: ""
        val type = Type.parse(field.getFiledType() ?: "")
        if (type == Type.PHONES) {//多个电话
            // The root of this layout must be a DetailPhoneEditView for the cast below to hold.
            val phoneEditView =
                layoutInflater.inflate(R.layout.ch_detail_item_phone_edit_view, null)
            phoneEditView.setTag(field)
            (phoneEditView as DetailPhoneEditView).setMinEms(minEms)
            phoneEditView.setMustFill(field.getMustFill() == "1")
            phoneEditView.setCaption(field.getFiledCaption() ?: "")
            mainView?.addView(phoneEditView,index)
        } else {
            // NOTE uses the multi-line layout. Every other type uses the single-line one, which
            // has the same child ids.
            var itemRootView = if (type == Type.NOTE) {//多行文本
                layoutInflater.inflate(R.layout.ch_detail_item_note_edit_view, null)
            } else {
                layoutInflater.inflate(R.layout.ch_detail_item_edit_view, null)
            }
            val textCaption = itemRootView?.findViewById(R.id.textCaption) as TextView?
            val textLeft = itemRootView?.findViewById(R.id.textLeft) as TextView?//星标
            val textValue = itemRootView?.findViewById(R.id.textValue) as EditText?//可编辑输入框
            val textRight = itemRootView?.findViewById(R.id.textRight) as View?
            textCaption?.setText(field.getFiledCaption())
            textValue?.setHint(field.getFiledHint())
            // The tag is how every lookup method later finds this row's field.
            itemRootView.setTag(field)
            if (field.getMustFill() == "1") {
                textLeft?.setVisibility(View.VISIBLE)
            } else {
                // INVISIBLE rather than GONE keeps the marker's space, so captions line up whether
                // or not the field is required.
                textLeft?.setVisibility(View.INVISIBLE)
            }
            textRight?.setVisibility(View.INVISIBLE)
            // For choice types, TYPE_NULL and no touch focus keep the keyboard away, so a tap
            // reaches the click listener, and the right-hand view is shown. MULTILEVEL,
            // OPTIONLEVEL and NOTE keep the layout's default input type.
            when (type) {
                Type.TEXT -> {//文本
                    textValue?.setInputType(InputType.TYPE_CLASS_TEXT)
                }
                Type.NUMBER -> {//整数
                    textValue?.setInputType(InputType.TYPE_CLASS_NUMBER)
                }
                Type.DECIMALS -> {//小数
                    textValue?.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                }
                Type.PHONE -> {//电话
                    textValue?.setInputType(InputType.TYPE_CLASS_PHONE)
                }
                Type.OBJECT, Type.OPTION, Type.MULTI -> {//选择+ 单选+多选
                    textValue?.isFocusableInTouchMode = false
                    textValue?.setInputType(InputType.TYPE_NULL)
                    textRight?.setVisibility(View.VISIBLE)
                }

                else -> {
                }
            }
            // Any canEdit other than "1", null included, makes the row read-only whatever its
            // type. Rows built by the argument overloads always have "1".
            if (field.getCanEdit() != "1") {
                textValue?.isFocusableInTouchMode = false
                textValue?.setInputType(InputType.TYPE_NULL)
            }
            // A null length falls back to DEFAULT_LENGTH. For example, a length of 50 lets at most
            // 50 characters into the box.
            var filedLength =
                (field.getFieldLength()?.toInt() ?: DEFAULT_LENGTH)
            // Assigning filters replaces any filters set in the layout.
            textValue?.filters = arrayOf(InputFilter.LengthFilter(filedLength))
            textValue?.addTextChangedListener(object : android.text.TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    textWatcher?.beforeTextChanged(field.getFiledName(), s, start, count, after)
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    textWatcher?.onTextChanged(field.getFiledName(), s, start, before, count)
                }

                override fun afterTextChanged(s: Editable?) {
                    // For choice types the post value is the id stored by setValue, so the title
                    // shown in the box must not overwrite it. Every other type posts exactly the
                    // text shown.
                    when (Type.parse(field.getFiledType() ?: "")) {
                        Type.OBJECT, Type.MULTI, Type.MULTILEVEL, Type.OPTION, Type.OPTIONLEVEL -> {
                            //不处理
                        }
                        else -> {
                            field.ext?.setPostValue("$s")
                        }
                    }
                    textWatcher?.afterTextChanged(field.getFiledName(), s)
                }
            })
            textCaption?.setMinEms(minEms)
            // Read-only rows ignore taps. Choice types open their chooser, and any other type
            // hands the row to the outside click listener.
            textValue?.setOnClickListener {
                if (field.getCanEdit() != "1") {
                    return@setOnClickListener
                }
                when (Type.parse(field.getFiledType() ?: "")) {
                    Type.OPTION -> showOptionDialog(field)
                    Type.MULTI -> showMultiDialog(field)
                    Type.MULTILEVEL -> showMultiLevelDialog(field)
                    Type.OPTIONLEVEL -> showSingleLevelDialog(field)
                    else -> {
                        itemRootView.setTag(field)
                        click?.onClick(itemRootView)
                    }
                }
            }
            textValue?.onFocusChangeListener =
                OnFocusChangeListener { view, hasFocus ->
                    if (field.getCanEdit() != "1") {
                        return@OnFocusChangeListener
                    }
                    // Sets the EditText's plain tag to the field name so the focus listener can
                    // tell which field changed. The keyed tag that disabledField uses is separate.
                    view.setTag(field.getFiledName())
                    focusChangeListener?.onFocusChange(view, hasFocus)
                }

            mainView?.addView(itemRootView,index)
        }
    }

    /**
     * Removes only the child view. fieldList and the hidden names keep the field, so checkMustFill
     * still checks it.
     */
    fun removeView(position:Int){
        mainView?.removeViewAt(position)
    }

    fun getView(position: Int):ViewGroup{
        return mainView as ViewGroup
    }


    /**
     * Replaces all rows. A null list leaves the form empty.
     */
    fun setFieldList(fields: List<FieldDescEntity>?) {
        clear()
        fieldList.clear()
        fields?.forEach {
            addItem(it)
        }
    }

    /**
     * Appends one row from a full field description. The setup matches insterItem, but a stored
     * show value is displayed, and the type is parsed once so the listeners reuse it.
     */
    private fun addItem(
        field: FieldDescEntity
    ) {
        fieldList.add(field)
        filedCaption[field.getFiledName() ?: ""] = field.getFiledCaption() ?: ""
        var type = Type.parse(field.getFiledType() ?: "")
        // "multiple" matches no enum name, so parse would give TEXT. It is mapped to MULTI here by
        // hand.
        if (field?.getFiledType() == "multiple") {
            type = Type.MULTI
        }
        if (type == Type.PHONES) {//多个电话
            val phoneEditView =
                layoutInflater.inflate(R.layout.ch_detail_item_phone_edit_view, null)
            phoneEditView.setTag(field)
            (phoneEditView as DetailPhoneEditView).setMinEms(minEms)
            phoneEditView.setMustFill(field.getMustFill() == "1")
            phoneEditView.setCaption(field.getFiledCaption() ?: "")
            mainView?.addView(phoneEditView)
        } else {
            var itemRootView = if (type == Type.NOTE) {//多行文本
                layoutInflater.inflate(R.layout.ch_detail_item_note_edit_view, null)
            } else {
                layoutInflater.inflate(R.layout.ch_detail_item_edit_view, null)
            }
            val textCaption = itemRootView?.findViewById(R.id.textCaption) as TextView?
            val textLeft = itemRootView?.findViewById(R.id.textLeft) as TextView?//星标
            val textValue = itemRootView?.findViewById(R.id.textValue) as EditText?//可编辑输入框
            val textRight = itemRootView?.findViewById(R.id.textRight) as View?
            textCaption?.setText(field.getFiledCaption())
            // A stored show value is displayed in a fixed color, and otherwise the hint is shown.
            // The template alone would turn null into the text "null", which is why null is also
            // checked.
            var showValue = field.ext.getShowValue()
            if (("$showValue").isNotEmpty() && showValue != null) {
                textValue?.setText("$showValue")
                textValue?.setTextColor(Color.parseColor("#323232"))
            } else {
                textValue?.setHint(field.getFiledHint())
            }
            itemRootView.setTag(field)
            if (field.getMustFill() == "1") {
                textLeft?.setVisibility(View.VISIBLE)
            } else {
                textLeft?.setVisibility(View.INVISIBLE)
            }
            textRight?.setVisibility(View.INVISIBLE)
            when (type) {
                Type.TEXT -> {//文本
                    textValue?.setInputType(InputType.TYPE_CLASS_TEXT)
                }
                Type.NUMBER -> {//整数
                    textValue?.setInputType(InputType.TYPE_CLASS_NUMBER)
                }
                Type.DECIMALS -> {//小数
                    textValue?.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                }
                Type.PHONE -> {//电话
                    textValue?.setInputType(InputType.TYPE_CLASS_PHONE)
                }
                Type.OBJECT, Type.OPTION, Type.MULTI -> {//选择+ 单选+多选
                    textValue?.isFocusableInTouchMode = false
                    textValue?.setInputType(InputType.TYPE_NULL)
                    textRight?.setVisibility(View.VISIBLE)
                }

                else -> {
                }
            }
            if (field.getCanEdit() != "1") {
                textValue?.isFocusableInTouchMode = false
                textValue?.setInputType(InputType.TYPE_NULL)
            }
            var filedLength =
                (field.getFieldLength()?.toInt() ?: DEFAULT_LENGTH)
            textValue?.filters = arrayOf(InputFilter.LengthFilter(filedLength))
            textValue?.addTextChangedListener(object : android.text.TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    textWatcher?.beforeTextChanged(field.getFiledName(), s, start, count, after)
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    textWatcher?.onTextChanged(field.getFiledName(), s, start, before, count)
                }

                override fun afterTextChanged(s: Editable?) {
                    // Uses the type captured above, so a "multiple" field counts as MULTI here and
                    // keeps its id as the post value.
                    when (type) {
                        Type.OBJECT, Type.MULTI, Type.MULTILEVEL, Type.OPTION, Type.OPTIONLEVEL -> {
                            //不处理
                        }
                        else -> {
                            field.ext?.setPostValue("$s")
                        }
                    }
                    textWatcher?.afterTextChanged(field.getFiledName(), s)
                }
            })
            textCaption?.setMinEms(minEms)
            textValue?.setOnClickListener {
                if (field.getCanEdit() != "1") {
                    return@setOnClickListener
                }
                // The type captured at build time decides which chooser opens.
                onValueClick(field, type, itemRootView)
            }
            // Read-only rows do not report focus changes to the outside listener.
            textValue?.onFocusChangeListener =
                OnFocusChangeListener { view, hasFocus ->
                    if (field.getCanEdit() != "1") {
                        return@OnFocusChangeListener
                    }
                    view.setTag(field.getFiledName())
                    focusChangeListener?.onFocusChange(view, hasFocus)
                }

            // Without an index, each row lands after all the existing children.
            mainView?.addView(itemRootView)
        }
    }

    /**
     *  字段的item数据 --转成 文本数据
     * */
    private fun ItemList2StringList(itemList: List<FieldDescEntity.DataEntity>?): List<String> {
        // Titles in data order, with null titles as empty strings, so a dialog position matches
        // the index into getData().
        val list = ArrayList<String>()
        itemList?.forEach {
            list.add(it.title ?: "")
        }
        return list
    }

    /**
     *  单选弹出框
     * */
    private fun showOptionDialog(field: FieldDescEntity?) {
        val items = ItemList2StringList(field?.getData())
        val value = getValue(field?.getFiledName())
        // The preselected item is the last data entry whose id equals the current post value, and
        // with no match it is the first item. For example, post value "7" with ids [3, 7]
        // preselects index 1.
        var itemSelect = 0
        val dataSize = field?.getData()?.size ?: 0
        if (dataSize > 0) {
            for (i in 0 until dataSize) {
                val data = field?.getData()?.get(i)
                val id = data?.id
                // value is Any, so this matches only when the stored post value equals the id
                // string.
                if (data != null && id != null && id == value) {
                    itemSelect = i
                }
            }
        }
        MaterialDialog.Builder(context)
            .title("请选择")
            .titleColor(this@DetailBodyEditView.resources.getColor(R.color.first_title_color))
            .items(items)
            .positiveText("确定")
            .negativeText("取消")
            .itemsCallbackSingleChoice(
                itemSelect,
                object : MaterialDialog.ListCallbackSingleChoice {
                    override fun onSelection(
                        dialog: MaterialDialog?,
                        itemView: View?,
                        which: Int,
                        text: CharSequence?
                    ): Boolean {
                        val data = field?.getData()?.get(which)
                        // Shows the title and posts the id. A null id posts an empty string.
                        setValue(field?.getFiledName() ?: "", data?.title, data?.id ?: "")
                        return false
                    }
                }).build().show()

    }

    /**
     *  返回多选的 下标
     * */
    private fun getMultiSelect(field: FieldDescEntity?): Array<Int> {
        // Splits the comma-separated post value into ids and maps each id to the index of the
        // entry with that id, one slot per id. An unmatched id keeps 0. For example, "5,9" with
        // ids [9, 5, 2] gives [1, 0].
        val value = getValue(field?.getFiledName())
        // Without this check, an empty value would split into one empty id, and its slot 0 would
        // preselect the first item.
        if (value.toString().isEmpty()) {
            return emptyArray()
        }
        val selectItems = ArrayList<String>()
        value.toString().split(",").forEach {
            selectItems.add(it)
        }
        val size = selectItems.size
        val rtnList = ArrayList<Int>()
        val dataList = field?.getData()
        for (i in 0 until size) {
            rtnList.add(0)
        }
        val selectSize = selectItems.size
        if (selectSize > 0) {
            for (i in 0 until selectSize) {
                val id = selectItems[i]
                val dataSize = dataList?.size ?: 0
                if (dataSize > 0) {
                    for (j in 0 until dataSize) {
                        val data = dataList?.get(j)
                        data?.id?.let {
                            if (id == it) {
                                rtnList[i] = j
                            }
                        }
                    }
                }
            }
        }

        return rtnList.toTypedArray()
    }

    /**
     *  多级多选
     * */
    private fun showMultiLevelDialog(field: FieldDescEntity?) {
        // Joins the picked stages' ids and names with commas in the order the dialog returns them,
        // then stores the names as the show value and the ids as the post value. A null pick
        // stores two empty strings.
        val dialog = MultiSelectLevelDialog(context)
        dialog.setData(field?.getData())
        dialog.setSelectListener(object : MultiSelectLevelDialog.SelectListener {
            override fun onSelect(data: List<CommSelectMultistage>?) {
                val values = StringBuilder()
                val titles = StringBuilder()
                data?.forEach {
                    // The comma goes before every entry except the first, so three picks give
                    // "a,b,c".
                    if (values.length > 0) {
                        values.append(",")
                        titles.append(",")
                    }
                    values.append(it.getStageId())
                    titles.append(it.getStageName())
                }
                setValue(field?.getFiledName(), titles.toString(), values.toString())
            }
        })
        dialog.show()
    }

    /**
     * 多级单选
     * */
    private fun showSingleLevelDialog(field: FieldDescEntity?) {
        // A null pick stores null as both the show value and the post value.
        val dialog = SingleSelectLevelDialog(context)
        dialog.setData(field?.getData())
        dialog.setSelectListener(object : SingleSelectLevelDialog.SelectListener {
            override fun onSelect(data: CommSelectMultistage?) {
                setValue(field?.getFiledName(), data?.getStageName(), data?.getStageId())
            }
        })
        dialog.show()
    }

    /**
     *多选
     * */
    private fun showMultiDialog(field: FieldDescEntity?) {
        // Preselects the entries from getMultiSelect. Picked positions outside the data list are
        // skipped, and the rest are stored as comma-joined titles for display and ids for posting.
        val items = ItemList2StringList(field?.getData())
        MaterialDialog.Builder(context)
            .title("请选择")
            .titleColor(this@DetailBodyEditView.resources.getColor(R.color.first_title_color))
            .items(items)
            .positiveText("确定")
            .negativeText("取消")
            .itemsCallbackMultiChoice(
                getMultiSelect(field)
            ) { dialog, which, text ->

                val ids = StringBuilder()
                val names = StringBuilder()
                which?.forEach {
                    if (it >= 0 && it <= (field?.getData()?.size ?: 0) - 1) {
                        if (ids.length > 0) {
                            ids.append(",")
                            names.append(",")
                        }
                        val data = field?.getData()?.get(it)
                        ids.append(data?.id)
                        names.append(data?.title)
                    }
                }
                setValue(field?.getFiledName(), names.toString(), ids.toString())
                false
            }
            .build().show()
    }
    /**
     * Replaces the whole hidden set instead of adding to it, then applies visibility to every row.
     * Names with no row stay in the set and still appear in the more menu.
     */
    fun hideFiled(vararg fields: String) {
        hideFilesData.clear()
        fields.forEach {
            hideFilesData.add(it)
        }
        showOrHide()

    }

    /**
     * Same replace-then-apply behavior as the vararg form.
     */
    fun hideFiled(fields: List<String>) {
        hideFilesData.clear()
        fields.forEach {
            hideFilesData.add(it)
        }
        showOrHide()
    }

    /**
     * Removes the names from the hidden set and reapplies visibility. Unlike the private
     * single-name showFiled, this does not hide the more button when the set becomes empty.
     */
    fun showFiled(fields: List<String>) {
        fields.forEach {
            hideFilesData.remove(it)
        }
        showOrHide()
    }

    /**
     * 检查必填项
     * */
    fun checkMustFill(): String {
        // Builds one "cannot be empty" line per required field whose post value is empty, joined
        // by newlines. An empty result means every required field is filled.
        val rtnMsg = StringBuilder()
        // Runs first so that phone-list rows copy their numbers into the post value before the
        // check reads it.
        getData()
        fieldList.forEach {
            if (it.getMustFill() == "1" && TextUtils.isEmpty(getValue(it.getFiledName()).toString())) {
                if (rtnMsg.isNotEmpty()) {
                    rtnMsg.append("\n")
                }
                rtnMsg.append("${it.getFiledCaption()}不能为空")
            }
        }


        return rtnMsg.toString()
    }

    /**
     * Each tagged row becomes GONE if its name is in the hidden set and VISIBLE otherwise, so rows
     * hidden by any other means are shown again.
     */
    private fun showOrHide() {
        val count = mainView?.childCount ?: 0
        if (count > 0) {
            for (i in 0 until count) {
                val view = mainView?.getChildAt(i)
                if (view?.getTag() != null) {
                    val fieldDesc = view.getTag() as FieldDescEntity
                    if (hideFilesData.contains(fieldDesc.getFiledName())) {
                        view?.setVisibility(View.GONE)
                    } else {
                        view?.setVisibility(View.VISIBLE)
                    }
                }
            }
        }
    }


    /**
     * Returns a child of the first row whose field name matches. Gives null when no row matches or
     * the row's layout lacks the id.
     */
    fun getCaptionView(name: String): TextView? {
        val count = mainView?.childCount ?: 0
        if (count > 0) {
            for (i in 0 until count) {
                val view = mainView?.getChildAt(i)
                if (view?.getTag() != null) {
                    val fieldDesc = view.getTag() as FieldDescEntity
                    if (fieldDesc.getFiledName() == name) {
                        return view.findViewById(R.id.textCaption) as TextView?
                    }
                }
            }
        }
        return null
    }

    /**
     * The textRight view of the matching row must be an ImageView for this cast to hold.
     */
    fun getRightView(name: String): ImageView? {
        val count = mainView?.childCount ?: 0
        if (count > 0) {
            for (i in 0 until count) {
                val view = mainView?.getChildAt(i)
                if (view?.getTag() != null) {
                    val fieldDesc = view.getTag() as FieldDescEntity
                    if (fieldDesc.getFiledName() == name) {
                        return view.findViewById(R.id.textRight) as ImageView?
                    }
                }
            }
        }
        return null
    }
    /**
     * 获取右边的TextView
     */
    fun getRightTextView(name:String):TextView?{
        // Same search as above, for the textContentRight id.
        val count = mainView?.childCount ?: 0
        if (count > 0) {
            for (i in 0 until count) {
                val view = mainView?.getChildAt(i)
                if (view?.getTag() != null) {
                    val fieldDesc = view.getTag() as FieldDescEntity
                    if (fieldDesc.getFiledName() == name) {
                        return view.findViewById(R.id.textContentRight) as TextView?
                    }
                }
            }
        }
        return null
    }


    /**
     * Gives callers direct access to one row's input box, for example to set text or listeners on
     * that row alone.
     */
    fun getEditText(fieldName: String): EditText? {
        val count = mainView?.childCount ?: 0
        if (count > 0) {
            for (i in 0 until count) {
                val view = mainView?.getChildAt(i)
                if (view?.getTag() != null) {
                    val fieldDesc = view.getTag() as FieldDescEntity
                    if (fieldDesc.getFiledName() == fieldName) {
                        return view.findViewById(R.id.textValue) as EditText?
                    }
                }
            }
        }
        return null
    }

    /**
     * 禁止某个字段编辑
     * */
    fun disabledField(vararg fields: String) {
        // Makes the named rows read-only and replaces their tap listener with one that does
        // nothing. The input type is saved under the R.id.textValue keyed tag only when none is
        // saved yet, so a second call still keeps the original type for enableField.
        val nameSet = HashSet<String>()
        fields?.forEach { nameSet.add(it) }
        val count = mainView?.childCount ?: 0
        if (count > 0) {
            for (i in 0 until count) {
                val view = mainView?.getChildAt(i)
                if (view?.getTag() != null) {
                    val fieldDesc = view.getTag() as FieldDescEntity
                    if (nameSet.contains(fieldDesc.getFiledName())) {
                        val textValue = view.findViewById(R.id.textValue) as EditText?//可编辑输入框
                        textValue?.let {
                            if (it.getTag(R.id.textValue) == null) it.setTag(R.id.textValue, it.inputType)
                        }
                        textValue?.isFocusableInTouchMode = false
                        textValue?.setInputType(InputType.TYPE_NULL)
                        textValue?.setOnClickListener { }
                    }
                }
            }
        }
    }

    /** A tap on a row's value: the chooser of a choice field, the outside click listener for any other. */
    private fun onValueClick(field: FieldDescEntity, type: Type, row: View) {
        // Shared by the rows from addItem and by the listener that enableField installs.
        when (type) {
            Type.OPTION -> showOptionDialog(field)
            Type.MULTI -> showMultiDialog(field)
            Type.MULTILEVEL -> showMultiLevelDialog(field)
            Type.OPTIONLEVEL -> showSingleLevelDialog(field)
            else -> {
                row.setTag(field)
                click?.onClick(row)
            }
        }
    }

    /**
     * 恢复某个字段编辑
     * */
    fun enableField(vararg fields: String) {
        // Undoes disabledField for the named rows. It restores the saved input type and touch
        // focus, clears the saved tag, and installs a tap listener that goes through onValueClick.
        // That listener does not check canEdit, and rows that were never disabled only get the new
        // listener.
        val nameSet = HashSet<String>()
        fields?.forEach { nameSet.add(it) }
        val count = mainView?.childCount ?: 0
        if (count > 0) {
            for (i in 0 until count) {
                val view = mainView?.getChildAt(i)
                if (view?.getTag() != null) {
                    val fieldDesc = view.getTag() as FieldDescEntity
                    if (nameSet.contains(fieldDesc.getFiledName())) {
                        val textValue = view.findViewById(R.id.textValue) as EditText?//可编辑输入框
                        val savedType = textValue?.getTag(R.id.textValue) as Int?
                        if (savedType != null) {
                            textValue?.setInputType(savedType)
                            // A saved TYPE_NULL belongs to a choice or read-only row, so touch
                            // focus stays off for it.
                            textValue?.isFocusableInTouchMode = savedType != InputType.TYPE_NULL
                            textValue?.setTag(R.id.textValue, null)
                        }
                        textValue?.setOnClickListener {
                            // Mirrors how addItem maps "multiple" to MULTI.
                            val type = if (fieldDesc.getFiledType() == "multiple") Type.MULTI else Type.parse(fieldDesc.getFiledType() ?: "")
                            onValueClick(fieldDesc, type, view)
                        }
                    }
                }
            }
        }
    }


    /**
     *取值
     * */
    fun getData(): HashMap<String, Any> {
        // Maps each row's post key to its value. Phone-list rows join their numbers with commas
        // and also store that string as the post value. Other rows give their post value as a
        // string, or "" when it is null. When two rows share a post key, the later row's value
        // wins.
        val params = HashMap<String, Any>()
        val count = mainView?.childCount ?: 0
        if (count > 0) {
            for (i in 0 until count) {
                val view = mainView?.getChildAt(i)
                val fieldDesc = view?.getTag() as FieldDescEntity
                var postKey = fieldDesc.ext?.getPostKey() ?: ""
                if (view is DetailPhoneEditView) {// 多个电话
                    val postValues = view.getData()
                    val builder = StringBuilder()
                    postValues?.forEach {
                        if (builder.isNotEmpty()) {
                            builder.append(",")
                        }
                        builder.append(it)
                    }
                    params[postKey] = builder.toString()
                    fieldDesc.ext?.setPostValue(params[postKey])
                } else {
                    val postValue = fieldDesc.ext?.getPostValue()
                    if (postValue != null) {
                        params[postKey] = postValue.toString()
                    } else {
                        params[postKey] = ""
                    }
                }
            }

        }
        return params
    }


    /**
     * 清空
     * */
    fun clear() {
        // Removes the rows and the field list, but keeps the hidden names and the captions.
        mainView?.removeAllViews()
        fieldList.clear()
    }

    /**
     * 给某个字段赋值
     * */
    fun setValue(fieldName: String?, showValue: String?) {
        // Uses the same text for display and for the posted value.
        setValue(fieldName, showValue, showValue)
    }

    /**
     * Returns the post value of the first row with this name, or "" when no row matches or the
     * value is null. The return type is Any, so values stored by setValue(map) come back with
     * their original type.
     */
    fun getValue(fieldName: String?): Any {
        val count = mainView?.childCount ?: 0
        if (count > 0) {
            for (i in 0 until count) {
                val view = mainView?.getChildAt(i)
                if (view?.getTag() is FieldDescEntity) {
                    val fieldDesc = view.getTag() as FieldDescEntity
                    if (fieldDesc.getFiledName() == fieldName) {
                        return fieldDesc.ext?.getPostValue() ?: ""
                    }
                }
            }
        }
        return ""
    }

    /**
     * 给某个字段赋值
     * */
    fun setValue(fieldName: String?, showValue: String?, postValue: String?) {
        // Updates only the first row with this name. A phone-list row gets the post value. Other
        // rows display showValue, and setting that text fires afterTextChanged, which for
        // non-choice types posts the text before the lines below set postValue.
        val count = mainView?.childCount ?: 0
        if (count > 0) {
            for (i in 0 until count) {
                val view = mainView?.getChildAt(i)
                if (view?.getTag() is FieldDescEntity) {
                    val fieldDesc = view.getTag() as FieldDescEntity
                    if (fieldDesc.getFiledName() == fieldName) {
                        if (view is DetailPhoneEditView) {
                            view.setData(postValue)
                        } else {
                            view.findViewById<View>(R.id.textValue)?.let {
                                (it as TextView?)?.setText(showValue)
                            }
                        }
                        fieldDesc.ext?.setPostValue(postValue)
                        fieldDesc.ext?.setShowValue(showValue)
                        view?.setTag(fieldDesc)
                        return
                    }
                }
            }
        }
    }

    /**
     *填充返回数据  到UI
     * */
    fun setValue(data: Map<String, Any?>?) {
        // Fills every row from a data map. The displayed text comes from the show key, or from the
        // post key when the show key is empty. The stored post value comes from the old-value key,
        // falling back to that display key. For example, show key "cityName" and old-value key
        // "cityId" with {cityName: "A", cityId: 3} displays A and posts 3.
        val count = mainView?.childCount ?: 0
        if (count > 0) {
            for (i in 0 until count) {

                val view = mainView?.getChildAt(i)
                val fieldDesc = view?.getTag() as FieldDescEntity
                val showKey = fieldDesc.ext?.getShowKey()
                // Despite its name, postKey holds the key for the displayed text.
                val postKey = if (TextUtils.isEmpty(showKey)) {
                    fieldDesc.ext?.getPostKey()
                } else {
                    showKey
                }
                val curVal = data?.get(postKey)
                val oldValueKey = fieldDesc.ext?.getOldValueKey()
                val fillKey = if (TextUtils.isEmpty(oldValueKey)) {
                    postKey
                } else {
                    oldValueKey
                }
                if (view is DetailPhoneEditView) {
                    val value = data?.get(fillKey)
                    var phones: List<String>? = null
                    // A list value is used as it is and a string is split on commas. Any other
                    // type leaves the row's numbers null.
                    if (value is ArrayList<*>) {
                        phones = value as List<String>
                    } else if (value is String) {
                        phones = value.split(",")
                    }
                    view.setData(phones)
                    if (!phones.isNullOrEmpty()) {
                        view.setVisibility(View.VISIBLE)
                        hideFilesData.remove(fieldDesc.getFiledName())
                    }
                } else {
                    val value = data?.get(fillKey) ?: ""
                    fieldDesc.ext?.setPostValue(value)
                    // The value under the display key must be a String or null for this cast to
                    // hold.
                    fieldDesc.ext?.setShowValue((curVal ?: "") as String)
                    val textView = view.findViewById(R.id.textValue) as TextView?
                    if (!TextUtils.isEmpty(value.toString())) {
                        view.setVisibility(View.VISIBLE)
                        hideFilesData.remove(fieldDesc.getFiledName())
                    }
                    // The text is set after the post value is stored, so for non-choice rows
                    // afterTextChanged then replaces the post value with the displayed text.
                    if (curVal != null) {
                        textView?.setText(fieldDesc.ext?.getShowValue() as CharSequence?)
                    } else {
                        textView?.setText("")
                    }
                }
            }
        }
        // Hides the more button once the data has revealed every hidden field.
        if (hideFilesData.isEmpty()) {
            hideMoreButton()
        }
    }
}
