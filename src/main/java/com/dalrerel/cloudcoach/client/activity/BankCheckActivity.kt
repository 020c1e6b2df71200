/*
 * Lets the user search for bank entries and hands the tapped entry back to the calling screen as
 * an activity result. initView first reads the isBankCode flag from the intent, then wires the
 * list adapter and the keyboard search action. A search shows the loading state and calls
 * companyCheckViewModel.bankCheck. The answer comes back through the CompanyBankView callbacks:
 * onCheckListData fills bankArray and the adapter, and onCheckFail shows a dialog. A row tap looks
 * up bankArray at that position, returns it with RESULT_OK under Constants.SELECT_DATA_KEY, and
 * closes the screen.
 */
package com.dalrerel.cloudcoach.client.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.BamkCheckAdapter
import com.dalrerel.cloudcoach.client.model.BankCheckItem
import com.dalrerel.cloudcoach.client.view.CompanyBankView
import com.dalrerel.cloudcoach.client.viewmodel.CompanyCheckViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.utils.Constants

import kotlinx.android.synthetic.main.ch_bank_check_activity.*

open class BankCheckActivity : BaseActivity(), CompanyBankView {

  // Built on first access, which here only happens when a search is submitted; this activity is
  // passed to its constructor.
  protected val companyCheckViewModel by lazy { CompanyCheckViewModel(this) }

  private val bankArray = ArrayList<BankCheckItem>()

  // Stays false unless the intent extras set it, and it is sent with every query as the second
  // argument of bankCheck.
  private var isBankCode = false

  override fun onCheckListData(companylist: List<BankCheckItem>?) {
    statusView.onSuccess()
    // The items replace the contents of bankArray, and that same list is given to the adapter below, so
    // list positions match bankArray indexes.
    bankArray.clear()
    bankArray.addAll(companylist as ArrayList<BankCheckItem>)
    val list = ArrayList<String>()
    if (!list.isEmpty()) {
      list.clear()
    }
    companylist.forEach {
      it.bank_name?.let { it1 -> list.add(it1) }
    }

    // The empty state depends on names, not on item count: two items that both have a null
    // bank_name still show the empty state, even though the adapter receives both items.
    if (list.isEmpty()) {
      statusView.onEmpty()
    }

    adapter?.setDataList(bankArray)
  }

  override fun onCheckFail(msg: String?) {
    // A null msg shows as the text "null", because Kotlin's toString on a nullable receiver
    // returns that string.
    statusView.onFail()
    MaterialDialog.Builder(this)
        .title("查询失败")
        .content(msg.toString())
        .positiveText("我知道了")
        .build().show()
  }

  private var adapter: BamkCheckAdapter? = null

  override fun initView(savedInstanceState: Bundle?) {
    statusView.bindView(this)
    backButton.visibility = View.VISIBLE
    titleBar.text = "银行检索"

    // This runs before any listener is set, so the hint and isBankCode are ready before the first
    // search.
    getData()

    backButton.setOnClickListener {
      finish()
    }

    adapter = BamkCheckAdapter(this)
    val layoutManager = LinearLayoutManager(this)

    companyList?.layoutManager = layoutManager
    companyList?.adapter = adapter
    adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
      override fun onItemClick(view: View, position: Int) {
        val bankCheckItem = bankArray?.get(position)
        val intent = Intent()
        val bundle = Bundle()
        bundle.putSerializable(Constants.SELECT_DATA_KEY, bankCheckItem)
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
      }
    })

    selectCheck.setOnEditorActionListener { v, actionId, event ->
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        // Only completely empty text skips the request, so whitespace-only input is still sent; in
        // both cases the keyboard is hidden and the action is consumed.
        var key = selectCheck.text.toString().length == 0
        if (!key) {
          statusView.onLoad()
          companyCheckViewModel.bankCheck(selectCheck.text.toString(), isBankCode)
        }
        if (currentFocus != null) {
          (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
              currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        // Returning true consumes the search action; any other IME action returns false and keeps
        // its default handling.
        return@setOnEditorActionListener true
      }
      return@setOnEditorActionListener false
    }
  }

  private fun getData() {
    val bundle = intent.extras
    bundle?.let {
      // getBoolean returns false when the key is absent.
      isBankCode = it.getBoolean(Constants.IS_BANKCODE)
      if (isBankCode) {
        selectCheck.hint = "请输入要查询的联行号"
      } else {
        selectCheck.hint = "请输入要查询的银行名称"
      }

    }
  }

  override fun getLayoutId(): Int {
    return R.layout.ch_bank_check_activity
  }
}
