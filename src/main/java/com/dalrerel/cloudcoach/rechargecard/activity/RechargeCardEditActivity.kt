/*
 * Reuses the add form to edit an existing card-correction request. It marks the parent as editing,
 * hides the save-and-commit button and loads the record through the shared view model. The form
 * fills in when the record arrives.
 */
package com.dalrerel.cloudcoach.rechargecard.activity

import android.os.Bundle
import android.view.View

import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.CommImageEntity
import com.dalrerel.cloudcoach.rechargecard.model.RechargeCardEditeEntity

import kotlinx.android.synthetic.main.ch_add_recharge_card_activity.*

class RechargeCardEditActivity : RechargeCardAddActivity(), LoadItemView<RechargeCardEditeEntity>, UpdateView {

    override fun onUpdateSuccess(t: Any?) {
        super.onUpdateSuccess(t)
    }

    override fun onUpdateFail(t: String?) {
        super.onUpdateFail(t)
    }

    override fun loadComplete(t: RechargeCardEditeEntity?) {
        timeCardText.setText(t?.date)
        periodText.setText(t?.type_name)
        reasonView.setText(t?.reason)
        bindImage(t)
    }

    // Does the same copy as the parent's picture binding, but reads files_arr from the loaded
    // record.
    private fun bindImage(t: RechargeCardEditeEntity?){
        val selectList = ArrayList<CommImageEntity>()
        t?.files_arr?.let {
            for(item in it){
                val imageEntity = CommImageEntity()
                imageEntity.preview_url = item.previewUrl
                imageEntity.preview_url_small = item.previewUrlSmall
                selectList.add(imageEntity)
            }
        }

        imageFragment.setPhotoList(selectList)
    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run first, because the parent reads clock_id from the intent extras and startLoad
        // needs it.
        super.initView(savedInstanceState)
        titleBar.text = "补卡"
        isEdite = true
        saveAndCommitButton.visibility = View.GONE
        startLoad()
        // Replaces the parent's save listener. isAddAndSave stays false, and because isEdite is
        // set, the parent's image-list handler saves by id.
        saveButton.setOnClickListener {
            if(checkData()) {
                imageFragment.getImageListData()
            }
        }
    }

    override fun startLoad() {
        // Throws if the activity was started with no extras, because clock_id then stays null.
        addViewModel.loadEditeDetail(clock_id!!)
    }

}
