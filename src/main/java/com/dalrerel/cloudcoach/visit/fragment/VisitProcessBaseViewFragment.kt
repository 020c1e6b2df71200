package com.dalrerel.cloudcoach.visit.fragment

import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.visit.model.VisitReadyEntity

abstract class VisitProcessBaseViewFragment : BaseFragment() {

    var visitReadyEntity: VisitReadyEntity? = null

    /**
     * The entity is kept even before creation. Drawing waits until isCreated; onViewCreated then
     * draws a kept entity.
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
     * Runs after the subclass's initView has set its placeholder, so an entity bound before
     * creation replaces it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (visitReadyEntity != null) {
            refresh()
        }
    }

    /**
     * Called only after creation. It fills the views from visitReadyEntity.
     */
    abstract fun refresh()

}
