/*
 * Callbacks for saving a new client. Success comes in two forms, each with an id. There is also a
 * failure message and a merge request.
 */
package com.dalrerel.cloudcoach.client.view

import com.dalrerel.cloudcoach.client.model.ClientCompareData
import com.dalrerel.cloudcoach.comm.view.BaseView

/**
 * Description :添加客户回调
 */
interface ClientAddView : BaseView{

    fun onSaveSuccess(id: String?)

    fun onAddClientSuccess(id: String?)

    fun onSaveFail(msg: String?)

    /**
     * Sends the two records to compare when a merge is needed. Either record may be null.
     */
    fun onNeedMergeClient(client1: ClientCompareData?,
                          client2: ClientCompareData?)

}
