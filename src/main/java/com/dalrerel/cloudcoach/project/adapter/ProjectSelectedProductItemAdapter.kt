/*
 * Binds a list of ProductList rows, each with a caption, a check box and four editable fields for
 * unit price, count, total price and discount percent, and keeps the item objects and a map of
 * checked items in step with what the user types. Clicking the box or caption of an item with no
 * children toggles the row's fields, adds or removes it in chooseMap and tells the CallBack. Each
 * field has a focus listener that recomputes on focus loss and a TextWatcher that recomputes as
 * text changes. The total is count × unit price × discount / 100, while editing the total derives
 * the discount back from it. Because holders are recycled, each bind first detaches the previous
 * watchers kept in the views' tags, writes the new values, and only then attaches fresh watchers.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.person.model.ProductList
import com.dalrerel.cloudcoach.widget.ToastUtil
import java.text.DecimalFormat

class ProjectSelectedProductItemAdapter(context: Context) : BaseAdapter<ProductList>(context)  {

    /**
     * Optional listener that is sent itemSelectIndex and the whole chooseMap on selection changes
     * and most watcher updates; nothing is reported while it is unset.
     */
    private var callBack: CallBack? = null

    /**
     * Checked items keyed by id.toString(), so a second item with the same id replaces the first;
     * entries are added on check and by the watchers, and removed on uncheck.
     */
    var chooseMap : HashMap<String, ProductList> = HashMap<String, ProductList>()
    /**
     * Passed unchanged as the index argument of every praise call; the adapter itself only reads
     * it.
     */
    var itemSelectIndex = 0
    /**
     * The value "2" switches the column labels to units of ten thousand yuan; any other value,
     * including the empty default, shows plain yuan.
     */
    var unit_type:String="";
    /**
     * Receives the index, whether the change selects (true) or deselects (false), and the
     * adapter's own chooseMap reference rather than a copy.
     */
    interface CallBack {
        fun praise(index: Int, isSelect: Boolean,chooseMap : HashMap<String, ProductList>)
    }

    /**
     * Returns the HashMap's values view, which stays backed by chooseMap, so later checks and
     * unchecks show through to a caller holding it.
     */
    fun getSelectList(): Collection<ProductList> {
        return chooseMap.values
    }

    fun setCallBack(value: CallBack) {
        callBack = value
    }

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return GroupViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_selector_product_item
    }

    /**
     * Looks up the row's views once per holder; each property is nullable, so an id missing from
     * the layout leaves it null instead of failing here.
     */
    class GroupViewHolder(view: View) : BaseViewHolder(view) {
        var caption: TextView? = view.findViewById(R.id.caption) as TextView?
        var checked: CheckBox? = view.findViewById(R.id.checked) as CheckBox?            //是否选中
        var editPrice: EditText? = view.findViewById(R.id.editPrice) as EditText?
        var editeNumber: EditText? = view.findViewById(R.id.editeNumber) as EditText?
        var editetotalPrice: EditText? = view.findViewById(R.id.editetotalPrice) as EditText?
        var editeDiscount:EditText?=view.findViewById(R.id.editeDiscount)  as EditText?
        var morePriceText:TextView?=view.findViewById(R.id.morePriceText) as TextView?
        var unitPriceText:TextView?=view.findViewById(R.id.unitPriceText) as TextView?

    }

    /**
     * Binds one row in four phases: labels by unit_type, removal of the previous item's watchers,
     * filling the fields from the item, then installing click, focus, editor-action and text
     * listeners that close over this item.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as GroupViewHolder
        if (unit_type.equals("2")) {
            viewHolder.unitPriceText?.setText("单价(万元)")
            viewHolder.morePriceText?.setText("总价(万元)")
        }else{
            viewHolder.unitPriceText?.setText("单价(元)")
            viewHolder.morePriceText?.setText("总价(元)")
        }

        // A recycled holder still carries watchers bound to the item it showed before; without
        // removing them, the setText calls below would write this row's values into that other
        // item and report it through praise.
        val priceTextWatcher = viewHolder.editPrice?.tag
        if (priceTextWatcher is TextWatcher) {
            viewHolder.editPrice?.removeTextChangedListener(priceTextWatcher)
        }

        val countTextWatcher= viewHolder.editeNumber?.tag
        if (countTextWatcher is TextWatcher) {
            viewHolder.editeNumber?.removeTextChangedListener(countTextWatcher)
        }

        val discountTextWatcher = viewHolder.editeDiscount?.tag
        if (discountTextWatcher is TextWatcher) {
            viewHolder.editeDiscount?.removeTextChangedListener(discountTextWatcher)
        }

        val totalpriceTextWatcher = viewHolder.editetotalPrice?.tag
        if (totalpriceTextWatcher is TextWatcher) {
            viewHolder.editetotalPrice?.removeTextChangedListener(totalpriceTextWatcher)
        }


        // The fields are filled while no watcher is attached, so these setText calls do not feed
        // back into item or chooseMap.
        val item = this.dataList?.get(position)
        viewHolder.caption?.text = item?.name
        val df = DecimalFormat("########0.00")
        // Two decimals, e.g. 12.5 shows "12.50"; a null price shows "0.00".
        viewHolder.editPrice?.setText(df.format(item?.unit_price_new ?: 0.0))//单价

        //数量
        val df2 = DecimalFormat("########0")
        // Count is shown as a whole number: 3.7 is truncated by toInt to "3"; null and 0.0 both
        // show "0".
        if(item?.count==0.0||item?.count==null){
            viewHolder.editeNumber?.setText("0")
        }else{
            viewHolder.editeNumber?.setText(df2.format(item?.count?.toInt()))
        }

        viewHolder.editetotalPrice?.setText(df.format(item?.price ?: 0.0))//总价
        val df1= DecimalFormat("########0")
        // A missing or zero discount displays as "100.00", meaning no reduction; any other value
        // is rounded to two places, e.g. 85.456 → Math.round(8545.6) = 8546 → 85.46.
        if(item?.discount == 0.0||item?.discount==null){
            viewHolder.editeDiscount?.setText("100.00")
        }else{
          val roundValue=(Math.round(item?.discount!! * 100.00) / 100.00).toString()
            viewHolder.editeDiscount?.setText(roundValue)
        }
        viewHolder.checked?.visibility = View.VISIBLE
        // Field enablement follows isChecked; the watchers and focus handlers test isEnabled, so
        // on an unchecked row they only reset count, discount or price instead of parsing the
        // text.
        if(item?.isChecked as Boolean){
            viewHolder.checked?.isChecked = true
            viewHolder.editPrice?.isEnabled = true
            viewHolder.editeNumber?.isEnabled = true
            viewHolder.editetotalPrice?.isEnabled = true
            viewHolder.editeDiscount?.isEnabled = true
        }else{
            viewHolder.checked?.isChecked = false
            viewHolder.editPrice?.isEnabled = false
            viewHolder.editeNumber?.isEnabled = false
            viewHolder.editetotalPrice?.isEnabled = false
            viewHolder.editeDiscount?.isEnabled = false
        }

        // Box and caption both toggle selection; the handler captures this bind's item, which is
        // why listeners are reinstalled on every bind.
        viewHolder.checked?.setOnClickListener {
            selectIitem(item, viewHolder)
        }

        viewHolder.caption?.setOnClickListener {
            selectIitem(item, viewHolder)
        }

        // Chinese text is replaced by "0" before any parsing. On focus loss an enabled field sets
        // both unit_price_new and unit_price, then total = count × price, then, when item.discount
        // is nonzero and the discount field has text, total × discount / 100. Example: count 3,
        // price 20, discount 90 gives 60, then 54.0, shown as "54.0".
        viewHolder.editPrice?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if(containsChinese(viewHolder.editPrice?.text.toString())){
                viewHolder.editPrice?.setText("0")
            }
            if (hasFocus) { // 此处为得到焦点时的处理内容
                if(viewHolder.editPrice?.text.toString().equals("0")){
                    viewHolder.editPrice?.setText("0")
                }
            } else { // 此处为失去焦点时的处理内容
                if (viewHolder.editPrice?.isEnabled as Boolean) {
                    if (viewHolder.editPrice?.text.toString().length > 0) {
                        item.unit_price_new = viewHolder.editPrice?.text.toString().toDouble()
                        item.unit_price = viewHolder.editPrice?.text.toString().toDouble()
                        //金额=数量*单价
                        item.price = (item.count ?: 0.0).times(item.unit_price_new!!.toDouble())

                        val roundUnitPric = (Math.round(item.price!! * 100.00) / 100.00).toString()
                        viewHolder.editetotalPrice?.setText(roundUnitPric)
                    }
                    if (item.discount != 0.0) {//折扣
                        if (viewHolder.editeDiscount?.text.toString().length > 0) {
                            item.discount = viewHolder.editeDiscount?.text.toString().toDouble()
                            val Discount = ((item.count ?: 0.0) * item.unit_price_new!!) * (item.discount!!.div(100.00))
                            item.price=Discount

                            val roundValues = (Math.round(item.price!! * 100.00) / 100.00).toString()
                            viewHolder.editetotalPrice?.setText(roundValues)
                        }
                    }
                } else {
                    item.count = 0.0
                }
            }
        }
        //修改的数量
        viewHolder.editeNumber?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if(containsChinese(viewHolder.editeNumber?.text.toString())){
                viewHolder.editeNumber?.setText("0")
            }
            // On focus gain a "0" is cleared so typing does not append to it; that empty text also
            // reaches the count watcher, which then sets the total field to "0.0".
            if (hasFocus) { // 此处为得到焦点时的处理内容
                if(viewHolder.editeNumber?.text.toString().equals("0")){
                    viewHolder.editeNumber?.setText("")
                }
            } else { // 此处为失去焦点时的处理内容
                // On focus loss an enabled field with text sets count and total = count × unit
                // price, while empty text zeroes both. A nonzero discount then scales it, e.g.
                // count 4, price 25, discount 80: 100 → 80.0.
                if(viewHolder.editeNumber?.isEnabled as Boolean){
                if (viewHolder.editeNumber?.text.toString().length > 0) {
                    //数量
                    item.count = viewHolder.editeNumber?.text.toString().toDouble()
                    //金额=数量*单价
                    item.price = item.count!!.times(item.unit_price_new!!.toDouble())
                    //roundUnitPric四舍五入式
                    val roundUnitPric = (Math.round(item.price!! * 100.00) / 100.00).toString()
                    viewHolder.editetotalPrice?.setText(roundUnitPric)
                }else{
                    item.count = 0.0
                    item.price = 0.0
                }
                if (item.discount != 0.0) {
                    if (viewHolder.editeNumber?.text.toString().length > 0 && viewHolder.editeDiscount?.text.toString().length > 0) {
                        //折扣-百分比
                        item.discount = viewHolder.editeDiscount?.text.toString().toDouble()
                        item.price = (item.count!!.times(item.unit_price_new as Double))
                        val roundUnitPric = item.price!! * (item.discount!! / 100.00)
                        item.price = roundUnitPric

                        val roundUnitPrice = (Math.round(item.price!! * 100.00) / 100.00).toString()
                        viewHolder.editetotalPrice?.setText(roundUnitPrice)
                    }
                }
                }else{
                    item.count = 0.0
                }
            }

        }
        //折扣
        viewHolder.editeDiscount?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) { // 此处为得到焦点时的处理内容
                // Focus gain turns the exact text "0.0" into "100.00"; other values, including
                // "0", stay.
                if(viewHolder.editeDiscount?.text.toString().equals("0.0")){
                    viewHolder.editeDiscount?.setText("100.00")
                }
            } else { // 此处为失去焦点时的处理内容
                // On focus loss the typed percent is stored; the total is recomputed only for a
                // nonzero count, so a zero count keeps the old price. Disabled rows reset the
                // discount to 100.
                if(viewHolder.editeDiscount?.isEnabled as Boolean){
            if (viewHolder.editeDiscount?.text.toString().length > 0) {
                //折扣金额-百分比
                item.discount = viewHolder.editeDiscount?.text.toString().toDouble()
            }
            if (item.count != 0.0) {
                if (viewHolder.editeDiscount?.text.toString().length > 0) {
                    //折扣-百分比
                    item.discount = viewHolder.editeDiscount?.text.toString().toDouble()
                    //实际总金额
                    item.price = (item.count!!.times(item.unit_price_new!!.toDouble()))
                    //金额打折百分比（跟据单价和数量总金额乘以折扣率）
                    item.price=item.price!!*(item.discount!! / 100.00)
                    val roundUnitPrice = (Math.round(item.price!! * 100.00) / 100.00).toString()
                    viewHolder.editetotalPrice?.setText(roundUnitPrice)
                }
            }
                }else{
                    item.discount = 100.00
                }
            }
        }
        //总价
        viewHolder.editetotalPrice?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if(containsChinese(viewHolder.editetotalPrice?.text.toString())){
                viewHolder.editetotalPrice?.setText("0")
            }
            if (hasFocus) { // 此处为得到焦点时的处理内容
                if(viewHolder.editetotalPrice?.text.toString().equals("0")){
                    viewHolder.editetotalPrice?.setText("0")
                }
            } else { // 此处为失去焦点时的处理内容
                if(viewHolder.editetotalPrice?.isEnabled as Boolean){
                if (viewHolder.editetotalPrice?.text.toString().length > 0) {
                    item.price = viewHolder.editetotalPrice?.text.toString().toDouble()
                }
                if (item.count != 0.0) {
                    if (viewHolder.editetotalPrice?.text.toString().length > 0) {
                        //获取编辑总价格
                        item.price = viewHolder.editetotalPrice?.text.toString().toDouble()
                        // Returning here keeps item.price at the typed total but skips the
                        // discount, since the ratio would divide by a zero base.
                        if(item.unit_price_new==0.0|| item.unit_price_new==0.0){
                            return@OnFocusChangeListener
                        }
                        //ori_discount原价格
                        val ori_discount=(item.count!!.times(item.unit_price_new!!.toDouble()))
                        //更新后的折扣率
                        val discount=item.price!! / ori_discount

                        //同步更新折扣率
                        item.discount=discount
                        viewHolder.editeDiscount?.setText(Math.round(item.discount!! * 100).toDouble().toString())
                    }
                }
                }else{
                    item.price=0.00
                }
            }
        }
        // 回车时焦点移到下一个输入框
        viewHolder?.editPrice?.setOnEditorActionListener { v, actionId, event ->
            v?.focusSearch(View.FOCUS_DOWN)?.requestFocus(View.FOCUS_DOWN)
            // Returning true consumes the editor action; moving focus down first triggers the
            // focus-loss handler of the field being left, which is where its values are committed.
            true
        }

        viewHolder?.editeNumber?.setOnEditorActionListener { v, actionId, event ->
            v?.focusSearch(View.FOCUS_DOWN)?.requestFocus(View.FOCUS_DOWN)
            true
        }
        viewHolder?.editetotalPrice?.setOnEditorActionListener { v, actionId, event ->
            v?.focusSearch(View.FOCUS_DOWN)?.requestFocus(View.FOCUS_DOWN)
            true
        }
        viewHolder?.editeDiscount?.setOnEditorActionListener { v, actionId, event ->
            v?.focusSearch(View.FOCUS_DOWN)?.requestFocus(View.FOCUS_DOWN)
            true
        }


        //设置新的价格
        val editPriceWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // When the price field is enabled, its text, after filtrationPoint drops an extra dot,
            // is stored into item.price and the item is put in chooseMap without a callback. The
            // second block then overwrites price with the total field whenever that field is
            // enabled and, for a nonzero count and unit price, sets the discount text from total /
            // (count × unit price) as a percent.
            override fun afterTextChanged(s: Editable) {
                if(viewHolder.editPrice?.isEnabled as Boolean){
                    if (viewHolder.editPrice?.text.toString().length > 0) {
                        // filtrationPoint may call setText on this same field, which re-enters
                        // this watcher; the outer call then continues with the corrected text.
                        filtrationPoint(viewHolder.editPrice!!,s)
                        item.price = viewHolder.editPrice?.text.toString().toDouble()

                    } else {
                        item.price = 0.00
                    }
                    chooseMap.put(item.id.toString(),item)
                }

                if(viewHolder.editetotalPrice?.isEnabled as Boolean){
                if (viewHolder.editetotalPrice?.text.toString().length > 0) {
                    item.price = viewHolder.editetotalPrice?.text.toString().toDouble()
                }
                if (item.count != 0.0) {
                    if (viewHolder.editetotalPrice?.text.toString().length > 0) {
                        //获取编辑总价格
                        item.price = viewHolder.editetotalPrice?.text.toString().toDouble()
                        if(item.unit_price_new==0.0){
                            // Returns from afterTextChanged as a whole, leaving the discount
                            // untouched.
                            return
                        }
                        //ori_discount原价格
                        val ori_discount=(item.count!!.times(item.unit_price_new!!.toDouble()))
                        //更新后的折扣率
                        val discount=item.price!! / ori_discount

                        //同步更新折扣率
                        item.discount=discount
                        viewHolder.editeDiscount?.setText(Math.round(item.discount!! * 100).toDouble().toString())
                    }
                }
                }else{
                    item.price=0.00
                }
            }
        }
        // The watcher is kept in the tag so the next bind of this holder can find and remove it.
        viewHolder.editPrice?.addTextChangedListener(editPriceWatcher)
        viewHolder.editPrice?.setTag(editPriceWatcher)


        //设置新的数量
        val editNumberWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

            // Only digits-only text is processed: "3" sets count 3, while "3.5" or "-1" shows a
            // toast asking for a number and leaves count unchanged. Empty text instead resets the
            // total field to "0.0".
            override fun afterTextChanged(s: Editable) {
                if(s.matches(Regex("\\d+"))) {
                    if (viewHolder.editeNumber?.isEnabled as Boolean) {
                        if (viewHolder.editeNumber?.text.toString().length > 0) {
                            filtrationPoint(viewHolder.editeNumber!!,s)
                            item.count = viewHolder.editeNumber?.text.toString().toDouble()
                        } else {
                            item.count = 0.00
                        }
                        chooseMap.put(item.id.toString(),item)
                        // The first block commits the count and reports it; the second recomputes
                        // price with the discount and reports again, so an enabled row gets two
                        // praise calls per change.
                        callBack?.praise(itemSelectIndex, true,chooseMap)
                    }

                    if(viewHolder.editeNumber?.isEnabled as Boolean){
                        if (viewHolder.editeNumber?.text.toString().length > 0) {
                            //数量
                            item.count = viewHolder.editeNumber?.text.toString().toDouble()
                            //金额=数量*单价
                            item.price = item.count!!.times(item.unit_price_new!!.toDouble())
                            //roundUnitPric四舍五入式
                            val roundUnitPric = (Math.round(item.price!! * 100.00) / 100.00).toString()
                            // setText on the total fires its watcher, but a computed Double's
                            // toString contains a dot (e.g. "75.0"), so that digits-only watcher
                            // ignores it.
                            viewHolder.editetotalPrice?.setText(roundUnitPric)
                        }
                        if (item.discount != 0.0) {
                            if (viewHolder.editeNumber?.text.toString().length > 0 && viewHolder.editeDiscount?.text.toString().length > 0) {
                                //折扣-百分比
                                item.discount = viewHolder.editeDiscount?.text.toString().toDouble()
                                item.price = item.count!!.times(item.unit_price_new as Double)
                                val roundUnitPric = item.price!! * (item.discount!! / 100.00)
                                item.price = roundUnitPric

                                val roundUnitPrice = (Math.round(item.price!! * 100.00) / 100.00).toString()
                                viewHolder.editetotalPrice?.setText(roundUnitPrice)
                            }
                        }
                        chooseMap.put(item.id.toString(),item)
                        callBack?.praise(itemSelectIndex, true,chooseMap)
                    }else{
                        item.count = 0.00
                    }
                }else{
                    if(!s.toString().equals("")){
                        ToastUtil.showShortToastCenter("请输入数字！")
                    }else{
                        viewHolder.editetotalPrice?.setText("0.0")
                    }
                }

            }
        }
        viewHolder.editeNumber?.addTextChangedListener(editNumberWatcher)
        viewHolder.editeNumber?.setTag(editNumberWatcher)

        //设置折扣
        val editDiscountWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

            // Trims input as it is typed: a leading 0 followed by anything but a dot collapses the
            // text to "0" (e.g. "05" → "0"), and more than two decimals are cut, e.g. "12.345" →
            // "12.34". Each setText re-enters these callbacks with the shortened text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().startsWith("0")&&s.toString().trim().length > 1) {//第一个字符为0
                    var tp=s.toString().substring(1,2)
                    if(tp==".") {

                    }else{
                        viewHolder.editeDiscount?.setText(s.subSequence(0, 1))
                        viewHolder.editeDiscount?.setSelection(1)
                        return
                    }
                }

                if (s.toString().contains(".")) {//数字保留两位小数
                    if ((s.length - 1 - s.toString().indexOf(".")) > 2) {
                        viewHolder.editeDiscount?.setText(s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1))
                        viewHolder.editeDiscount?.setSelection(s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1).length)
                        }

                    }
                }
            // Stores the typed percent, or 100 for empty text, reports the change, then for a
            // nonzero count recomputes total = count × unit price × discount / 100, e.g. 2 × 50 ×
            // 75 / 100 = 75.0. Disabled rows reset the discount to 100.
            override fun afterTextChanged(s: Editable) {
                if(viewHolder.editeDiscount?.isEnabled as Boolean) {
                    if (viewHolder.editeDiscount?.text.toString().length > 0) {
                        filtrationPoint(viewHolder.editeDiscount!!,s)
                        item.discount = viewHolder.editeDiscount?.text.toString().toDouble()
                    } else {
                        item.discount = 100.00
                    }
                    chooseMap.put(item.id.toString(), item)
                    callBack?.praise(itemSelectIndex, true, chooseMap)
                }

                if(viewHolder.editeDiscount?.isEnabled as Boolean){
                    if (viewHolder.editeDiscount?.text.toString().length > 0) {
                        //折扣金额-百分比
                        item.discount = viewHolder.editeDiscount?.text.toString().toDouble()
                    }
                    if (item.count != 0.0) {
                        if (viewHolder.editeDiscount?.text.toString().length > 0) {
                            //折扣-百分比
                            item.discount = viewHolder.editeDiscount?.text.toString().toDouble()
                            //实际总金额
                            item.price = item.count!!.times(item.unit_price_new as Double)
                            //金额打折百分比（跟据单价和数量总金额乘以折扣率）
                            item.price=item.price!!*(item.discount!! / 100.00)
                            val roundUnitPrice = (Math.round(item.price!! * 100.00) / 100.00).toString()
                            viewHolder.editetotalPrice?.setText(roundUnitPrice)
                        }
                    }
                }else{
                    item.discount = 100.00
                }
            }
        }
        viewHolder.editeDiscount?.addTextChangedListener(editDiscountWatcher)
        viewHolder.editeDiscount?.setTag(editDiscountWatcher)

        //设置新的总价
        val editTotalPriceWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Like the count watcher, only digits-only totals are taken: "54" sets item.price to
            // 54.0 and reports it, while "54.5", or a total written from a computed Double, is
            // ignored here and reaches item.price only through the focus-loss handler, which also
            // derives the discount.
            override fun afterTextChanged(s: Editable) {
                if(s.matches(Regex("\\d+"))) {
                    if (viewHolder.editetotalPrice?.isEnabled as Boolean) {
                        if (viewHolder.editetotalPrice?.text.toString().length > 0) {
                            filtrationPoint(viewHolder.editetotalPrice!!, s)
                            item.price = viewHolder.editetotalPrice?.text.toString().toDouble()
                        } else {
                            item.price = 0.00
                        }
                        chooseMap.put(item.id.toString(), item)
                        callBack?.praise(itemSelectIndex, true, chooseMap)
                    }
            }
            }
        }
        viewHolder.editetotalPrice?.addTextChangedListener(editTotalPriceWatcher)
        viewHolder.editetotalPrice?.setTag(editTotalPriceWatcher)
    }
    /**
     * True when the text holds any character from the CJK ideograph range U+4E00 to U+9FA5; the
     * price, count and total focus handlers use it to replace such text with "0" before parsing.
     */
    fun containsChinese(text: String): Boolean {
        return Regex("[\u4e00-\u9fa5]").containsMatchIn(text)
    }
    /**
     * Shows or hides a product icon left of the caption. setCompoundDrawables uses the drawable's
     * own bounds, which are empty on a freshly loaded drawable, hence the setBounds to its minimum
     * size.
     */
    private fun showIcon(viewHolder: GroupViewHolder, isShow: Boolean) {
        if (isShow) {

            val drawable = context?.resources?.getDrawable(R.mipmap.ch_project_product_ico)
            /// 这一步必须要做,否则不会显示.
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            viewHolder.caption?.setCompoundDrawables(drawable, null, null, null)
            viewHolder.caption?.compoundDrawablePadding=10

        } else {
            viewHolder.caption?.setCompoundDrawables(null, null, null, null)
            viewHolder.caption?.compoundDrawablePadding=0
        }
    }

    /**
     * 处理选择
     */
    private fun selectIitem(item: ProductList?, viewHolder: GroupViewHolder) {
        // Only leaf items toggle: an item whose child list is null or empty is passed on, while
        // one with children is ignored.
        if (item?.child != null) {
            if (item?.child?.size!! <= 0) {
                selectChecked(item,viewHolder)
            }
        } else {
            selectChecked(item,viewHolder)
        }
    }
    /**
     * Toggles isChecked and mirrors it in chooseMap and the callback. On checking, the price field
     * is left disabled while the other three are enabled; when notifyDataSetChanged leads to a
     * rebind, onBindViewHolder sets all four from isChecked again.
     */
    private fun selectChecked(item:ProductList?,viewHolder: GroupViewHolder) {
            if (item!!.isChecked) {
                item!!.isChecked = false
                viewHolder.checked?.isChecked = false
                viewHolder.editPrice?.isEnabled = false
                viewHolder.editeNumber?.isEnabled = false
                viewHolder.editetotalPrice?.isEnabled = false
                viewHolder.editeDiscount?.isEnabled = false

                chooseMap.remove(item.id.toString())
                callBack?.praise(itemSelectIndex, false,chooseMap)
            } else {
                item!!.isChecked = true
                viewHolder.checked?.isChecked = true
                viewHolder.editPrice?.isEnabled = false
                viewHolder.editeNumber?.isEnabled = true
                viewHolder.editetotalPrice?.isEnabled = true
                viewHolder.editeDiscount?.isEnabled = true
                chooseMap.put(item.id.toString(),item)
                callBack?.praise(itemSelectIndex, true,chooseMap)
            }
        notifyDataSetChanged()
    }

    /**
     * If the text has a second dot, the dot just typed (the one before the caret) is dropped, e.g.
     * "1.2." becomes "1.2". The caret stays where the dot was.
     */
    public fun filtrationPoint(edit:EditText,s:CharSequence){
        //只能有一个点
        if ((edit.text.toString().indexOf(".")) >= 0 &&
                (edit.text.toString().indexOf(".", edit.text.toString().indexOf(".") + 1) > 0)) {
            //数字中只能有一个点
            val text = edit.text.toString()
            // Searches back from the character before the caret for the dot to drop; if the caret
            // sits before every dot, lastIndexOf returns -1 and the last dot is dropped instead.
            var dot = text.lastIndexOf(".", edit.selectionStart - 1)
            if (dot < 0) dot = text.lastIndexOf(".")
            // setText re-enters the calling TextWatcher; by then only one dot remains, so this
            // branch does not run again.
            edit.setText(text.removeRange(dot, dot + 1))
            edit.setSelection(dot)
        }
        // 以点开头时前面补0
        val resultStr=s.toString().trim()
        // Only the exact trimmed text "." matches, becoming "0." with the caret after the dot;
        // ".5" entered at once is left as is.
        if(resultStr==".") {
            edit.setText("0" + s)
            edit.setSelection(2)
        }
    }
}
