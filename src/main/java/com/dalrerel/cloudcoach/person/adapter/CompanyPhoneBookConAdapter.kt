/*
 * Contact list adapter that opens the tapped member's detail screen through AppManager, using the
 * member's userid.
 */
package com.dalrerel.cloudcoach.person.adapter

import android.content.Context
import com.dalrerel.cloudcoach.comm.model.ShareMemberModel
import com.dalrerel.cloudcoach.manager.AppManager

class CompanyPhoneBookConAdapter(context: Context) : ContactAdapter(context) {
    override fun onClickItem(item: ShareMemberModel?) {
        AppManager.gotoMemberDetail(item?.userid)
    }
}
