/*
 * Base for clue detail sub-pages that stores the detail entity and a type string; both bindData
 * and initView go through refresh, so a subclass's setData runs once the fragment is created and
 * data is present, whichever happens first.
 */
package com.dalrerel.cloudcoach.clue.fragment

import android.os.Bundle
import android.view.View

import com.dalrerel.cloudcoach.clue.model.ClueDetailEntity
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment

/**
 * 线索详情子页面基类
 */
abstract class ClueDetailBaseFragment : BaseFragment() {
    var detailData: ClueDetailEntity? = null
    protected var followUpPush: String? = null

    open fun bindType(type: String?) {
        followUpPush = type
    }

    open fun bindData(detailEntity: ClueDetailEntity?) {
        detailData = detailEntity
        refresh()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        refresh()
    }

    override fun getLayoutId(): Int {
        return 0
    }

    open fun setData() {}
    /**
     * Either caller may arrive first, and only the one that finds both conditions met triggers
     * setData.
     */
    protected fun refresh() {
        if (!isCreated) {
            return
        }
        if (detailData == null) {
            return
        }
        setData()
    }
}
