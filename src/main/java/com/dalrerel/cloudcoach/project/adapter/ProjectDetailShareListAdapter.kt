/*
 * Binds a list of cost-share partners to rows, each with an amount box and a percentage box that
 * are linked through the shared total in amount. Editing either box writes both splitMoney and
 * splitRate back into the bound item through text watchers. Losing focus redraws both boxes from
 * the item, formatted to six and two decimals. Watchers are tracked per EditText, so a recycled
 * row drops its old watcher before new text is set. getSelected and checkSum read the whole list
 * afterwards: the first maps rows to members, and the second checks that the rates add up to 100.
 */
package com.dalrerel.cloudcoach.project.adapter

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.person.model.ProductList
import com.dalrerel.cloudcoach.project.model.ProjectCloseInfoModel
import com.dalrerel.cloudcoach.project.viewholder.ProjectDetailShareListViewHolder

class ProjectDetailShareListAdapter(context: Context) : BaseAdapter<ProjectCloseInfoModel.PartnersDTO>(context) {
    override fun getLayoutId(): Int {
        return R.layout.ch_project_detail_share_list_item
    }

    override fun getViewHolder(view: View): BaseViewHolder {
        return ProjectDetailShareListViewHolder(view)
    }

    /**
     * Stays 0.0 until assigned. calcRate divides by it, so with 0.0 a rate comes out infinite or
     * NaN rather than throwing.
     */
    var amount = 0.0
    var chooseMap = HashMap<String, ProductList>()
    /**
     * Keeps the watcher added to each box, so unwatch can remove exactly that one when the view is
     * rebound.
     */
    private val textWatchers = HashMap<EditText, TextWatcher>()
    /**
     * Raised while the amount box's focus listener rewrites both boxes, so the watchers skip that
     * text instead of saving it back to the item.
     */
    private var settingText = false

    private fun watch(view: EditText?, watcher: TextWatcher) {
        view ?: return
        view.addTextChangedListener(watcher)
        textWatchers[view] = watcher
    }

    private fun unwatch(view: EditText?) {
        view ?: return
        textWatchers.remove(view)?.let { view.removeTextChangedListener(it) }
    }

    private fun getValue(text: String?): Double{
        if (TextUtils.isEmpty(text)) {
            return 0.0
        }
        return text!!.toDouble()
    }

    private fun getValue(text: Double?): Double{
        return text ?: 0.0
    }


    /**
     * Gives money as a percentage of amount. For example, 250.0 of an amount of 1000.0 gives 25.0,
     * and null money counts as 0.
     */
    private fun calcRate(money: Double?): Double {
        return (money ?: 0.0) / amount * 100
    }

    /**
     * Reverses calcRate: a rate of 25.0 on an amount of 1000.0 gives 250.0.
     */
    private fun calcMoney(rate: Double?): Double {
        return (rate ?: 0.0) * amount / 100

    }

    /**
     * Builds one Member per row from userid and realname. An unset dataList yields an empty list.
     */
    fun getSelected(): ArrayList<CommMember> {
        val commMembers = ArrayList<CommMember>()
        dataList?.apply {
            for (item in this) {
                val temp = Member().apply {
                    id = item.userid
                    name = item.realname
                }
                commMembers.add(temp);
            }
        }
        return commMembers
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val holder: ProjectDetailShareListViewHolder = viewHolder as ProjectDetailShareListViewHolder
        val item = dataList?.get(position)
        holder.splitNameView?.setText("分摊人：" + item?.realname)
        holder.splitDeptNameView?.setText("部门：" + item?.depName)
        val money = getValue(item?.splitMoney)
        var rate = getValue(item?.splitRate)
        // Watchers left from an earlier bind of this recycled view are removed first. Otherwise
        // the setText calls below would fire them and write this row's text into the item at their
        // old position.
        unwatch(holder.amountEditTextView)
        unwatch(holder.rateEditTextView)
        holder.amountEditTextView?.setText("%.6f".format(money))
        holder.rateEditTextView?.setText("%.2f".format(rate))
        holder.amountEditTextView?.setTag(position)
        holder.rateEditTextView?.setTag(position)
        // The delete button shows only when isSys is 0. Any other value hides it but keeps its
        // space.
        holder.delButton?.setVisibility(if (item?.isSys == 0) View.VISIBLE else View.INVISIBLE)

        watch(holder.amountEditTextView, object: TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            // Uses the position captured at bind time. Typing 250 with amount 1000 stores
            // splitMoney 250.0 and splitRate 25.0. Unparseable text is caught, and the item keeps
            // its previous values.
            override fun afterTextChanged(editable: Editable?) {
                if (settingText) return
                try {
                    val text = editable.toString()
                    val money = getValue(text)
                    dataList?.get(position)?.splitMoney = money
                    dataList?.get(position)?.splitRate = calcRate(money)
                } catch (_: Exception) {
                }
            }
        })

        watch(holder.rateEditTextView, object: TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            // Mirrors the amount watcher: a rate of 25 with amount 1000 stores splitRate 25.0 and
            // splitMoney 250.0.
            override fun afterTextChanged(editable: Editable?) {
                if (settingText) return
                try {
                    val text = editable.toString()
                    val rate = getValue(text)
                    dataList?.get(position)?.splitRate = rate
                    dataList?.get(position)?.splitMoney = calcMoney(rate)
                } catch (_: Exception) {
                }
            }
        })

        // On blur both boxes are redrawn from the item. settingText keeps the watchers from saving
        // the rounded text back, so the stored values keep their full precision.
        holder.amountEditTextView?.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                val money = getValue(item?.splitMoney)
                val rate = calcRate(money)
                settingText = true
                holder.amountEditTextView?.setText("%.6f".format(money))
                holder.rateEditTextView?.setText("%.2f".format(rate))
                settingText = false
            }
        }

        // Redraws both boxes from the item's stored rate and recomputes the amount from it. These
        // setText calls are made without raising settingText.
        holder.rateEditTextView?.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                val rate = getValue(item?.splitRate)
                val money = calcMoney(rate)
                holder.rateEditTextView?.setText("%.2f".format(rate))
                holder.amountEditTextView?.setText("%.6f".format(money))
            }
        }
    }

    /**
     * Returns an empty string when the rates pass and the message to show otherwise. For example,
     * 33.33 + 33.33 + 33.34 rounds to 10000 and passes.
     */
    fun checkSum(): String {
        var sum = 0.0
        dataList?.apply {
            for(item in this) {
                sum += item.splitRate ?: 0.0
            }
        }

        // The total must be 100 at the two decimals the rate boxes show. Rows with a null rate add 0.
        if (Math.round(sum * 100) == 10000L) {
            return ""
        }

        return "分摊比例不为100%，请检查"
    }
}
