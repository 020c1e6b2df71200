/*
 * Shows a selectable list of theme conversations for one group through
 * SelectThemeConversationViewModel. initView finds the list and empty view and builds the view
 * model. It then hands the view model the group id and the host's listener, binds the adapter and
 * loads data.
 */
package com.dalrerel.cloudcoach.im.fragment

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.listener.SelectedChanged
import com.dalrerel.cloudcoach.im.viewmodel.SelectThemeConversationViewModel

class SelectThemeConversationFragment : BaseFragment() {


    private var list: ListView? = null
    private var emptyView: TextView? = null
    private var viewModel: SelectThemeConversationViewModel? = null
    private var groupId: String? = null
    private var selectedChanged: SelectedChanged? = null


    override fun initView(view: View?, savedInstanceState: Bundle?) {
        list = view?.findViewById<View>(R.id.list) as ListView
        emptyView = view?.findViewById<View>(R.id.emptyView) as TextView
        viewModel = SelectThemeConversationViewModel(context!!)
        // A missing group id becomes an empty string. setGroupId and addSelectedChanged only take
        // effect when called before initView, because both values are read only here.
        viewModel?.groupId = groupId ?: ""
        this.viewModel?.addSelectedChanged(selectedChanged)
        this.list?.adapter = viewModel?.adapter
        this.list?.emptyView = emptyView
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

    // 重新加载数据
    fun refresh() {
        viewModel?.loadData()
    }

    /**
     * Until initView has created the view model, this call does nothing and the mode is not kept
     * for later.
     */
    fun setSingleSelectedMode(isSingleSelect: Boolean?) {
        viewModel?.setSingleSelectedMode(isSingleSelect)
    }


    fun filter(keyWord: String) {
        viewModel?.filter(keyWord)
    }

}
