/*
 * Points the inherited FollowViewModel at the clue follow-up list and add methods and scopes
 * requests by the clue id.
 */
package com.dalrerel.cloudcoach.clue.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewModel

class ClueFollowViewModel(view: BaseView) : FollowViewModel(view) {

    var id: String? = null

    override fun getMethod(): String {
        return LOAD_METHOD
    }

    override fun getAddMethod(): String {
        return ADD_METHOD
    }

    override var editMethod: String
        get() = super.editMethod
        set(value) { super.editMethod = value }

    /**
     * id is added only when set, so a null id sends just the token.
     */
    override fun getParams(): MutableMap<String, Any> {
        val map = HashMap<String, Any>()
        map["token"] = getToken()
        id?.let { map["id"] = it }
        return map
    }

    /**
     * These are var, so reassigning them changes the methods used by every instance.
     */
    companion object {
        //线索跟进列表接口
        var LOAD_METHOD = "pp.clue.get_followup"

        var ADD_METHOD = "pp.clue.clue_fo_add"
    }
}
