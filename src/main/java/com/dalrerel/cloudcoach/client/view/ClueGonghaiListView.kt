/*
 * Callbacks for loading the clue Gonghai lists. Success gives a list of CluesGonghaiListEntity
 * that may be null, and failure gives a message.
 */
package com.dalrerel.cloudcoach.client.view

import com.dalrerel.cloudcoach.clue.model.CluesGonghaiListEntity
import com.dalrerel.cloudcoach.comm.view.BaseView

/**
 * Description :线索各公海列表回调
 */
interface ClueGonghaiListView : BaseView{

    fun onLoadGonghaiListSuccess(list: List<CluesGonghaiListEntity>?)

    fun onLoadGonghaiListFail(t: String?)

}
