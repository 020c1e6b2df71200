/*
 * Holds the client custom-field form. refreshCustomData flattens server field definitions into one
 * row list with caption header rows and hands it to ClientAddCustomAdapter, and customData later
 * reads the adapter's rows back. refreshCustomData and initView share the same list instance, so
 * data loaded before the view exists is still shown once initView binds the adapter. The
 * RecyclerView does not scroll by itself and gets a divider with size argument 1 in the line
 * color.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.ClientAddCustomAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.widget.RecycleViewDivider

/**
 *添加客户处理单fragment
 */
class ClientAddCustomFragment : BaseFragment() {
    private val clientAddCustomAdapter by lazy { ClientAddCustomAdapter(requireActivity()) }
    /**
     * Row list given to the adapter; it is cleared and refilled in place on each refresh, so the
     * adapter always receives this same instance.
     */
    private var list: ArrayList<ProjectCustomBean> = ArrayList()
    private var addCustomList: ArrayList<HashMap<String, Any>> = ArrayList()
    /**
     * A non-group entry (is_group "0") becomes a header row plus the entry itself. Any other entry
     * becomes a header row followed by copies of its fields whose is_visible is "1". For example,
     * one group with three fields, two of them visible, yields three rows. A null customList
     * leaves the list empty.
     */
    fun refreshCustomData(customList: List<ProjectCustomBean>?) {

        list?.clear()
        customList?.forEachIndexed { index, projectCustomBean ->
            if (projectCustomBean.is_group() == "0") {
                var bean = ProjectCustomBean();
                bean.setField_caption(projectCustomBean.getField_caption())
                // Header rows carry only the caption and are marked with setHeaderName(true).
                bean.setHeaderName(true)
                list.add(bean)
                list.add(projectCustomBean)
            } else {
                var bean = ProjectCustomBean();
                bean.setField_caption(projectCustomBean.getField_caption())
                bean.setHeaderName(true)
                list.add(bean)
                projectCustomBean.fields?.forEachIndexed { index, it ->
                    if (it?.is_visible() == "1") {
                        // Each visible field becomes a new bean, and field_attr is copied into a
                        // new list (null becomes empty), so the row's list is not the source
                        // field's list.
                        var bean = ProjectCustomBean();
                        bean.setField_caption(it?.field_caption)
                        bean.setField_value(it?.field_value)
                        bean.setField_name(it?.field_name)
                        bean.setField_type(it?.field_type)
                        bean.set_visible(it?.is_visible())
                        bean.source_table_uuid = it?.source_table_uuid
                        bean.notice_text = it?.notice_text
                        bean.set_group(it?.is_group())
                        bean.set_required(it?.is_required())
                        bean.uuid = it?.uuid
                        val array = ArrayList<ProjectCustomBean.FieldAttrDTO>();
                        array.addAll(it?.field_attr.orEmpty())
                        bean.setField_attr(array)
                        list.add(bean)
                    }

                }
            }
        }

        clientAddCustomAdapter.setDataList(list)
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The list sits inside a scrolling parent, so it must not scroll itself
        val linearLayoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        this.view?.findViewById<RecyclerView>(R.id.listView)?.adapter = clientAddCustomAdapter
        this.view?.findViewById<RecyclerView>(R.id.listView)?.layoutManager = linearLayoutManager
        // The list takes focus before its child views get it.
        this.view?.findViewById<RecyclerView>(R.id.listView)!!
            .setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        // Rebinding the shared list shows rows that refreshCustomData built before the view
        // existed.
        clientAddCustomAdapter.setDataList(list)
        this.view?.findViewById<RecyclerView>(R.id.listView)?.addItemDecoration(
            RecycleViewDivider(
                requireActivity(), LinearLayoutManager.HORIZONTAL, 1,
                ContextCompat.getColor(requireActivity(), R.color.line_color)
            )
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_add_client_process_layout
    }

    /**
     * Returns a new list holding the adapter's current row beans, header rows included. The beans
     * are the adapter's own instances, and the list is empty when the adapter has no data.
     */
    fun customData(): ArrayList<ProjectCustomBean> {
        val list = arrayListOf<ProjectCustomBean>()
        clientAddCustomAdapter.dataList?.let { list.addAll(it) }
        return list
    }
}
