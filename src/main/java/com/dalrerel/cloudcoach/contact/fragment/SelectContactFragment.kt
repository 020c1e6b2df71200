/*
 * Turns the contact list screen into a picker. Tapping a row copies that contact into a
 * one-element ContactItemBean list, returns the list and the row's client id as the activity
 * result, and closes the activity.
 */
package com.dalrerel.cloudcoach.contact.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.contact.model.ContactListEntity
import com.dalrerel.cloudcoach.utils.Constants
import java.io.Serializable

class SelectContactFragment : ContactFragment() {

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)

        // If adapter is still null at this point, no click handler is installed and tapping a row
        // does nothing.
        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            override fun onItemClick(view: View, position: Int) {
                val intent = Intent()
                val bundle = Bundle()
                // A null adapter or dataList makes info null, and then every copied field and the
                // CLIENT_ID extra are null too.
                val info: ContactListEntity.DataDTO.ListDTO? = adapter?.dataList?.get(position)
                val data = ContactItemBean()
                data.id = info?.id
                data.name = info?.name
                data.client_id = info?.clientId
                data.client_name = info?.client_name_app
                // The result is always a list, even for one pick, so callers read a list under
                // SELECT_DATA_KEY.
                val list: MutableList<ContactItemBean> = ArrayList()
                list.add(data)
                bundle.putSerializable(
                    Constants.SELECT_DATA_KEY,
                    list as Serializable
                )
                bundle.putString(
                    Constants.CLIENT_ID,
                    info?.clientId
                )
                intent.putExtras(bundle)
                // The result must be set before finish so the calling activity receives it.
                requireActivity().setResult(Activity.RESULT_OK, intent)
                requireActivity().finish()
            }

        })

    }

}
