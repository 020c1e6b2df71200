/*
 * Hosts one DetailBodyEditView and turns taps on its fields into pickers: bottom-sheet dialogs for
 * the template, channel, pool and field lists, and a member-selection activity for the assigned
 * user. setTemplate must run after the view exists, because it stores the template detail that the
 * dialogs read, fills the field list and preselects the first template. Each choice goes back into
 * the edit view through setValue with a field name, a display text and a value. The hosting screen
 * then reads the form through checkMustResult and getData. Picking a pool clears the assigned user
 * and picking a user clears the pool, so after either choice at most one of the two holds a value.
 */
package com.dalrerel.cloudcoach.act.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.act.adapter.GetClientLinkEditDialogAdapter
import com.dalrerel.cloudcoach.act.model.ActSelectMultistage
import com.dalrerel.cloudcoach.act.model.GetClientLinkEditTemplate
import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.IndustryItem
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.WrapContentLinearLayoutManager
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity

class GetClientLinkEditFragment : BaseFragment() {

    /**
     * Holds the option lists that the dialogs show. While it is null, taps on the dialog-backed
     * fields do nothing.
     */
    private var templateDetail: GetClientLinkEditTemplate? = null

    /**
     * getData writes each of these as an empty string while it is null.
     */
    private var tradeName: String? = null
    private var areaName: String? = null

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the member picker's result.
         */
        const val ASSIGN_USER_CODE = 5
    }

    /**
     * One adapter serves every dialog. showDialog resets its type, data list and item listener on
     * each call, so only the handlers of the latest dialog are live.
     */
    protected val dialogAdapter: GetClientLinkEditDialogAdapter by lazy {
        GetClientLinkEditDialogAdapter(requireActivity())
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_get_client_link_edit_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The tapped view's tag is cast to FieldDescEntity, so every view that reaches this
        // listener must carry one. Field names not listed below are ignored.
        this.view?.findViewById<DetailBodyEditView>(R.id.bodyEditView)!!.setOnClickListener {
            val tag = it!!.tag as FieldDescEntity
            when (tag.filedName) {
                "templatename" -> {
                    val templates = templateDetail?.templates
                    // Returning early here and in the cases below means nothing opens before
                    // setTemplate has supplied the matching list.
                    if (templates == null) return@setOnClickListener
                    showDialog("选择模板", templates, "templatename")
                }
                "comField" -> {
                    val comField = templateDetail?.comField_arr
                    if (comField == null) return@setOnClickListener
                    showDialog("自定义字段", comField, "comField")
                }
                "required_optional_fields" -> {
                    val reqField = templateDetail?.reqField
                    if (reqField == null) return@setOnClickListener
                    showDialog("字段内容", reqField, "required_optional_fields")
                }
                "putchannel" -> {
                    val channel = templateDetail?.channel
                    if (channel == null) return@setOnClickListener
                    showDialog("投放渠道", channel, "putchannel")
                }
                "gonghai" -> {
                    val gonghai = templateDetail?.gonghai
                    if (gonghai == null) return@setOnClickListener
                    showDialog("选择所属公海池", gonghai, "gonghai")
                }
                "assignuser" -> {
                    // The bundle is empty, so the picker starts with no preset arguments. Its
                    // result returns to onActivityResult under ASSIGN_USER_CODE.
                    val intent = Intent()
                    val bundle = Bundle()
                    intent.putExtras(bundle)
                    intent.setClass(
                        requireActivity(),
                        SingleSelectMemberActivity::class.java
                    )
                    startActivityForResult(intent, ASSIGN_USER_CODE)
                }
            }
        }
    }

    /**
     * The layout comes from t's normal list, which becomes an empty list when t or normal is null.
     * Dialog options come from templateDetail.
     */
    fun setTemplate(t: EditTemplateDescEntity?, templateDetail: GetClientLinkEditTemplate?) {
        this.templateDetail = templateDetail

        view?.findViewById<DetailBodyEditView>(R.id.bodyEditView)?.hideMoreButton()

        val list = ArrayList<FieldDescEntity>()
        t?.normal?.let { list.addAll(it) }
        view?.findViewById<DetailBodyEditView>(R.id.bodyEditView)?.minEms = 6
        view?.findViewById<DetailBodyEditView>(R.id.bodyEditView)?.setFieldList(list)
        // Preselects the first template so the form has a template value without a tap. The
        // template's name and id are passed, as the templatename dialog does.
        if (templateDetail?.templates?.isNotEmpty() == true) {
            view?.findViewById<DetailBodyEditView>(R.id.bodyEditView)!!
                .setValue(
                    "templatename",
                    templateDetail.templates?.get(0)?.getStageName(),
                    templateDetail.templates?.get(0)?.getStageId()
                )
        }
    }

    /**
     * Uses !! on the edit view, so this throws if the fragment's view no longer exists.
     * checkMustResult and getData follow the same rule.
     */
    fun setData(data: Map<String, Any?>?) {
        view?.findViewById<DetailBodyEditView>(R.id.bodyEditView)!!.setValue(data)
    }

    fun checkMustResult(): String? {
        return view?.findViewById<DetailBodyEditView>(R.id.bodyEditView)!!.checkMustFill()
    }

    /**
     * The edit view's map gets trade_name and area_name added. Because of the !! on data, a null
     * map throws, so this never returns null.
     */
    fun getData(): HashMap<String, Any>? {
        val data = view?.findViewById<DetailBodyEditView>(R.id.bodyEditView)!!.getData()
        data!!["trade_name"] = tradeName ?: ""
        data["area_name"] = areaName ?: ""
        return data
    }

    fun getDetailBodyEditView(): DetailBodyEditView? {
        return view?.findViewById<DetailBodyEditView>(R.id.bodyEditView)
    }

    /**
     * type chooses the adapter mode and the buttons. comField and required_optional_fields are
     * multi-select and are confirmed with OK, and comField also shows the optional-fields header.
     * The other types commit on a single item tap and hide OK.
     */
    fun showDialog(title: String, listDetail: List<ActSelectMultistage>, type: String) {
        val moreDialog = Dialog(requireActivity(), R.style.ActionSheetDialogStyle)
        val v: View =
            LayoutInflater.from(activity).inflate(R.layout.ch_get_client_link_channel_dialog_layout, null)
        val dialogTitle = v.findViewById<TextView>(R.id.dialogTitle)
        val optFieldsTitle = v.findViewById<LinearLayout>(R.id.optFieldsTitle)
        val btnOk = v.findViewById<TextView>(R.id.btnOk)
        if (type == "comField" || type == "required_optional_fields") {
            btnOk.visibility = View.VISIBLE
            if (type == "comField") {
                optFieldsTitle.visibility = View.VISIBLE
            } else {
                optFieldsTitle.visibility = View.GONE
            }
        } else {
            btnOk.visibility = View.GONE
        }
        dialogTitle.text = title
        val recyclerView = v.findViewById<RecyclerView>(R.id.id_recyclerview_vert)
        if (type.equals("required_optional_fields")) {
            dialogAdapter.adapterType = GetClientLinkEditDialogAdapter.REQ_FIELD_TYPE
        } else if (type.equals("comField")) {
            dialogAdapter.adapterType = GetClientLinkEditDialogAdapter.OPTIONAL_FIELD_TYPE
        } else {
            dialogAdapter.adapterType = GetClientLinkEditDialogAdapter.NORMAL_TYPE
        }
        val mLayoutManager = WrapContentLinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        recyclerView?.layoutManager = mLayoutManager
        recyclerView?.adapter = dialogAdapter
        // Each call inflates a new layout, so each dialog's RecyclerView gets exactly one divider.
        recyclerView?.addItemDecoration(
            RecycleViewDivider(
                requireActivity(), LinearLayoutManager.HORIZONTAL, 1,
                ContextCompat.getColor(requireActivity(), R.color.line_color)
            )
        )
        dialogAdapter.setDataList(listDetail)
        dialogAdapter.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(itemView: View, position: Int) {
                // The listener only acts for putchannel, templatename and gonghai. For the two
                // multi-select types, item taps do nothing here, and the choice is committed by
                // OK.
                val selectStage = dialogAdapter.dataList?.get(position)
                when (type) {
                    "putchannel" -> {
                        // putchannel passes the name in both positions, while templatename and
                        // gonghai pass the stage id as the last argument.
                        view?.findViewById<DetailBodyEditView>(R.id.bodyEditView)!!
                            .setValue("putchannel", selectStage?.getStageName(), selectStage?.getStageName())
                        moreDialog.dismiss()
                    }
                    "templatename" -> {
                        view?.findViewById<DetailBodyEditView>(R.id.bodyEditView)!!
                            .setValue("templatename", selectStage?.getStageName(), selectStage?.getStageId())
                        moreDialog.dismiss()
                    }
                    "gonghai" -> {
                        view?.findViewById<DetailBodyEditView>(R.id.bodyEditView)!!
                            .setValue(
                                "gonghai", selectStage?.getStageName(),
                                selectStage?.getStageId()
                            )
                        // A new pool clears the previously assigned user
                        view?.findViewById<DetailBodyEditView>(R.id.bodyEditView)!!
                            .setValue(
                                "assignuser", "", ""
                            )

                        moreDialog.dismiss()
                    }
                }
            }
        })

        // OK is only visible for the two multi-select types. For any other type this handler would
        // just dismiss the dialog.
        btnOk.setOnClickListener {
            if (type == "required_optional_fields") {
                // Selected items are joined by getNameString and getIdsString, each with a
                // trailing comma. For example, A (id 3) and B (id 7) give "A," + "B," = "A,B," and
                // "3,7,".
                val tempList = dialogAdapter.dataList?.filter { it.isSelected() }
                val listName = getNameString(tempList!!)
                val listId = getIdsString(tempList)
                view?.findViewById<DetailBodyEditView>(R.id.bodyEditView)!!.setValue("required_optional_fields", listName, listId)
            } else if (type == "comField") {
                val tempList = dialogAdapter.dataList?.filter { it.isSelected() }
                val allList = templateDetail?.comField_arr
                val postSelectList = ArrayList<GetClientLinkEditTemplate.ComFieldArr>()
                // Each selected item is matched to comField_arr entries by fieldid with a
                // case-sensitive equals. The entry's isrequired flag is set to "1" or "0" from the
                // item's isMust. This changes the entries inside templateDetail, so the flags
                // carry over into later dialogs. A selected item with no match adds a name but no
                // JSON entry.
                tempList?.forEach { item ->
                    allList?.forEach { t ->
                        if (t.fieldid.equals(item.getStageId(), false)) {
                            if (item.isMust()) {
                                t.isrequired = "1"
                            } else {
                                t.isrequired = "0"
                            }
                            postSelectList.add(t)
                        }
                    }

                }
                val listName = getNameString(tempList!!)
                // The JSON of the matched entries becomes the stored value, while the comma-joined
                // names are the display text.
                val comFTypeEntity = JSONExtension.toJSONString(postSelectList)
                view?.findViewById<DetailBodyEditView>(R.id.bodyEditView)!!.setValue("comField", listName, comFTypeEntity)
            }
            moreDialog.dismiss()
        }
        v.findViewById<TextView>(R.id.btnCancel)
            .setOnClickListener { moreDialog.dismiss() }
        moreDialog.setContentView(v)
        // With no window the dialog is never shown. Otherwise it is pinned to the bottom of the
        // screen at full width.
        val dialogWindow = moreDialog.window ?: return
        dialogWindow.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        dialogWindow.attributes = lp
        moreDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves every field unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == ASSIGN_USER_CODE) {
            val listData =
                (data?.extras?.get(Constants.SELECT_DATA_KEY)) as ArrayList<Member>

            // Only the first returned member is used. An empty list changes nothing, including the
            // pool.
            if (listData.isNotEmpty()) {
                val member = listData[0]
                view?.findViewById<DetailBodyEditView>(R.id.bodyEditView)!!.setValue("assignuser", member.name, member.id)
                // A directly assigned user clears the selected pool
                view?.findViewById<DetailBodyEditView>(R.id.bodyEditView)!!
                    .setValue(
                        "gonghai", "",
                        ""
                    )
            }

        }
    }

    //过滤出ID
    private fun filtrateListId(actionPlanList: List<IndustryItem>?, keyWord: String): String {
        // Returns the index_id of the first item whose name equals keyWord. It returns "0" when
        // the list is null or empty, when nothing matches, or when the match's index_id is null.
        if (actionPlanList == null || actionPlanList.isEmpty()) return "0"
        val item = actionPlanList.find { it.name == keyWord }
        return item?.index_id
            ?: "0"
    }

    //获得 选择字段的字符串名字
    private fun getNameString(listDetail: List<ActSelectMultistage>): String {
        // Items with a null or empty name are skipped, and every kept name is followed by a comma.
        // An empty list gives "".
        if (listDetail.isEmpty()) {
            return ""
        }
        val nameString = StringBuilder()
        listDetail.forEach {
            if (it.getStageName().isNullOrEmpty()) return@forEach
            nameString.append(it.getStageName()).append(",")
        }
        return nameString.toString()
    }

    //获得 选择字段的字符串ID
    private fun getIdsString(listDetail: List<ActSelectMultistage>): String {
        // Uses the same rule as getNameString but reads ids. For example, ids "5", null and "9"
        // give "5,9,".
        if (listDetail.isEmpty()) {
            return ""
        }
        val nameString = StringBuilder()
        listDetail.forEach {
            if (it.getStageId().isNullOrEmpty()) return@forEach
            nameString.append(it.getStageId()).append(",")
        }
        return nameString.toString()
    }

}
