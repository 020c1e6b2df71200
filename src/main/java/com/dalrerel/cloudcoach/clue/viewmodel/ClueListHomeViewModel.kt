/*
 * Points the clue list at the home endpoint and can add a clue_ids filter, reusing
 * ClueListViewModel for everything else.
 */
package com.dalrerel.cloudcoach.clue.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView

open class ClueListHomeViewModel : ClueListViewModel {

    companion object {

        /**
         * A mutable companion value, so changing it changes the endpoint for every instance.
         */
        var METHOD: String = "pp.clue.index_lists"

    }

    //线索ID
    private var clueIds: String? = null

    constructor(baseView: BaseView) : super(baseView)

    override fun getMethod(): String {
        return ClueListHomeViewModel.METHOD
    }

    fun setClueIds(clue_ids: String?) {
        this.clueIds = clue_ids
    }


    /**
     * The parent must return a HashMap, otherwise this cast throws; a set clueIds replaces any
     * clue_ids the parent added.
     */
    override fun getParams(): Map<String, Any> {
        val params = super.getParams() as HashMap
        this.clueIds?.let {
            params["clue_ids"] = it
        }
        return params
    }
}
