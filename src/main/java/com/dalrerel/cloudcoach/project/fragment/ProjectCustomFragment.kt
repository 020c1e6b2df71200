/*
 * Shows a project's custom fields as one titled section in an expandable view. refreshCustomData
 * flattens the grouped response into the shared list of header rows and field rows.
 * notifyDataSetChanged then hands that list to the adapter and sets the edit button's visibility
 * from detailData. initView inflates the list, wires the edit button to ProjectEditActivity and
 * binds the list into the parent. It also calls notifyDataSetChanged itself, so data set before
 * initView still appears once the adapter exists.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.manager.AutoHeightLinearLayoutManager
import com.dalrerel.cloudcoach.project.activity.ProjectEditActivity
import com.dalrerel.cloudcoach.project.adapter.ProjectCustomAdapter
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.utils.Constants
import com.umeng.analytics.MobclickAgent

class ProjectCustomFragment : ProjectExpandViewFragment() {
    private var listView: RecyclerView? = null
    /**
     * Null until initView runs; before then, notifyDataSetChanged skips the adapter update.
     */
    private var projectCustomAdapter: ProjectCustomAdapter? = null
    /**
     * A single list that is cleared and refilled on each refresh and handed to the adapter every
     * time.
     */
    private val list = ArrayList<ProjectCustomBean>()

    override fun notifyDataSetChanged() {
        projectCustomAdapter?.setDataList(list)
        editButton?.apply {
            // The button is INVISIBLE, keeping its space, when editing is not allowed; an
            // audit_status of "0" then makes it GONE whatever canEdit returns.
            if (detailData?.canEdit() == true) {
                visibility = View.VISIBLE
            } else {
                visibility = View.INVISIBLE
            }
            if (detailData?.audit_status == "0") {
                visibility = View.GONE
            }
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // Inflated without a parent; bindView places it into the section.
        val rootView =
            LayoutInflater.from(requireActivity()).inflate(R.layout.ch_project_process_layout, null)
        listView = rootView.findViewById<RecyclerView>(R.id.listView)
        val activity = requireActivity()
        val linearLayoutManager = AutoHeightLinearLayoutManager(activity)
        projectCustomAdapter = ProjectCustomAdapter(activity)
        listView?.adapter = projectCustomAdapter
        listView?.layoutManager = linearLayoutManager
        listView?.setHasFixedSize(true)
        // With nested scrolling off, the list does not take part in nested scrolls with the
        // scrolling parent around it.
        listView?.isNestedScrollingEnabled = false

        editButton?.setOnClickListener {
            val bundle = Bundle()
            // The id comes from detailData, which may still be null when the button is tapped.
            bundle.putSerializable(Constants.PROJECT_ID, detailData?.id)
            // Passing 0 for both animation resources opens the edit screen with no enter or exit
            // animation.
            ActivityUtils.startActivity(bundle, ProjectEditActivity::class.java, 0, 0)
            MobclickAgent.onEvent(getActivity(), "projectEdit")
        }

        bindView(rootView)
        setTitle("自定义字段")
        notifyDataSetChanged()
    }

    fun refreshCustomData(customList: List<ProjectCustomBean>?, itemCount: Int) {
        list.clear()
        // A null or empty customList leaves the list empty, and the adapter still gets that empty
        // list.
        val size = customList?.size ?: 0
        if (size > 0) {
            for (i in 0 until size) {
                val dto = customList!![i]
                // A non-group entry becomes a header row followed by the entry itself. Any other
                // is_group value, including null, becomes a header followed only by its visible
                // child fields.
                if (dto.is_group == "0") {
                    val dtoHeader = ProjectCustomBean()
                    dtoHeader.field_caption = dto.field_caption
                    dtoHeader.isHeaderName = true
                    list.add(dtoHeader)
                    list.add(dto)
                } else {
                    val dtoHeader = ProjectCustomBean()
                    dtoHeader.field_caption = dto.field_caption
                    dtoHeader.isHeaderName = true
                    list.add(dtoHeader)
                    val arrayList = dto.fields
                    val fieldSize = arrayList?.size ?: 0
                    if (fieldSize > 0) {
                        for (m in 0 until fieldSize) {
                            val fieldsDTO = arrayList?.get(m)
                            // Only "1" counts as visible, so a group whose three fields have
                            // is_visible "1", "0" and "1" adds a header and two rows.
                            if (fieldsDTO?.is_visible == "1") {
                                val fieldBean = ProjectCustomBean()
                                fieldBean.field_caption = fieldsDTO?.field_caption
                                fieldBean.field_value = fieldsDTO?.field_value
                                fieldBean.field_name = fieldsDTO?.field_name
                                fieldBean.field_type = fieldsDTO?.field_type
                                fieldBean.is_visible = fieldsDTO?.is_visible
                                fieldBean.source_table_uuid = fieldsDTO?.source_table_uuid
                                fieldBean.notice_text = fieldsDTO?.notice_text
                                fieldBean.is_group = fieldsDTO?.is_group
                               fieldBean.is_required = fieldsDTO?.is_required
                                fieldBean.uuid = fieldsDTO?.uuid
                                val fieldAttr = fieldsDTO?.field_attr

                                // This fieldSize shadows the outer one and counts the field's
                                // attributes, not the group's fields.
                                val fieldSize = fieldAttr?.size ?: 0
                                val attrlist = ArrayList<ProjectCustomBean.FieldAttrDTO>()
                                if (fieldSize > 0) {
                                    for (j in 0 until fieldSize) {
                                        attrlist.add(fieldsDTO?.field_attr!![j])
                                    }
                                }
                                // The row gets a new list that holds the same attribute objects as
                                // the response.
                                fieldBean.field_attr = attrlist
                                list.add(fieldBean)

                            }
                        }
                    }
                }
            }
        }
        // Pushes the rebuilt list to the adapter and updates the edit button in one step.
        notifyDataSetChanged()
    }
}
