/*
 * Supplies the open-client filter request by overriding getParams to send only the token and a
 * fixed module name.
 */
package com.dalrerel.cloudcoach.client.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView

//开放客户筛选条件
class ClientOpenFilterViewModel (baseView: BaseView):ClientFilterViewModel(baseView) {
    companion object{
        const val METHOD = "pp.module.get_filter_list"
    }
    override fun getParams(): HashMap<String, Any> {
       val params = HashMap<String,Any>()
        params["token"]=token
        params["module"] = "new_client_gonghai_filter"
        return params
    }
}
