/*
 * Lets the user search companies by name and hand the chosen name back to the screen that started
 * it. Pressing the keyboard's search action shows the loading state and asks CompanyCheckViewModel
 * to run the query. The view model answers through onCheckListData or onCheckFail, which update
 * statusView and the adapter. Tapping a row returns that row's name with RESULT_OK and closes the
 * screen.
 */
package com.dalrerel.cloudcoach.client.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.CompanyCheckAdapter
import com.dalrerel.cloudcoach.client.model.CompanyCheckItem
import com.dalrerel.cloudcoach.client.view.CompanyCheckView
import com.dalrerel.cloudcoach.client.viewmodel.CompanyCheckViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_company_check_activity.*
import java.io.Serializable

class CompanyCheckActivity : BaseActivity(), CompanyCheckView{
    override fun getLayoutId() = R.layout.ch_company_check_activity
    private var adapter: CompanyCheckAdapter? = null
    /**
     * Created on first use with this activity as its BaseView, so query results come back through
     * the CompanyCheckView callbacks below.
     */
    protected val companyCheckViewModel : CompanyCheckViewModel by lazy {
        CompanyCheckViewModel(this as BaseView)
    }

    /**
     * Keeps only non-null names, so items named "A", null and "B" become ["A", "B"]. The adapter
     * gets the list even when it is empty, so rows from an earlier search are replaced.
     */
    override fun onCheckListData(companylist: List<CompanyCheckItem>?) {
        statusView.onSuccess()
        val list = ArrayList<String?>()
        if(list.isNotEmpty()){
            list.clear()
        }
        companylist?.let {
            it.forEach{
                // return@forEach skips just this item, like continue, when its name is null.
                list.add(it.name?:return@forEach)
            }
        }
        if(list.isEmpty()){
            statusView.onEmpty()
        }
        adapter?.setDataList(list)
    }

    /**
     * msg.toString() turns a null message into the text "null" in the dialog.
     */
    override fun onCheckFail(msg: String?) {
        statusView.onFail()
        MaterialDialog.Builder(this)
            .title("查询失败")
            .content(msg.toString())
            .positiveText("我知道了")
            .build().show()
    }


    override fun initView(savedInstanceState: Bundle?) {
        statusView.bindView(this as Loading)
        backButton.visibility = View.VISIBLE
        titleBar.text = "公司检索"
        backButton.setOnClickListener { finish() }
        // The adapter must exist before the click listener below is attached, because that
        // listener reads its rows through adapter?.
        adapter = CompanyCheckAdapter(this)
        val layoutManager = LinearLayoutManager(this)
        companyList?.layoutManager = layoutManager
        companyList?.adapter = adapter
        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick{
            override fun onItemClick(view: View, position: Int) {
                // The adapter's rows are the name strings set in onCheckListData, so the extra put
                // under SELECT_DATA_KEY is a String.
                val item = adapter?.dataList?.get(position)
                val intent = Intent()
                val bundle = Bundle()
                bundle.putSerializable(Constants.SELECT_DATA_KEY,item as Serializable?)
                intent.putExtras(bundle)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        })

        // Returning true consumes the search action, even when the text is empty and no request is
        // sent; the keyboard is hidden in both cases. Any other action returns false, so its
        // default handling still runs.
        selectCheck.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            when(actionId){
                EditorInfo.IME_ACTION_SEARCH -> {
                    if(selectCheck.text.toString().isNotEmpty()){
                        statusView.onLoad()
                        companyCheckViewModel.companyCheck(selectCheck.text.toString())
                    }
                    if (currentFocus != null) // 隐藏软键盘
                        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(currentFocus!!.windowToken,
                            InputMethodManager.HIDE_NOT_ALWAYS)
                    return@OnEditorActionListener true
                }
                else ->{}
            }
            return@OnEditorActionListener false
        })
    }

}
