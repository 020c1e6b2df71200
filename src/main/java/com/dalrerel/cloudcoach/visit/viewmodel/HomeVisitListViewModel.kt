/*
 * Points the visit list at its own endpoint and adds the token and an optional ids filter to the
 * parent's request parameters.
 */
package com.dalrerel.cloudcoach.visit.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import java.util.HashMap

open class HomeVisitListViewModel(baseView: BaseView) : VisitListViewModel(baseView) {

    companion object {
        /**
         * This is a var, so changing it alters the endpoint for every instance.
         */
        var METHOD = "pp.visit.get_ids_list_2019_February_change"
    }

    override fun getMethod(): String {
        return METHOD
    }

    private var ids: String? = null
    fun setVisitIds(ids: String?) {
        this.ids = ids
    }

    override fun getParams(): MutableMap<String, Any> {
        // Requires the parent to return a HashMap; ids is added only if setVisitIds gave a
        // non-null value before this runs.
        val params = super.getParams() as HashMap<String, Any>

        params["token"] = token

        ids?.let {
            params["ids"] = it
        }

        return params
    }
}
