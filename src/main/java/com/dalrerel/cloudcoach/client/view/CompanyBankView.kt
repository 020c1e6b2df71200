/*
 * Callbacks for a bank check. Success gives a list of BankCheckItem that may be null, or failure
 * gives a message.
 */
package com.dalrerel.cloudcoach.client.view

import com.dalrerel.cloudcoach.client.model.BankCheckItem
import com.dalrerel.cloudcoach.comm.view.BaseView

interface CompanyBankView : BaseView {
    fun onCheckListData(companylist: List<BankCheckItem>?)
    fun onCheckFail(msg: String?)
}
