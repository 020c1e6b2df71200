/*
 * Callbacks for comparing two clients and then merging them. One delivers the comparison, one
 * signals that the merge is done, and one reports a failure message.
 */
package com.dalrerel.cloudcoach.client.view

import com.dalrerel.cloudcoach.client.model.ClientCompareResultData
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.widget.mergeview.MergeView

/**
 * Description :客户比较回调
 */
interface ClientCompareView : BaseView{

    /**
     * client is never null here, but the list of merge rows may be.
     */
    fun onCompareSuccess(client: ClientCompareResultData,
                         list: List<MergeView.ItemData>?)

    fun onMergeSuccess()

    fun onFail(msg: String?)

}
