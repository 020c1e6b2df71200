/*
 * Screen for entering a new custom follow-up type. The right title-bar button checks the text
 * field and passes its text to FollowClassifyViewModel. The view model answers through the
 * FollowUpAddClassifyView callbacks: success closes the screen, and failure shows a dialog with
 * the message. The view model is created in initView, before any click can use it.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.project.view.FollowUpAddClassifyView
import com.dalrerel.cloudcoach.project.viewmodel.FollowClassifyViewModel
import com.dalrerel.cloudcoach.widget.ToastUtil
import kotlinx.android.synthetic.main.activity_project_follow_up_add_classify.*

class ProjectFollowUpAddClassifyActivity: BaseActivity(), FollowUpAddClassifyView {

    // Stays null until getFollowClassifyViewModel runs; the click handler's safe call skips the
    // add while it is null.
    private var followClassifyViewModel: FollowClassifyViewModel? = null

    override fun getLayoutId(): Int =  R.layout.activity_project_follow_up_add_classify

    override fun initView(savedInstanceState: Bundle?) {
        titleBar?.text = "自定义类型"
        backButton?.visibility = View.VISIBLE
        backButton?.setOnClickListener { finish() }
        getFollowClassifyViewModel()
        rightButton.visibility = View.VISIBLE
        // Removes the button's drawables so it shows only the "添加" text.
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.setText("添加")
        rightButton.setOnClickListener {
            // Rejects only empty input; text made only of spaces has length at least 1 and is
            // sent.
            if (newClassify.getText().toString().length < 1){
                ToastUtil.showShortToast("请输入自定义标签")
                return@setOnClickListener
            }
            followClassifyViewModel?.addFollowClassify(newClassify.getText().toString())
        }
    }

    // Creates the view model once; later calls keep the existing instance.
    fun getFollowClassifyViewModel() {
        if (followClassifyViewModel == null) {
            followClassifyViewModel = FollowClassifyViewModel(this)
        }
    }

    override fun onClassifyAddSuccess(t: String?) {
        finish()
    }

    override fun onClassifyAddtFail(t: String?) {
        onFail(t)
    }

    // A null message gives an empty dialog body; dismissing the dialog leaves the screen open for
    // another try.
    private fun onFail(msg: String?) {
        MaterialDialog.Builder(this)
                .title("提示信息")
                .content(if (msg != null) msg else "")
                .positiveText("我知道了")
                .build()
                .show()
    }

}
