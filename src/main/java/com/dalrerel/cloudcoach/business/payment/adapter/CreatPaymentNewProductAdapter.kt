/*
 * Binds the product rows of a payment form. An ordinary row shows the product's figures, a
 * checkbox and an amount input. A footer row (isProductFooter) shows only the total held in
 * moreMoney. Typing in the amount field runs a TextWatcher that trims an extra dot, caps the value
 * at the unpaid amount, limits it to six decimals, stores it in input_money and reports checked
 * rows through CallBack.praise. Ticking the box goes through selectIitem, unless isEdite blocks
 * it. Holders are reused, so each bind first detaches the watcher kept in the input's tag.
 */
package com.dalrerel.cloudcoach.business.payment.adapter

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.payment.model.InvoiceCollectionProductModel
import com.dalrerel.cloudcoach.business.payment.viewholder.CreatPaymentNewProductViewHolder
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.widget.ToastUtil

class CreatPaymentNewProductAdapter constructor(context: Context) : BaseAdapter<InvoiceCollectionProductModel>(context) {
    /**
     * Text placed between the footer's label and the 万 unit.
     */
    var moreMoney: String? = "0"
    var isReceivable:Boolean ? = false
    /**
     * When true, a checkbox click re-ticks the box and shows a toast instead of toggling the item.
     */
    var isEdite = false
    override fun getViewHolder(itemView: View): BaseViewHolder {
        return CreatPaymentNewProductViewHolder(itemView)
    }
    var itemSelectIndex=0 //选中第几个item

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val holder1=holder as CreatPaymentNewProductViewHolder
        val dataList = this.dataList
        val model=  dataList?.get(position)

        //删除输入框的监听
        if (holder1.editeMoney?.tag is TextWatcher) {
            holder1.editeMoney?.removeTextChangedListener(holder1.editeMoney?.tag as TextWatcher)
        }
       //位置标记
        model?.positonIndex=position
        // A null model or a footer model gets the footer layout, which hides the checkbox and the
        // input.
        if (model != null && !model.isProductFooter){
            holder1.productName?.visibility=View.VISIBLE
            holder1.typeName?.visibility=View.VISIBLE
            holder1.proNum?.visibility=View.VISIBLE
            holder1.totalMoney?.visibility=View.VISIBLE
            holder1.haveMoney?.visibility=View.VISIBLE
            holder1.noHaveMoney?.visibility=View.VISIBLE
            holder1.currentMoney?.visibility=View.VISIBLE
            holder1.editeMoney?.visibility=View.VISIBLE
            holder1.productMoney?.visibility=View.GONE
            holder1.checked?.visibility=View.VISIBLE
            if(model.isChecked) {
                holder1.checked!!.isChecked =true
            }else{
                holder1.checked!!.isChecked =false
            }
            holder1.productName?.text=model.name
            holder1.typeName?.text="类型:"+model.type_name
            holder1.proNum?.text="编号:"+model.num
            holder1.totalMoney?.text="金额(万):"+model.amount
            holder1.haveMoney?.text="已回款金额(万):"+model.payment_money
            holder1.noHaveMoney?.text="未回款金额(万):"+model.unpayment_money
            // Runs while no watcher is attached, so filling the field does not fire the
            // afterTextChanged logic.
            holder1.editeMoney?.setText(model.input_money )
            holder1.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
        }else{
            holder1.checked?.visibility=View.GONE
            holder1.productName?.visibility=View.GONE
            holder1.typeName?.visibility=View.GONE
            holder1.proNum?.visibility=View.GONE
            holder1.totalMoney?.visibility=View.GONE
            holder1.haveMoney?.visibility=View.GONE
            holder1.noHaveMoney?.visibility=View.GONE
            holder1.currentMoney?.visibility=View.GONE
            holder1.editeMoney?.visibility=View.GONE
            holder1.productMoney?.visibility=View.VISIBLE
            holder1.productMoney?.text="合计开票金额:"+moreMoney+"万"
            holder1.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
        }

        // Closes over this bind's model. It is set again on each bind, so a reused holder acts on
        // its current row.
        holder1.checked?.setOnClickListener(View.OnClickListener {
            //编辑回款信息的时候是不可以取消报文信息
            if (isEdite){
                holder1.checked?.isChecked=true
                ToastUtil.showLongToast("编辑回款不可取消！")
            }else{
                // The checkbox is only visible for non-null, non-footer models, so model is set
                // when a click arrives here.
                selectIitem(model!!,holder1)
            }
        })
        // When focus leaves, the field's text is saved, and an empty field is stored as "0".
        holder1.editeMoney?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (holder1.editeMoney?.text.toString()=="0"){
                    holder1.editeMoney?.setText("0")
                }
            } else {
                //存起金额
                if (holder1.editeMoney?.text.toString().length > 0) {
                    model?.input_money= holder1.editeMoney?.text.toString()
                }else{
                    model?.input_money="0"
                }
            }
        }
        //编辑完成后焦点移到下一个输入框
        holder1.editeMoney?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Moves focus to the next focusable view below, and returning true marks the
                // editor action as handled.
                val view = v?.focusSearch(View.FOCUS_DOWN)
                view?.requestFocus(View.FOCUS_DOWN)
                return true
            }
        })
        //监听数据变化
        val textWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                //获取输入金额的文本内容
                val userNameMoney = holder1.editeMoney?.text.toString()
                if (userNameMoney.length > 0) {
                    //过滤多余的小数点
                    filtrationPoint( holder1.editeMoney!!,s)
                    //输入的内容的大于未回款金额那么就默认设置未回款金额
                    val compare = model?.unpayment_money?.toDoubleOrNull()?.let { unpayMoney ->
                        s.toString().toDoubleOrNull()?.compareTo(unpayMoney)
                    }
                    if (compare != null && compare > 0) {
                        ToastUtil.showShortToast("只能输入大于0且小于未回款金额！")
                        // This setText runs the watcher again with the capped value, which then
                        // passes this check and is stored.
                        holder1.editeMoney?.setText(model?.unpayment_money)
                    }else{
                        if (s.length > 0) {
                            val temp = s.toString()
                            // Allows digits, optionally followed by a dot and up to six decimals.
                            // For example, "1.1234567" fails, its last character is removed, and
                            // "1.123456" remains.
                            val tem = "^[0-9]+(\\.[0-9]{0,6})?\$"
                            if (!temp.matches(tem.toRegex())) {
                                val snum: Editable = s
                                // Deleting from s edits the field's text in place, which runs the
                                // watcher again on the shortened text.
                                snum.delete(s.length - 1, s.length)
                                ToastUtil.showShortToast("只能输入小数点后6位小数")
                            }
                        }
                        model?.input_money= holder1.editeMoney?.text.toString()
                    }
                } else {
                    model?.input_money="0"
                }
                //判断是否选中
                if(model != null && model.isChecked){
                    // Each change to a checked row is reported with isSelect passed as false.
                    callBack?.praise(model.positonIndex,false,model)
                }
            }
        }

        holder1.editeMoney?.addTextChangedListener(textWatcher)
        holder1.editeMoney?.tag = textWatcher
    }

    /**
     * Both branches copy the field's current text into input_money before calling praise, so the
     * callback sees the amount as displayed.
     */
    private fun selectIitem(item: InvoiceCollectionProductModel, viewHolder: CreatPaymentNewProductViewHolder) {
        //判断是否选中
        if(item.isChecked){
            item.isChecked=false
            item.input_money=viewHolder.editeMoney?.text.toString()
            viewHolder.checked?.isChecked=false
            callBack?.praise(item.positonIndex,false,item)
        }else{
            item.isChecked=true
            item.input_money=viewHolder.editeMoney?.text.toString()
            viewHolder.checked?.isChecked=true
            callBack?.praise(item.positonIndex,true,item)
        }
    }

    /**
     * @param edit       输入框
     * @param beautyText 输入的内容
     */
    fun filtrationPoint(edit: EditText, beautyText: CharSequence?) {
        // If a second "." appears, the dot just typed (the one before the cursor) is dropped.
        // For example, "1.2." becomes "1.2".
        if (edit.text.toString().indexOf(".") >= 0) {
            // The search for a second dot starts just after the first one, so a result above 0
            // means the text holds two dots.
            if (edit.text.toString().indexOf(".", edit.text.toString().indexOf(".") + 1) > 0) {
                val text = edit.text.toString()
                // The search looks back from just before the cursor, so the dot just typed is the
                // one removed, with the last dot as the fallback. For example, "1.2." with the
                // cursor at 4 finds index 3 and becomes "1.2" with the cursor at 3.
                var dot = text.lastIndexOf(".", edit.selectionStart - 1)
                if (dot < 0) dot = text.lastIndexOf(".")
                edit.setText(text.removeRange(dot, dot + 1))
                edit.setSelection(dot)
            }
        }
        // A lone "." becomes "0." with the cursor placed after the dot.
        if (beautyText.toString().trim().substring(0) == ".") {
            edit.setText("0" + beautyText)
            edit.setSelection(2)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_creat_payment_new_product_list_layout
    }

    /**
     * Stays null until setCallBack is called, and every call goes through ?., so events are
     * dropped until then.
     */
    private var callBack: CallBack?=null
    fun setCallBack(value: CallBack) {
        this.callBack = value
    }
    /**
     * praise receives the row position, a selection flag and the row's model.
     */
    interface CallBack{
        //判断是否被选中
        fun praise(index:Int,isSelect:Boolean,item:InvoiceCollectionProductModel)
    }

}
