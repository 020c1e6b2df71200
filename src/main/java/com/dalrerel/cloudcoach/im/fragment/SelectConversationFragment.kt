/*
 * Shows a selectable conversation list backed by SelectConversationViewModel, with a text view
 * shown when the list is empty. The group id and selection listener are copied into the view model
 * only when the view is built, so setGroupId and addSelectedChanged must be called first. Until
 * then, refresh, filter and setSingleSelectedMode do nothing.
 */
package com.dalrerel.cloudcoach.im.fragment

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.listener.SelectedChanged
import com.dalrerel.cloudcoach.im.viewmodel.SelectConversationViewModel

class SelectConversationFragment : BaseFragment() {
    private var list: ListView? = null
    private var emptyView: TextView? = null

    private var viewModel: SelectConversationViewModel? = null
    private var groupId: String? = null

    // 选择事件
    private var selectedChanged: SelectedChanged? = null

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        list = view?.findViewById<View>(R.id.list) as ListView
        emptyView = view.findViewById<View>(R.id.emptyView) as TextView

        viewModel = SelectConversationViewModel(requireActivity())
        // A null group id becomes an empty string for the view model.
        viewModel?.groupId = groupId ?: ""

        list?.adapter = viewModel?.adapter

        list?.setEmptyView(emptyView)

        viewModel?.addSelectedChanged(selectedChanged)

        // The first load runs only after the adapter and selection listener are in place.
        refresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.select_conversation_fragment
    }

    fun setGroupId(groupId: String?) {
        this.groupId = groupId
    }

    fun addSelectedChanged(selectedChanged: SelectedChanged) {
        this.selectedChanged = selectedChanged
    }

    fun refresh() {
        viewModel?.loadData()
    }

    fun setSingleSelectedMode(isSingleSelect: Boolean) {
        viewModel?.setSingleSelectedMode(isSingleSelect)
    }

    fun filter(keyWord: String) {
        viewModel?.filter(keyWord)
    }
}
