/*
 * Shows one contact's visit analysis as a set of tappable fields and collects the user's choices
 * for submission. setData stores the entity and contact, and bindData copies each field's display
 * name into its view and the matching id into the view's tag. Each field then opens a
 * single-choice dialog built from the entity's option list, and picking an option overwrites the
 * view's text and tag. getData reads only the tags, so the tags are the state that leaves this
 * screen.
 */
package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.visit.model.VisitAnalysisEntity
import com.dalrerel.cloudcoach.widget.NormalTextView
import kotlinx.android.synthetic.main.ch_visit_analysisi_fragment.*

class VisitAnalysisFragment : BaseFragment() {
    private var data: VisitAnalysisEntity? = null
    private var contactInfo: VisitAnalysisEntity.ContactInfoEntity? = null
    override fun getLayoutId(): Int = R.layout.ch_visit_analysisi_fragment

    // bindData runs here and again from initView, so the fields fill whichever comes last: the
    // data or the created view.
    fun setData(data: VisitAnalysisEntity?, contactInfo: VisitAnalysisEntity.ContactInfoEntity?) {
        this.data = data
        this.contactInfo = contactInfo
        bindData()
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        bindData()
    }

    private fun bindData() {
        // Both guards must hold. Before the view exists the synthetic view references cannot be
        // bound.
        if (null == data) return
        if (!isCreated) return
        textName.setText(contactInfo?.name)
        editEngagement.setText(contactInfo?.engagementname)
        editFeedback.setText(contactInfo?.feedbackname)
        editSupport.setText(contactInfo?.supportname)
        editOrgResult.setText(contactInfo?.orgresultname)
        editPersonalWin.setText(contactInfo?.personalwinname)
        editCoach.setText(contactInfo?.coachname)
        // The tag holds the option id and the text holds its name. getData and the dialog
        // preselection rely on the tag, not the text.
        editEngagement.tag = contactInfo?.engagement
        editFeedback.tag = contactInfo?.feedback
        editSupport.tag = contactInfo?.support
        editOrgResult.tag = contactInfo?.orgresult
        editPersonalWin.tag = contactInfo?.personalwin
        editCoach.tag = contactInfo?.coach
        // This only attaches click listeners. The option lists are read when a field is tapped,
        // not when it is bound.
        commSetEditText("此人对项目的参与程度：", editEngagement, data?.engagement)

        commSetEditText("此人对你的支持度：", editSupport, data?.support)

        commSetEditText("此人对他们公司的价值：", editOrgResult, data?.orgresult)

        commSetEditText("对他个人带来的利弊：", editPersonalWin, data?.personalwin)

        commSetEditText("对此事的态度：", editFeedback, data?.feedback)
        commSetEditText("指导级别", editCoach, data?.coach)

    }

    private fun getSelectText(
        selectId: String,
        data: List<VisitAnalysisEntity.DataEntity>?
    ): String? {
        data?.forEach {
            if (selectId == it.id) {
                return it.name
            }
        }

        return ""
    }

    fun getData(): HashMap<String, String> {
        val dataMap = HashMap<String, String>()

        // A missing contact or tag yields "" instead of leaving the key out, so the map always has
        // these seven keys.
        dataMap["contact_id"] = contactInfo?.contact_id ?: ""
        dataMap["engagement"] = editEngagement?.tag?.toString() ?: ""
        dataMap["feedback"] = editFeedback?.tag?.toString() ?: ""
        dataMap["support"] = editSupport?.tag?.toString() ?: ""
        dataMap["coach"] = editCoach?.tag?.toString() ?: ""
        dataMap["orgresult"] = editOrgResult?.tag?.toString() ?: ""
        dataMap["personalwin"] = editPersonalWin?.tag?.toString() ?: ""

        return dataMap

    }

    private fun commSetEditText(
        dialogTitle: String,
        editView: TextView,
        itemList: List<VisitAnalysisEntity.DataEntity>?
    ) {
        editView.setOnClickListener {
            showSelectDialog(it as TextView, dialogTitle, itemList)
        }
    }

    private fun showSelectDialog(
        editView: TextView,
        dialogTitle: String,
        itemList: List<VisitAnalysisEntity.DataEntity>?
    ) {
        val simpleItemList = itemList2StringList(itemList)
        // Preselect the item whose id matches the current tag
        var selectIndex = 0
        editView.tag?.let {
            val selectId = it.toString()
            itemList?.size?.let {
                for (index in 0 until it) {
                    if (itemList?.get(index)?.id == selectId) {
                        selectIndex = index
                    }
                }
            }
        }
        // The dialog is created for each tap, so it always reflects the field's current tag.
        MaterialDialog.Builder(requireActivity())
            .title(dialogTitle)
            .titleColor(resources.getColor(R.color.normal_green_color))
            .items(simpleItemList)
            .positiveText("确定")
            .negativeText("取消")
            .itemsCallbackSingleChoice(selectIndex) { dialog, view, i, text ->
                val selectItem = itemList?.get(i)
                // Index i maps back into itemList because simpleItemList was built in the same
                // order.
                editView.text = selectItem?.name
                editView.tag = selectItem?.id
                false
            }
            .build()
            .show()
    }

    private fun itemList2StringList(itemList: List<VisitAnalysisEntity.DataEntity>?): MutableList<String> {
        val simpleItemList = mutableListOf<String>()
        itemList?.forEach {
            // A null name becomes "" rather than being skipped, which keeps the strings aligned
            // one-to-one with itemList.
            simpleItemList.add(it.name.orEmpty())
        }
        return simpleItemList
    }
}
