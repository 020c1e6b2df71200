/*
 * Builds a member-picker screen on top of SelectMemberViewModel. initView starts a data sync,
 * creates the view model, seeds it with any fixed users, loads data and binds the view model's
 * adapter to the list. Selection events from the view model go through a bridge listener to
 * whatever SelectedChanged the host registered. setFixUser must be called before initView to take
 * effect, but the listener may be set at any point.
 */
package com.dalrerel.cloudcoach.im.fragment

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.R
import com.dalrerel.cloudcoach.im.model.User
import com.dalrerel.cloudcoach.im.viewmodel.SelectMemberViewModel

class SelectMemberFragment : BaseFragment() {
    private var selectMemberViewModel: SelectMemberViewModel? = null
    private var selectedChanged: SelectedChanged? = null
    private var fixUser: HashMap<String, User>? = null
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Sync failures are only printed, so the picker still opens with whatever data is already
        // available.
        try {
            Im.getInstance().startSyncData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        selectMemberViewModel = SelectMemberViewModel(context!!)
        // Entries are copied into the view model's map, so later changes to the caller's map are
        // not seen.
        if (fixUser != null) {
            selectMemberViewModel?.fixedUser?.putAll(fixUser!!)
        }
        this.view?.findViewById<TextView>(R.id.emptyView)?.text = "搜索无结果"
        this.view?.findViewById<ListView>(R.id.list)
            ?.setEmptyView(this.view?.findViewById(R.id.emptyview))
        initView()
    }

    override fun getLayoutId(): Int {
        return R.layout.select_member_fragment
    }

    /**
     * Before initView has run, this returns a fresh empty map that is not tied to any view model.
     */
    val modelCheckedUser: HashMap<String, User>
        get() = selectMemberViewModel?.checkedUser ?: HashMap()

    fun setFixUser(fixUser: HashMap<String, User>) {
        this.fixUser = fixUser
    }

    fun addSelectedChanged(selectedChanged: SelectedChanged) {
        this.selectedChanged = selectedChanged
    }

    private fun initView() {
        selectMemberViewModel?.loadData()
        view?.findViewById<ListView>(R.id.list)
            ?.setAdapter(selectMemberViewModel?.adapter)
        // The bridge reads selectedChanged on each event, so a listener registered after this
        // point still receives calls.
        selectMemberViewModel?.addSelectedChanged(object : SelectMemberViewModel.SelectedChanged {
            override fun onAdd(user: User) {
                if (selectedChanged != null) {
                    selectedChanged!!.onAdd(user)
                }
            }

            override fun onRemove(user: User) {
                if (selectedChanged != null) {
                    selectedChanged!!.onRemove(user)
                }
            }
        })
    }

    fun filter(editableText: String) {
        selectMemberViewModel?.filter(editableText)
    }

    interface SelectedChanged {
        fun onAdd(user: User?)
        fun onRemove(user: User?)
    }

    // 移除选中的人
    fun remove(userId: String) {
        selectMemberViewModel?.remove(userId)
    }
}
