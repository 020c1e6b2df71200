/*
 * Picks one of two remote method names for a member-selection request and builds its parameters
 * from values stored by the setters. isContacts starts true, so the contacts-add method is used
 * until setIsContacts(false) switches to the reminder method.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.viewmodel.SelectMemberViewModel

class ClientFollowSelectMemberViewModel(baseView: BaseView) : SelectMemberViewModel(baseView) {
    private var isContacts=true;
    @JvmField var id:String?=null;
    private var pro_id:String? = null;
    companion object{
        var ADD_CONTACTS_METHOD = "pp.followup.client_foadd_contacts";
        var ADD_REMIND_METHOD = "pp.followup.client_remind_user";
    }
    override fun getMethod(): String {
        return if(isContacts)
            ADD_CONTACTS_METHOD
            else
            ADD_REMIND_METHOD
    }
    public fun setIsContacts(is_market:Boolean){
        isContacts=is_market;
    }
    public fun setId(id:String){
        this.id=id;
    }
    public fun setProjectId(id:String){
        this.pro_id=id;
    }
    override fun getParams(): MutableMap<String, Any> {
        val map=HashMap<String,Any>();
        map.put("token",token);
        // id and pro_id are optional: each is put in the map only when non-null, so an unset value
        // is left out of the request instead of being sent empty.
        if(id!=null)
            map.put("id",id!!);
        if(pro_id!=null){
            map.put("pro_id",pro_id!!)
        }
        return map;
    }
}
