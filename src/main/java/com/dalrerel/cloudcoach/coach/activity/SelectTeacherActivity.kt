/*
 * Shows a searchable four-column grid of teachers and sends the chosen one back to the calling
 * screen. The view model is handed this activity, and load results come back through the
 * RefreshListView callbacks, which set the status view and fill the adapter. Typing in the search
 * box calls the view model's filter with the current text. The confirm button returns the
 * adapter's current selection with RESULT_OK.
 */
package com.dalrerel.cloudcoach.coach.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.adapter.SelectTeacherAdapter
import com.dalrerel.cloudcoach.coach.model.TeacherBean
import com.dalrerel.cloudcoach.coach.viewmodel.SelectTeacherViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.utils.Constants

import kotlinx.android.synthetic.main.ch_select_teacher_activity.*

class SelectTeacherActivity : BaseActivity(), RefreshListView<TeacherBean> {
    // Routes a finished load into onLoadSuccess, which chooses between the empty and success
    // states.
    override fun refreshComplete(t: MutableList<TeacherBean>?) {
        onLoadSuccess(t)
    }

    override fun refreshFail(t: String?) {
        onLoadFail(t)
    }
    // The adapter also holds the user's current pick, which the confirm button reads.
    private val adapter by lazy { SelectTeacherAdapter(this) }
    private  val viewModel by lazy { SelectTeacherViewModel(this) }

    // The error text is ignored, so only the status view's failure state is shown.
    private fun onLoadFail( t:String?){
        statusView.onFail()
    }

    private fun onLoadSuccess( t:List<TeacherBean>?){
        // Only a non-null empty list shows the empty state. A null list takes the else branch, so
        // it shows success and passes null to the adapter.
        if(t != null && t.isEmpty()){
            statusView.onEmpty()
        }else{
            statusView.onSuccess()
            adapter.setDataList(t)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The status view is bound first because startLoad at the end of this method calls
        // statusView.onLoad.
        statusView.bindView(this)
        listView.adapter = adapter
        //重置布局管理器
        val layoutManager: GridLayoutManager = object : GridLayoutManager(this@SelectTeacherActivity, 4) {
            //重写该方法使其可以上下滑动
            override fun canScrollVertically(): Boolean {
                // Always returning true keeps vertical scrolling on.
                return true
            }
        }
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        rightButton.visibility = View.VISIBLE
        rightButton.text = "确定"
        titleBar.text = "选择导师"
        rightButton.setCompoundDrawables(null,null,null,null)
        listView.layoutManager = layoutManager
        rightButton.setOnClickListener {
            //点击了确定按钮
            if (adapter.selected== null){
                ToastUtils.alert(this,"请选择导师")
                return@setOnClickListener
            }
            val intent = Intent()
            val bundle = Bundle()
            // The caller reads the selected TeacherBean from the result Intent under
            // Constants.SELECT_DATA_KEY.
            bundle.putSerializable(Constants.SELECT_DATA_KEY, adapter.selected)
            intent.putExtras(bundle)
            setResult(RESULT_OK, intent)
            finish()
        }
        editSearch.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Every edit filters again with the full current text. The clear button is visible
                // only while that text is non-empty.
                val editStr = s.toString()
                viewModel.filter(editStr)
                if (!TextUtils.isEmpty(editStr)) {
                    deleteButton.visibility = View.VISIBLE
                } else {
                    deleteButton.visibility = View.GONE
                }
            }
        })
        // Clearing the text fires afterTextChanged with an empty string, which filters with "" and
        // hides this button.
        deleteButton.setOnClickListener { editSearch.text.clear() }
        startLoad()
    }

    // Puts the status view into its loading state before requesting data.
    override fun startLoad() {
        statusView.onLoad()
        viewModel.loadData()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_select_teacher_activity
    }

}
