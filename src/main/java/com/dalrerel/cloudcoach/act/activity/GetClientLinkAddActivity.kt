/*
 * Screen for creating a client acquisition link. initView reads the link and activity ids, sets up
 * the title bar with a save button, attaches the edit fragment and asks the view model for the
 * template. onLoadSuccess hands that template to the fragment. Saving first asks the fragment for
 * a required-field message and only submits its data when that message is empty. A successful
 * update closes the screen. Both the back button and the hardware back key ask for confirmation
 * first. The class is open, and getData, saveData and editClientMethod can be overridden.
 */
package com.dalrerel.cloudcoach.act.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.act.fragment.GetClientLinkEditFragment
import com.dalrerel.cloudcoach.act.model.GetClientLinkEditTemplate
import com.dalrerel.cloudcoach.act.view.GetClientLinkAddView
import com.dalrerel.cloudcoach.act.viewmodel.GetClientLinkEditViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import java.util.HashMap

open class GetClientLinkAddActivity : BaseActivity(), GetClientLinkAddView, UpdateView {

    protected val viewModel: GetClientLinkEditViewModel by lazy { GetClientLinkEditViewModel(this) }

    protected val editFragment: GetClientLinkEditFragment by lazy { GetClientLinkEditFragment() }

    /**
     * Null if the intent carries no extras. If extras exist but lack Constants.ID, it becomes "0"
     * through the default in getData.
     */
    var linkId: String? = null

    var activityId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_get_client_link_edit_activity
    }

    override fun onUpdateSuccess(t: Any?) {
        finish()
    }

    override fun onUpdateFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    override fun onLoadSuccess(t: EditTemplateDescEntity?, templateDetail: GetClientLinkEditTemplate?) {
        // The view model is asked for getEditTemplate before the fragment gets the already loaded
        // template.
        viewModel.getEditTemplate()
        editFragment.setTemplate(t, templateDetail)
        findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    override fun onLoadFail(msg: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()

        AppManager.showCommDialogMessage(this, msg)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<StatusView>(R.id.statusView).bindView(this)

        // Runs before the save button is wired, so linkId and activityId are set before any save
        // can happen.
        getData()

        findViewById<ClickImageView>(R.id.backButton)?.visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar)?.text = "创建获客链接"
        findViewById<NormalTextView>(R.id.rightButton)?.visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton)?.setCompoundDrawables(null, null, null, null)
        findViewById<NormalTextView>(R.id.rightButton)?.text = "保存"
        findViewById<NormalTextView>(R.id.rightButton)?.setOnClickListener {
            //点击保存
            saveData()
        }
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener {
            backPress()
        }
        // Attached before startLoad so that setTemplate in onLoadSuccess reaches this fragment.
        replaceFragment(R.id.container_main, editFragment)
        startLoad()
    }

    open fun getData() {
        val bundle = intent.extras
        bundle?.let {
            // The default applies only when the key is missing. For example, extras holding only
            // ACT_ID "12" give linkId "0" and activityId "12".
            linkId = bundle.getString(Constants.ID, "0")
            activityId = bundle.getString(Constants.ACT_ID, "0")
        }
    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        viewModel.loadTemplate()
    }

    open fun editClientMethod(t: HashMap<String, Any>?) {
        // The activity id is handed to the view model right before every save, so a subclass that
        // overrides getData still reaches it here.
        viewModel.setActivityId(activityId)
        viewModel.save(linkId, t)
    }

    open fun saveData() {
        // TextUtils.isEmpty treats null and "" alike. Either value lets the save go ahead, while
        // any other text is shown in a dialog and nothing is saved.
        val checkMust = editFragment.checkMustResult()
        if (!TextUtils.isEmpty(checkMust)) {
            AppManager.showCommDialogMessage(this, checkMust)
        } else {
            editClientMethod(editFragment.getData())
        }
    }

    /**
     * Only the positive button finishes the activity. The negative button just dismisses the
     * dialog and leaves edits in place.
     */
    private fun backPress() {
        MaterialDialog.Builder(this)
                .title("温馨提示")
                .content("确定要放弃保存吗？")
                .positiveText("确定")
                .onPositive({ _, _ ->
                    this@GetClientLinkAddActivity.finish()
                })
                .negativeText("取消")
                .show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super skips the default back handling. The screen
            // then closes only if the dialog is confirmed. Other keys fall through to the normal
            // handling.
            backPress()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

}
