/*
 * Callbacks for a company check. Success gives a list of CompanyCheckItem that may be null, or
 * failure gives a message.
 */
package com.dalrerel.cloudcoach.client.view

import com.dalrerel.cloudcoach.client.model.CompanyCheckItem
import com.dalrerel.cloudcoach.comm.view.BaseView

interface CompanyCheckView : BaseView {
    fun onCheckListData(companylist: List<CompanyCheckItem>?)
    fun onCheckFail(msg: String?)
}
