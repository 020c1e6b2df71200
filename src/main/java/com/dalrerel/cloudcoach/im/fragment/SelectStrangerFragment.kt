/*
 * Hosts a stranger-picker list backed by a lazily created SelectStrangerViewModel and reuses the
 * member picker's layout. Unlike the member picker, initView loads nothing. Rows appear only after
 * the host calls loadData with a keyword, and filter narrows what has been loaded. Selection
 * changes are relayed to the host's SelectedChanged listener if one is set.
 */
package com.dalrerel.cloudcoach.im.fragment

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.model.User
import com.dalrerel.cloudcoach.im.viewmodel.SelectStrangerViewModel

class SelectStrangerFragment : BaseFragment() {
    /**
     * Created on first access, so any member that touches it, including modelCheckedUser, needs
     * the fragment to be attached to a context.
     */
    private val selectStrangerViewModel by lazy { SelectStrangerViewModel(context!!) }

    private var selectedChanged: SelectedChanged? = null
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        try {
            Im.getInstance().startSyncData()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        this.view?.findViewById<TextView>(R.id.emptyView)?.text = "搜索无结果"
        this.view?.findViewById<ListView>(R.id.list) ?.setEmptyView(this.view?.findViewById(R.id.emptyview))
        initView()
    }

    override fun getLayoutId(): Int {
        return R.layout.select_member_fragment
    }

    val modelCheckedUser: HashMap<String, User>
        get() = selectStrangerViewModel.checkedUser


    fun addSelectedChanged(selectedChanged: SelectedChanged) {
        this.selectedChanged = selectedChanged
    }

    private fun initView() {
        // Throws if the fragment's view is null at this point.
        view!!.findViewById<ListView>(R.id.list).adapter = selectStrangerViewModel.adapter
        // The listener field is read at event time, so addSelectedChanged may be called before or
        // after initView.
        selectStrangerViewModel.addSelectedChanged(object : SelectStrangerViewModel.SelectedChanged {
            override fun onAdd(user: User) {
                selectedChanged?.onAdd(user)
            }

            override fun onRemove(user: User) {
                selectedChanged?.onRemove(user)
            }
        })
    }

    fun filter(editableText: String) {
        selectStrangerViewModel.filter(editableText)
    }

    interface SelectedChanged {
        fun onAdd(user: User?)
        fun onRemove(user: User?)
    }

    /**
     * Passes the keyword straight to the view model, which performs the actual load.
     */
    fun loadData(keyword: String) {
        selectStrangerViewModel.loadData(keyword)
    }

    // 移除选中的人
    fun remove(userId: String) {
        selectStrangerViewModel.remove(userId)
    }
}
