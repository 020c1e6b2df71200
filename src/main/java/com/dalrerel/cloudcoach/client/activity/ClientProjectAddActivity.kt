/*
 * Reuses ProjectAddActivity to create a project for a given client. The client id and clue id are
 * read from the intent before the parent's initView. startLoad then asks the view model for the
 * template, the audit setting, the client's custom fields and the project levels. A loaded
 * template is prefilled with the client name and trade, and the client name is locked. The audit
 * result picks the button labels, and refreshComplete flattens the custom field groups into
 * customList with header rows for the adapter. getSaveData adds clue_id to whatever the parent
 * collects.
 */
package com.dalrerel.cloudcoach.client.activity

import android.os.Bundle
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.viewmodel.ClientProjectAddViewModel
import com.dalrerel.cloudcoach.comm.view.LoadAuditView
import com.dalrerel.cloudcoach.comm.view.RefreshItemListView
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.project.activity.ProjectAddActivity
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.project.model.ProjectFunnelItemBean
import com.dalrerel.cloudcoach.project.model.ProjectLevellListEntity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import java.util.HashMap

open class ClientProjectAddActivity :ProjectAddActivity(),RefreshItemListView<Any>,LoadAuditView,RefreshListView<Any>{
    /**
     * Built on first use, which is in startLoad.
     */
    private val viewModel: ClientProjectAddViewModel by lazy { ClientProjectAddViewModel(this) }
    private var projectFunnelItemBean: ProjectFunnelItemBean? = null
    private var clueId: String? = null
    override fun initView(savedInstanceState: Bundle?) {
        // Runs before the parent's initView so anything that step triggers already sees clientId
        // and clueId.
        getData()
        super.initView(savedInstanceState)
    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()

        // Reads the same extras again: a missing ID becomes an empty string, while a missing
        // CLUE_ID leaves clueId null.
        this.intent.extras?.let {
            clientId = it.getString(Constants.ID) ?: ""
            clueId = it.getString(Constants.CLUE_ID)
        }
        viewModel.clientId = clientId
        viewModel.loadTemplate()
        viewModel.clientLoadAuditData()
        viewModel.clientLoadCustomDetail()
        viewModel.loadProjectLevelData()
    }
    /**
     * After the parent handles the template, fills client_name with the client's name and id and
     * trade_name with the trade name and trade_id_two, then marks client_name disabled.
     */
    override fun onLoadTemplateSuccess(t: EditTemplateDescEntity?) {
        super.onLoadTemplateSuccess(t)
        // A null id or trade field is passed as an empty string.
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("client_name", viewModel.clientDetailNew?.name,viewModel.clientDetailNew?.id?.toString() ?: "")
        findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("trade_name", viewModel.clientDetailNew?.basic?.trade_name?.toString() ?: "",viewModel.clientDetailNew?.basic?.trade_id_two?.toString() ?: "")
        findViewById<DetailBodyEditView>(R.id.detailBodyView).disabledField("client_name" )

    }

    override fun loadAuditshFail(t: String?) {

    }

    private fun getData() {
        val extras = this.intent.extras
        if (extras != null) {
            clientId = extras.getString(Constants.ID) ?: ""
            clueId = extras.getString(Constants.CLUE_ID)
        }
    }

    /**
     * A value of exactly "1" shows the extra button and gives the two buttons separate save-only
     * and save-and-submit labels. Any other value, null included, hides the extra button and
     * leaves a single save label.
     */
    override fun loadAuditComplete(t: String?) {
        dataType=t
        if (dataType== "1") {
            findViewById<Button>(R.id.bcButton).visibility = Button.VISIBLE
            findViewById<Button>(R.id.bcButton).text= "仅保存"
            findViewById<Button>(R.id.saveButton).text= "保存并提交"
        } else {
            findViewById<Button>(R.id.bcButton).visibility = Button.GONE
            findViewById<Button>(R.id.saveButton).text= "保存"
        }
    }

    /**
     * clue_id is always put in the map, as an empty string when no clue id was passed.
     */
    override fun getSaveData(): HashMap<String, Any> {
        val map = super.getSaveData()
        map.put("clue_id",clueId?:"")
        return map
    }
    override fun refreshFail(t: String?) {

    }
    /**
     * Each element is cast to ProjectCustomBean, so a null or different element throws. If
     * is_group is "0", a header row carrying the caption is added, followed by the item itself.
     * Otherwise a header row is added for the group, followed by a copy of each field whose
     * is_visible is "1". For example, a group with 3 fields of which 2 are visible adds 3 rows.
     */
    override fun refreshComplete(t: MutableList<Any>?) {
        var num=t?.size ?: 0
        if (num > 0) {
            for (i in 0 until num) {
                val t1 = t?.get(i) as ProjectCustomBean
                if ("0" == t1?.is_group) {
                    val title = ProjectCustomBean()
                    title.field_caption = t1?.field_caption
                    title.headerName = true
                    customList.add(title)
                    customList.add(t1)
                } else {
                    val title = ProjectCustomBean()
                    title.field_caption = t1?.field_caption
                    title.headerName = true
                    customList.add(title)
                    val group = t1?.fields?.size ?: 0
                    if (group > 0) {
                        for (j in 0 until group) {
                            val groupItem = t1?.fields?.get(j)
                            if ("1" == groupItem?.is_visible) {
                                var customBean = ProjectCustomBean()
                                customBean.field_caption = groupItem?.field_caption
                                customBean.field_value = groupItem?.field_value
                                customBean.field_name = groupItem?.field_name
                                customBean.field_type = groupItem?.field_type
                                customBean.is_visible = groupItem?.is_visible
                                customBean.source_table_uuid = groupItem?.source_table_uuid
                                customBean.notice_text = groupItem?.notice_text
                                customBean.is_group = groupItem?.is_group
                                customBean.is_required = groupItem?.is_required
                                customBean.uuid = groupItem?.uuid

                                val tags = groupItem?.field_attr?.size ?: 0
                                // The new list holds the group item's own attribute objects, not
                                // copies of them.
                                var arrys = arrayListOf<ProjectCustomBean.FieldAttrDTO>()
                                if (tags > 0) {
                                    for (k in 0 until tags) {

                                        var fieldAttrDTO = ProjectCustomBean.FieldAttrDTO()
                                        // tags is greater than 0 only when field_attr is non-null,
                                        // so the !! does not throw here.
                                        fieldAttrDTO = groupItem?.field_attr!!.get(k)
                                        arrys.add(fieldAttrDTO)
                                    }
                                }
                                customBean.field_attr = arrys

                                customList?.add(customBean)
                            }
                        }
                    }
                }

            }
        }
        // Vertical scrolling is turned off for this list's layout manager.
        val layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.listView)?.adapter = projectAddCustomAdapter
        findViewById<RecyclerView>(R.id.listView)?.layoutManager = layoutManager
        projectAddCustomAdapter.setDataList(customList)
        findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, 1, ContextCompat.getColor(this, R.color.line_color)))
    }
}
