/*
 * Binds a list of invoice product rows, with one footer row that shows the total invoice amount.
 * Each bind resets the row's visibility, check state and entered amount from its model, then
 * attaches fresh listeners. The checkbox toggles selection through selectIitem. The amount field
 * writes its text back to the model when focus leaves and on each edit. A selection change, or an
 * edit to a checked row, is reported through CallBack. The text watcher is kept in the EditText
 * tag so that the next bind of a recycled holder detaches it first.
 */
package com.dalrerel.cloudcoach.business.invoice.adapter

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.invoice.model.InvoiceSelectNewProductModel
import com.dalrerel.cloudcoach.business.invoice.viewholder.CreatInvoiceNewProductViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.widget.ToastUtil

class CreatInvoiceNewProductAdapter(context: Context) : BaseAdapter<InvoiceSelectNewProductModel>(context) {
    private var callBack: CallBack? = null
    var chooseMap = hashMapOf<String, InvoiceSelectNewProductModel>()
    /**
     * When true, a checkbox click re-checks the box and shows a toast, so a row's selection cannot
     * be cleared.
     */
    var isEdite: Boolean = false
    var itemSelectIndex = 0
    /**
     * Read only when the footer row binds, so the owner must refresh that row after changing it.
     */
    var moreMoney: String? = "0"

    override fun getViewHolder(itemView: View): BaseViewHolder {
        return CreatInvoiceNewProductViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder = holder as CreatInvoiceNewProductViewHolder
        val allData = dataList

        val model = allData?.get(position)

        // Detaching before setText on the amount field keeps the previous row's watcher from
        // firing and writing this row's text into the earlier model.
        if (viewHolder.editeMoney?.tag is TextWatcher) {
            viewHolder.editeMoney?.removeTextChangedListener(viewHolder.editeMoney?.tag as TextWatcher)
        }

        // Stored on every bind so that callbacks report the row's current adapter position.
        model?.positonIndex = position
        // A null model and a footer model both render as the footer: only productMoney is visible.
        if (model == null || model.isProductFooter) {
            viewHolder.checked?.visibility = View.GONE
            viewHolder.productName?.visibility = View.GONE
            viewHolder.typeName?.visibility = View.GONE
            viewHolder.proNum?.visibility = View.GONE
            viewHolder.totalMoney?.visibility = View.GONE
            viewHolder.haveMoney?.visibility = View.GONE
            viewHolder.noHaveMoney?.visibility = View.GONE
            viewHolder.currentMoney?.visibility = View.GONE
            viewHolder.editeMoney?.visibility = View.GONE
            viewHolder.productMoney?.visibility = View.VISIBLE
            viewHolder.productMoney?.text = "合计开票金额:" + moreMoney + "万"
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
        } else {
            viewHolder.productName?.visibility = View.VISIBLE
            viewHolder.typeName?.visibility = View.VISIBLE
            viewHolder.proNum?.visibility = View.VISIBLE
            viewHolder.totalMoney?.visibility = View.VISIBLE
            viewHolder.haveMoney?.visibility = View.VISIBLE
            viewHolder.noHaveMoney?.visibility = View.VISIBLE
            viewHolder.currentMoney?.visibility = View.VISIBLE
            viewHolder.editeMoney?.visibility = View.VISIBLE
            viewHolder.productMoney?.visibility = View.GONE
            viewHolder.checked?.visibility = View.VISIBLE
            if (model.isChecked) {
                viewHolder.checked!!.isChecked = true
            } else {
                viewHolder.checked!!.isChecked = false
            }
            viewHolder.productName?.text = model?.name
            viewHolder.typeName?.text = "类型:" + model?.type_name
            viewHolder.proNum?.text = "编号:" + model?.num
            viewHolder.totalMoney?.text = "金额(万):" + model?.amount
            viewHolder.haveMoney?.text = "已开票金额(万):" + model?.invoice_money
            viewHolder.noHaveMoney?.text = "未开票金额(万):" + model?.noinvoice_money
            viewHolder.editeMoney?.setText(model?.input_money)
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
        }
        // This listener captures the model as bound, so a recycled holder gets a new listener on
        // its next bind.
        viewHolder.checked?.setOnClickListener {
            if (isEdite == true) {
                viewHolder.checked?.isChecked = true
                ToastUtil.showLongToast("编辑发票不可取消！")
            } else {
                selectIitem(model!!, viewHolder)
            }
        }
        // Gaining focus clears a lone "0" so the user types over it. Losing focus stores the text,
        // or "0" when the field is empty.
        viewHolder.editeMoney?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (viewHolder.editeMoney?.text.toString().equals("0")) {
                    viewHolder.editeMoney?.setText("")
                }
            } else {
                val money = viewHolder.editeMoney?.text.toString()
                if (money?.length!!>0 ) {
                    model?.input_money = money
                }else{
                    model?.input_money = "0"
                }
            }
        }
        // Moves focus to the next focusable view below and consumes the action by returning true.
        viewHolder.editeMoney?.setOnEditorActionListener { v, actionId, event ->
            val v1 = v?.focusSearch(View.FOCUS_DOWN)
            if (v1 != null) {
                v1.requestFocus(View.FOCUS_DOWN)
            }
            return@setOnEditorActionListener true
        }
        val watcher = object :TextWatcher{
            // For an unusable amount: with noinvoice_money "5" and input "6", compareTo is 1, so a
            // toast shows and the text is reset to "5". That setText re-enters this watcher with
            // "5", which compares equal and is stored. If either value fails to parse, compareTo
            // stays null, counts as 0, and only the format check runs.
            override fun afterTextChanged(s: Editable) {
                val money = viewHolder.editeMoney?.text.toString()
                if (money?.length!!>0 ) {
                        // May call setText, which runs this watcher again on the corrected text.
                        filtrationPoint(viewHolder.editeMoney!!,s)
                    var compareTo:Int? = null
                    val noinvoice_money = model?.noinvoice_money?.toDoubleOrNull()
                    val inputMoney = s.toString().toDoubleOrNull()
                    if(noinvoice_money!=null && inputMoney!=null){
                        compareTo = inputMoney.compareTo(noinvoice_money)
                    }
                    when {
                        ((compareTo ?: 0) > 0) -> {
                            ToastUtil.showShortToast("只能输入大于0且小于未开票金额！")
                            viewHolder.editeMoney?.setText(model?.noinvoice_money)
                        }
                        else -> {
                            if (s.isNotEmpty()) {
                                // Allows digits, optionally followed by a dot and at most six
                                // decimals. For example, "1.1234567" fails and its last character
                                // is deleted, leaving "1.123456".
                                val regex = "^[0-9]+(\\.[0-9]{0,6})?\$"
                                val input = s.toString()

                                if (!Regex(regex).matches(input)) {
                                    s.delete(s.length - 1, s.length)
                                    ToastUtil.showShortToast("只能输入小数点后6位小数")
                                }
                            }
                            model?.input_money = viewHolder.editeMoney?.text.toString()
                        }
                    }
                }else{
                    // An empty field counts as zero.
                    model?.input_money = "0"
                }
                //选中更新总金额
                if (model?.isChecked == true) {
                    callBack?.praise(model.positonIndex,false,model)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        }
        viewHolder.editeMoney?.addTextChangedListener(watcher)
        viewHolder.editeMoney?.tag = watcher
    }

    /**
     * Toggles the model's selection and copies the field's current text into input_money before
     * reporting, so the callback sees the amount on screen. The new state goes to the checkbox and
     * to the callback.
     */
    private fun selectIitem(item: InvoiceSelectNewProductModel, viewHolder: CreatInvoiceNewProductViewHolder) {
        if (item?.isChecked == true) {
            item.isChecked = false
            item.input_money = viewHolder.editeMoney?.text.toString()
            viewHolder.checked?.isChecked = false
            callBack?.praise(item.positonIndex,false,item)
        } else {
            item.isChecked = true
            item.input_money = viewHolder.editeMoney?.text.toString()
            viewHolder.checked?.isChecked = true
            callBack?.praise(item.positonIndex,true,item)
        }
    }

    fun setCallBack(value: CallBack) {
        callBack = value
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_creat_invoice_new_product_list_layout
    }

    interface CallBack {
        fun praise(index: Int,isSelect: Boolean, item: InvoiceSelectNewProductModel)
    }

    /**
     * When the text holds a second dot, removes the dot nearest before the cursor, or the last dot
     * if none is before it, and puts the cursor where it was. Example: in "1.2.3" with the cursor
     * at 4, lastIndexOf(".", 3) is 3, the text becomes "1.23" and the cursor 3.
     */
    internal fun filtrationPoint(edit: EditText, s: CharSequence?) {
        if (edit.text.toString().indexOf(".") >= 0) {
            if (edit.text.toString().indexOf(".", edit.text.toString().indexOf(".") + 1) > 0) {
                //第二个小数点的位置后面的字符串不能再要
                val text = edit.text.toString()
                var dot = text.lastIndexOf(".", edit.selectionStart - 1)
                if (dot < 0) dot = text.lastIndexOf(".")
                edit.setText(text.removeRange(dot, dot + 1))
                edit.setSelection(dot)
            }
        }
        // A trimmed text of exactly "." becomes "0.", with the cursor after the dot.
        val stFirst = s.toString().trim().substring(0)
        if (stFirst == ".") {
            //第一个不可输入 .
            edit.setText("0$s")
            edit.setSelection(2)
        }
    }
}
