/*
 * Reuses the create-activity form to edit an existing activity. It reads the id from the intent
 * extras, loads the details through ActDetailViewModel, fills the fields and the participant grid,
 * and adds the id to the saved map.
 */
package com.dalrerel.cloudcoach.act.activity

import android.os.Bundle

import com.dalrerel.cloudcoach.act.model.ActDetailEntity
import com.dalrerel.cloudcoach.act.viewmodel.ActDetailViewModel
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.im.utils.ConvertUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants

import kotlinx.android.synthetic.main.ch_act_create_act_activity.*

import java.util.HashMap

class EditActActivity : CreateActActivity(),LoadItemView<ActDetailEntity> {
    private var id :String?=null

    private val detailViewModel by lazy { ActDetailViewModel(this) }
    override fun initView(savedInstanceState: Bundle?) {
        // The id must be read before the parent sets up the form, and loading starts only after
        // the views are ready.
        getData()
        super.initView(savedInstanceState)
        startLoad()
    }
    override fun startLoad() {
        statusView.onLoad()
        detailViewModel.loadDetail(id)
    }

    override fun getSaveData(): HashMap<String, Any> {
        val map=super.getSaveData()
        // A missing id is sent as an empty string.
        map["id"]=id?:""
        return map
    }
    override fun loadComplete(t: ActDetailEntity?) {
        statusView.onSuccess()
        detailBodyView.setValue("activityname",t?.activityname)
        detailBodyView.setValue("activityaddr",t?.activityaddr)
        // The stored values are numbers in string form, while the *_str values are the texts
        // shown.
        val starttime=ConvertUtils.getLongFromString(t?.starttime)
        val endtime=ConvertUtils.getLongFromString(t?.endtime)
        detailBodyView.setValue("starttime",t?.starttime_str,starttime.toString())
        detailBodyView.setValue("endtime",t?.endtime_str,endtime.toString())
        // The loaded members replace the grid's empty starting list.
        joinedAdapter.setDataList(t?.memberList)
    }

    override fun loadFail(t: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this, t)
    }
    private fun getData(){
        val extras = intent.extras
        id= extras?.getString(Constants.ID)
    }


}
