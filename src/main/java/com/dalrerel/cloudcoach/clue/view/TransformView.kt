/*
 * Delivers two non-null key-value maps, client then contact data, or nullable failure text.
 */
package com.dalrerel.cloudcoach.clue.view

import com.dalrerel.cloudcoach.comm.view.BaseView

interface TransformView: BaseView {
    fun onLoadDataSuccess(clientData:Map<String, Any>, contactData:Map<String, Any>);
    fun onLoadDataFail(msg:String?);
}
