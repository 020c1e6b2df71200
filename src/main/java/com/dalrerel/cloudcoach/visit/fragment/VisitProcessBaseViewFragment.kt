package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.visit.model.VisitReadyEntity

abstract class VisitProcessBaseViewFragment : BaseFragment() {

    var visitReadyEntity: VisitReadyEntity? = null

    /**
     * The entity is kept even before creation. Drawing waits until isCreated.
     */
    fun bindData(value: VisitReadyEntity?) {
        visitReadyEntity = value
        if (!isCreated) return
        refresh()
    }

    override fun getLayoutId(): Int {
        return 0
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {

    }

    /**
     * Called only after creation. It fills the views from visitReadyEntity.
     */
    abstract fun refresh()

}
