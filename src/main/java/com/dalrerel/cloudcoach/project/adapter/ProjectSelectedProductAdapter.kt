/*
 * Binds a list of ProductList rows. Each row shows a name indented by level, a unit price, a count
 * and a total, and the user can tick leaf rows and edit their count and total. Selection is kept
 * in two places that stay in step: the item's isChecked flag, and chooseMap, which is keyed by the
 * item's id string and exposed through selectList. onBindViewHolder detaches the TextWatchers left
 * on a recycled row, fills the fields, then attaches new watchers and listeners that write edits
 * back into the bound item and into chooseMap. itemChecked toggles a row and rebinds the whole
 * list, and filtrationPoint cleans up decimal input from inside the watchers.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.person.model.ProductList
import java.text.DecimalFormat

/**
 * 商品-已选商品组 适配器
 */
class ProjectSelectedProductAdapter(context: Context) : BaseAdapter<ProductList>(context) {
    override fun getLayoutId(): Int = R.layout.ch_project_selector_product_group_item

    override fun getViewHolder(itemView: View): BaseViewHolder = GroupViewHolder(itemView)
    // 已选择数据
    var chooseMap = HashMap<String, ProductList>()

    /**
     * A live view of chooseMap's values, in HashMap order rather than list order. It reads the
     * current map on each access, so it follows a replaced chooseMap, and removing from it removes
     * from the map.
     */
    val selectList: MutableCollection<ProductList>
        get() = chooseMap.values

    /**
     * The field lookups are nullable, so a layout lacking any of these ids still binds. The bind
     * code guards most uses with ?., but the watchers and focus listeners use !! on the field they
     * belong to.
     */
    class GroupViewHolder(view: View) : BaseViewHolder(view) {
        var caption: TextView? = view.findViewById(R.id.caption)
        //单价
        var editPrice: EditText? = view.findViewById(R.id.editPrice)
        //数量
        var editeNumber: EditText? = view.findViewById(R.id.editeNumber)
        //总价
        var editetotalPrice: EditText? = view.findViewById(R.id.editetotalPrice)
        var checked: CheckBox? = view.findViewById(R.id.checked)
        var priceLayout: LinearLayout? = view.findViewById(R.id.priceLayout)
        var numberTotalLayout: LinearLayout? = view.findViewById(R.id.numberTotalLayout)
    }

    /**
     * Order matters here: old watchers are removed before setText, so filling the fields cannot
     * fire a watcher still tied to the item this row showed before. New watchers are added only
     * after the text is set.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as GroupViewHolder
        // Each field's tag holds the watcher added on its previous bind. Without removing it,
        // watchers would pile up on recycled rows.
        if (viewHolder.editPrice != null) {
            val oldWatcher = viewHolder.editPrice!!.tag as? TextWatcher
            if (oldWatcher != null) {
                viewHolder.editPrice!!.removeTextChangedListener(oldWatcher)
            }
        }
        if (viewHolder.editeNumber != null) {
            val oldWatcher = viewHolder.editeNumber!!.tag as? TextWatcher
            if (oldWatcher != null) {
                viewHolder.editeNumber!!.removeTextChangedListener(oldWatcher)
            }
        }
        if (viewHolder.editetotalPrice != null) {
            val oldWatcher = viewHolder.editetotalPrice!!.tag as? TextWatcher
            if (oldWatcher != null) {
                viewHolder.editetotalPrice!!.removeTextChangedListener(oldWatcher)
            }
        }

        // dataList must be non-null here, and position must be within it.
        val item = dataList!![position]
        viewHolder.caption?.text = item.name
        // The indent is level × 25 px, so a level-2 row starts 50 px in.
        viewHolder.caption?.setPadding(item.level.toInt() * 25, 0, 0, 0)

        // Always shows two decimals and at least one integer digit: 12.5 shows "12.50" and 0 shows
        // "0.00".
        val numberFormat2 = DecimalFormat("########0.00")
        viewHolder.editPrice?.setText(numberFormat2.format(item.unit_price_new))

        // Whole counts show no decimals, so a count of 3.0 shows "3"; a fractional count such as 2.5 shows "2.5".
        val numberFormat = DecimalFormat("########0")
        //不存在小数则不显示小数点
        val countStr = if (item.count != null && item.count!! % 1.0 != 0.0) item.count.toString() else numberFormat.format(item.count)
        viewHolder.editeNumber?.setText(countStr)
        viewHolder.editetotalPrice?.setText(numberFormat2.format(item.price))

        // A row with a non-empty child list acts as a group header: its price and count/total
        // areas are INVISIBLE (keeping their space), the checkbox is GONE and the icon is removed.
        // A null or empty child list makes the row a selectable leaf.
        if (item.child != null) {
            if (item.child!!.size > 0) {
                viewHolder.priceLayout?.visibility = View.INVISIBLE
                viewHolder.numberTotalLayout?.visibility = View.INVISIBLE
                viewHolder.checked?.visibility = View.GONE
                showIcon(viewHolder, false)
            } else {
                showIcon(viewHolder, true)
                viewHolder.priceLayout?.visibility = View.VISIBLE
                viewHolder.numberTotalLayout?.visibility = View.VISIBLE
                viewHolder.checked?.visibility = View.VISIBLE
            }
        } else {
            showIcon(viewHolder, true)
            viewHolder.priceLayout?.visibility = View.VISIBLE
            viewHolder.numberTotalLayout?.visibility = View.VISIBLE
            viewHolder.checked?.visibility = View.VISIBLE
        }

        // The unit price field is disabled in both states. A ticked row enables only count and
        // total, and caption.isSelected mirrors the tick for selected-state styling.
        if (item.isChecked) {
            viewHolder.checked?.isChecked = true
            viewHolder.editPrice?.isEnabled = false
            viewHolder.editeNumber?.isEnabled = true
            viewHolder.editetotalPrice?.isEnabled = true
            viewHolder.caption?.isSelected = true
        } else {
            viewHolder.checked?.isChecked = false
            viewHolder.editPrice?.isEnabled = false
            viewHolder.editeNumber?.isEnabled = false
            viewHolder.editetotalPrice?.isEnabled = false
            viewHolder.caption?.isSelected = false
        }

        // The checkbox, caption and price area all route to the same toggle, which ignores group
        // headers.
        viewHolder.checked?.setOnClickListener {
            itemChecked(item, viewHolder)
        }

        viewHolder.caption?.setOnClickListener {
            itemChecked(item, viewHolder)
        }

        viewHolder.priceLayout?.setOnClickListener {
            itemChecked(item, viewHolder)
        }

        // On leaving an enabled count field, count is parsed and the total is recomputed as count
        // × unit_price_new, then written unformatted: 3 × 12.5 gives "37.5". That setText fires
        // the total watcher, which stores the same value again. A disabled field resets count to
        // 0.0. Gaining focus on exactly "0" clears the field for fresh typing.
        viewHolder.editeNumber?.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                //失去焦点时
                if (viewHolder.editeNumber!!.isEnabled) {
                    if (viewHolder.editeNumber?.text.toString().isNotEmpty()) {
                        item.count = viewHolder.editeNumber?.text.toString().toDouble()
                        item.price = item.count!! * item.unit_price_new!!
                        viewHolder.editetotalPrice?.setText(item.price.toString())
                    }
                } else {
                    item.count = 0.0
                }
            } else if (viewHolder.editeNumber?.text.toString() == "0") {
                viewHolder.editeNumber?.setText("")
            }
        }

        // On leaving an enabled, non-empty total field, its text becomes item.price. A disabled
        // field resets price to 0.0.
        viewHolder.editetotalPrice?.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                //失去焦点时
                if (viewHolder.editetotalPrice!!.isEnabled) {
                    if (viewHolder.editetotalPrice?.text.toString().isNotEmpty()) {
                        item.price = viewHolder.editetotalPrice?.text.toString().toDouble()
                    }
                } else {
                    item.price = 0.0
                }
            } else if (viewHolder.editetotalPrice?.text.toString() == "0") {
                viewHolder.editetotalPrice?.setText("0")
            }
        }

        // Returning true consumes the IME action, so Next or Enter just moves focus to the next
        // view below, which in turn fires the focus listeners above.
        viewHolder.editPrice?.setOnEditorActionListener { v, actionId, event ->
            if (v != null) {
                //全部下一步，最后回车
                v.focusSearch(View.FOCUS_DOWN)?.requestFocus(View.FOCUS_DOWN);
            }
            true
        }

        viewHolder.editeNumber?.setOnEditorActionListener { v, actionId, event ->
            if (v != null) {
                //全部下一步，最后回车
                v.focusSearch(View.FOCUS_DOWN)?.requestFocus(View.FOCUS_DOWN);
            }
            true
        }

        viewHolder.editetotalPrice?.setOnEditorActionListener { v, actionId, event ->
            if (v != null) {
                //全部下一步，最后回车
                v.focusSearch(View.FOCUS_DOWN)?.requestFocus(View.FOCUS_DOWN);
            }
            true
        }

        //添加价格监听
        val priceWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Acts only while the field is enabled. filtrationPoint may replace the text and
            // re-enter this watcher, so the value is read from the field's current text, not from
            // s. An empty field stores 0.0. Each accepted change puts the item in chooseMap under
            // its id again, replacing any earlier entry.
            override fun afterTextChanged(s: Editable) {
                if (viewHolder.editPrice!!.isEnabled) {
                    if (viewHolder.editPrice!!.text.toString().isNotEmpty()) {
                        filtrationPoint(viewHolder.editPrice!!, s)
                        item.price = viewHolder.editPrice!!.text.toString().toDouble()
                    } else {
                        item.price = 0.0
                    }

                    chooseMap[item.id.toString()] = item
                }
            }
        }
        // The watcher is also kept in the tag so the next bind of this row can detach it.
        viewHolder.editPrice?.addTextChangedListener(priceWatcher)
        viewHolder.editPrice?.tag = priceWatcher

        //添加数量监听
        val numberWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Follows the same flow as the price watcher but writes item.count. On a ticked row it
            // runs on each keystroke, while the total is only recomputed when the field loses
            // focus.
            override fun afterTextChanged(s: Editable) {
                if (viewHolder.editeNumber!!.isEnabled) {
                    if (viewHolder.editeNumber!!.text.toString().isNotEmpty()) {
                        filtrationPoint(viewHolder.editeNumber!!, s)
                        item.count = viewHolder.editeNumber!!.text.toString().toDouble()
                    } else {
                        item.count = 0.0
                    }

                    chooseMap[item.id.toString()] = item
                }
            }
        }

        viewHolder.editeNumber?.addTextChangedListener(numberWatcher)
        viewHolder.editeNumber?.tag = numberWatcher

        //添加总价监听
        val totalPriceWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Writes item.price from the total field. It also runs when the count field's focus
            // listener sets a computed total.
            override fun afterTextChanged(s: Editable) {
                if (viewHolder.editetotalPrice!!.isEnabled) {
                    if (viewHolder.editetotalPrice!!.text.toString().isNotEmpty()) {
                        filtrationPoint(viewHolder.editetotalPrice!!, s)
                        item.price = viewHolder.editetotalPrice!!.text.toString().toDouble()
                    } else {
                        item.price = 0.0
                    }

                    chooseMap[item.id.toString()] = item
                }
            }
        }

        // Uses the same tag pairing as the other two fields; all three are removed together at the
        // start of the next bind.
        viewHolder.editetotalPrice?.addTextChangedListener(totalPriceWatcher)
        viewHolder.editetotalPrice?.tag = totalPriceWatcher
    }

    /**
     * 显示或隐藏图标
     */
    private fun showIcon(viewHolder: GroupViewHolder, isShow: Boolean) {
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // from its minimum size first.
        if (isShow) {
            val nav_up = context?.resources?.getDrawable(R.mipmap.ch_project_product_ico)
            nav_up?.setBounds(0, 0, nav_up.minimumWidth, nav_up.minimumHeight);
            viewHolder.caption?.setCompoundDrawables(nav_up, null, null, null)
            viewHolder.caption?.compoundDrawablePadding = 10
        } else {
            viewHolder.caption?.setCompoundDrawables(null, null, null, null)
            viewHolder.caption?.compoundDrawablePadding = 0
        }
    }

    /**
     * Toggles only leaf rows, those with a null or empty child list; clicks on header rows do
     * nothing.
     */
    private fun itemChecked(item: ProductList?, viewHolder: GroupViewHolder) {
        // Updates the clicked row's views at once, adds or removes the item in chooseMap by its id
        // string, and flips isChecked. notifyDataSetChanged then rebinds every row so all views
        // agree with the data.
        val selectChecked: (ProductList?, GroupViewHolder, ProjectSelectedProductAdapter) -> Unit = { it, holder, adapter ->
            if (it?.isChecked!!) {
                holder.checked?.isChecked = false
                holder.editPrice?.isEnabled = false
                holder.editeNumber?.isEnabled = false
                holder.editetotalPrice?.isEnabled = false
                holder.caption?.isSelected = false
                adapter.chooseMap.remove(it.id.toString())
            } else {
                holder.checked?.isChecked = true
                holder.editPrice?.isEnabled = false
                holder.editeNumber?.isEnabled = true
                holder.editetotalPrice?.isEnabled = true
                holder.caption?.isSelected = true
                adapter.chooseMap.put(it.id.toString(), it)
            }
            it?.isChecked = !it?.isChecked!!
            adapter.notifyDataSetChanged()
        }

        if (item?.child != null) {
            if (item.child!!.size <= 0) {
                selectChecked(item, viewHolder, this)
            }
        } else {
            selectChecked(item, viewHolder, this)
        }
    }

    /**
     * 过滤两个小数点
     */
    internal fun filtrationPoint(edit: EditText, s: CharSequence) {
        // If a second "." follows the first, the dot just typed (the one before the cursor) is
        // dropped, for example "1.2." becomes "1.2". The setText calls this watcher again, and the
        // shortened text then passes.
        if (edit.text.toString().indexOf(".") >= 0) {
            // True only when a second "." appears after the first one.
            if (edit.text.toString().indexOf(".", edit.text.toString().indexOf(".") + 1) > 0) {
                val text = edit.text.toString()
                // Looks for the dot at or before the cursor. With the cursor at 0 the search
                // starts at -1 and finds nothing, so the next line falls back to the last dot. For
                // example, "1.." with the cursor at 3 loses the dot at index 2, giving "1." with
                // the cursor at 2.
                var dot = text.lastIndexOf(".", edit.selectionStart - 1)
                if (dot < 0) dot = text.lastIndexOf(".")
                edit.setText(text.removeRange(dot, dot + 1))
                edit.setSelection(dot)
            }
        }
        // A lone "." becomes "0." with the cursor after the dot at index 2. The re-entered watcher
        // then accepts "0." and parses it as 0.0.
        if (s.toString().trim().substring(0).equals(".")) {
            edit.setText("0$s")
            edit.setSelection(2)
        }
    }
}
