/*
 * Requests the same write-off list as its parent, but with a fixed type of "2" and without the
 * search name.
 */
package com.dalrerel.cloudcoach.business.writeoff.viewmodel

import com.dalrerel.cloudcoach.comm.view.BaseView

// filter - write_off
class UnWriteOffListVIewModel (baseView: BaseView):WriteOffListViewModel(baseView){
    override fun getParams(): MutableMap<String, Any> {
        return hashMapOf<String, Any>(
            "token" to token,
            "page_num" to page,
            "page_count" to page_count,
            "type" to "2"
        )
    }
}
