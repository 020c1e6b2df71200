/*
 * Lets the user edit how one contact relates to a project through four single-choice fields:
 * support, value to their company, personal gain or loss, and attitude. On start it reads the
 * project and people ids from the intent and asks the view model to load the contact's data.
 * Results come back through the LoadItemView and UpdateView callbacks this class implements. Each
 * field shows the chosen option's name as text and keeps the option's index in its tag. Save sends
 * those tags together with the ids, and the screen closes once the update succeeds.
 */
package com.dalrerel.cloudcoach.project.activity

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectDetailRoleDataEntity
import com.dalrerel.cloudcoach.project.viewmodel.ProjectDetailRoleActionTableViewModel
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_project_detail_role_action_edit_activity.*
import java.util.ArrayList
import java.util.HashMap

class ProjectDetailRoleActionEditActivity : BaseActivity(), LoadItemView<ProjectDetailRoleDataEntity>,
    UpdateView {
    /**
     * Lazy, so the view model is first built when startLoad runs, after the activity exists.
     */
    private val viewModel: ProjectDetailRoleActionTableViewModel by lazy {
        ProjectDetailRoleActionTableViewModel(
            this
        )
    }
    private var projectId: String? = null
    private var peopleId: String? = null
    /**
     * Unlike the other ids, this comes from the loaded data rather than the intent; it is an empty
     * string when the data has none.
     */
    private var contactId: String? = null
    override fun onUpdateSuccess(t: Any?) {
        finish()
    }

    override fun onUpdateFail(t: String) {
        AppManager.showCommDialogMessage(this, t)
    }

    override fun loadComplete(t: ProjectDetailRoleDataEntity?) {
        contactId = t?.data?.contact_id ?: ""
        textNameValue.inputType = InputType.TYPE_NULL
        textNameValue.setText(t?.data?.name)
        textSupportValue.setText(t?.data?.support_name)
        textResultValue.setText(t?.data?.orgresult_name)
        textWinValue.setText(t?.data?.personalwin_name)
        textFadeValue.setText(t?.data?.feedback_name)
        // Tags hold the option index codes that getSaveData sends, while the text only shows the
        // option names.
        textSupportValue.tag = t?.data?.support
        textResultValue.tag = t?.data?.orgresult
        textWinValue.tag = t?.data?.personalwin
        textFadeValue.tag = t?.data?.feedback
        // Each field's dialog choices come from the option lists carried by the same loaded
        // entity.
        commSetEditText("此人对你的支持度：", editView = textSupportValue, t?.support)
        commSetEditText("此人对他们公司的价值：", editView = textResultValue, t?.orgresult)
        commSetEditText("对他个人带来的利弊：", editView = textWinValue, t?.personalwin)
        commSetEditText("对此事的态度：", editView = textFadeValue, t?.feedback)
        statusView.onSuccess()
    }

    override fun loadFail(t: String) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before startLoad, because loadItemData uses peopleId.
        getData()
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        rightButton.visibility = View.VISIBLE
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.text = "保存"
        rightView.visibility = View.VISIBLE
        rightButton.setOnClickListener { saveData() }
        titleBar.text = "更新信息"
        statusView.bindView(this)
        startLoad()
    }

    private fun getSaveData(): HashMap<String, Any?> {
        val data = HashMap<String, Any?>()
        // If a field's tag is null, Kotlin's nullable toString yields the text "null" for that
        // key.
        data["support"] = textSupportValue.tag.toString()
        data["orgresult"] = textResultValue.tag.toString()
        data["personalwin"] = textWinValue.tag.toString()
        data["feedback"] = textFadeValue.tag.toString()
        data["project_id"] = projectId ?: ""
        data["contact_id"] = contactId ?: ""
        return data
    }

    override fun startLoad() {
        statusView.onLoad()
        viewModel.loadItemData(peopleId)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_detail_role_action_edit_activity
    }

    private fun getData() {
        projectId = intent?.extras?.getString(Constants.PROJECT_ID)
        peopleId = intent?.extras?.getString(Constants.PEOPLE_ID)
    }

    private fun commSetEditText(
        title: String,
        editView: EditText,
        itemList: List<ProjectDetailRoleDataEntity.ItemEntity>?
    ) {
        // With input type TYPE_NULL the keyboard does not appear, so the value can only be changed
        // through the dialog. Turning focus into a click makes the first tap open the dialog.
        editView.inputType = InputType.TYPE_NULL
        editView.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                editView.performClick()
            }
        }
        editView.setOnClickListener { v ->
            showSelectDialog(v as EditText, title, itemList)
        }
    }

    private fun saveData() {

        val data = getSaveData()
        viewModel.update(peopleId, data)
    }

    private fun showSelectDialog(
        editView: EditText,
        title: String,
        itemList: List<ProjectDetailRoleDataEntity.ItemEntity>?
    ) {
        val dataList = ItemList2StringList(itemList)
        // Stays 0, the first option, when the tag is null, the list is empty or no index matches.
        var initIndex = 0
        if (editView.tag != null) {
            val value = editView.tag.toString()
            if ((itemList?.size ?: 0) > 0) {
                // the last item whose index matches the current tag is preselected
                for ((index, item) in itemList!!.withIndex()) {
                    if (item.index == value) {
                        initIndex = index
                    }
                }
            }
        }
        MaterialDialog.Builder(this)
            .title(title)
            .titleColor(resources.getColor(R.color.normal_green_color))
            .items(dataList)
            .positiveText("确定")
            .negativeText("取消")
            .itemsCallbackSingleChoice(initIndex)
            { _, _, which, _ ->
                val item = itemList?.get(which)
                editView.setText(item?.name)
                // Storing the index in the tag is what getSaveData later sends for this field.
                editView.tag = item?.index
                false
            }
            .build()
            .show()
    }

    /**
     * A null list gives an empty list, and a null name becomes an empty string, so positions still
     * line up with itemList.
     */
    private fun ItemList2StringList(itemList: List<ProjectDetailRoleDataEntity.ItemEntity>?): List<String> {
        val dataList = ArrayList<String>()
        itemList?.forEach { dataList.add(it.name ?: "") }
        return dataList
    }

}
