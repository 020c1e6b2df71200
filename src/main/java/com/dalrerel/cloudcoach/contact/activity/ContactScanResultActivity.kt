/*
 * Fills the client-and-contact add form from a scanned business card. The scan result comes either
 * from the intent extras, read in getData before the superclass sets up the form, or later through
 * onScanSuccess. In both cases bindData splits it into contact fields and client fields and passes
 * each map to its edit fragment. onLoadSuccess calls bindData again after the superclass handles
 * the templates, so the scanned values are applied once the templates have loaded.
 */
package com.dalrerel.cloudcoach.contact.activity

import android.net.Uri
import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.ClientAddActivity
import com.dalrerel.cloudcoach.contact.model.ScanContactModel
import com.dalrerel.cloudcoach.contact.view.ScanCardView
import com.dalrerel.cloudcoach.contact.viewmodel.NameCardViewModel
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity

open class ContactScanResultActivity : ClientAddActivity(), ScanCardView {

    /**
     * Null until the extras or a scan supply data; while it is null, bindData returns without
     * doing anything.
     */
    private var scanData: ScanContactModel?=null

    private val nameCardViewModel: NameCardViewModel by lazy {
        NameCardViewModel(this)
    }

    override fun onSaveFail(t: String?) {
      AppManager.showSaveFailMessage(this,t)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_contact_scan_name_card
    }

    override fun onScanSuccess(t: ScanContactModel?) {
        scanData=t
        LoadingDialog.getInstance().dismiss()
        bindData()
    }

    override fun onScanFail(t: String?) {
        ToastUtil.showShortToast("请稍后再试")
        LoadingDialog.getInstance().dismiss()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Runs before super.initView so scanData is already filled when the superclass starts its
        // own setup.
        getData(intent.extras)
        findViewById<NormalTextView>(R.id.saveButton).setOnClickListener {
            saveData()
        }
        super.initView(savedInstanceState)
        // Set after super.initView so this checked state is the one that stands.
        findViewById<CheckBox>(R.id.checkboxSaveContact).isChecked=true
    }

    private fun bindData() {
            val data=scanData?:return
        // The card image loads only when the scan gave a non-empty path.
        if (data.imgPath?.isNotEmpty() == true)
            PhotoManager.setBigImg(
                this,
                findViewById<ImageView>(R.id.cardImage),
                Uri.parse(scanData?.imgPath).toString()
            )
            // Missing text fields become empty strings and a missing phone list becomes an empty
            // list, so every key is present in the map.
            val contactDataMap=HashMap<String,Any>().apply {
                put("name",data.realName?:"")
                put("position_name",data.realPosition?:"")
                put("phone",data.phoneArry?: arrayListOf<String>())
                put("dep",data.realDepartment?:"")
                put("weixin",data.realSns?:"")
                put("qq",data.realIm?:"")
            }
        // The client is always typed as an enterprise with code "0", while the company name, phone
        // and address come from the scan.
        val clientDataMap=HashMap<String,Any>().apply {
                put("client_type_name","企业")
                put("client_type","0")
                put("client_name",data.realCompany?:"")
                put("phone",data.realPhone?:"")
                put("address",data.realAddress?:"")
            }
            clientEditFragment.setClueData(clientDataMap)
            contactEditFragment.setData(contactDataMap)

    }

    override fun onLoadSuccess(
        clientTemplate: EditTemplateDescEntity?,
        contactTemplate: EditTemplateDescEntity?
    ) {
        super.onLoadSuccess(clientTemplate, contactTemplate)
        bindData()
    }

    open fun getData(bundle: Bundle?) {
        scanData=bundle?.getSerializable(Constants.DATA_KEY) as ScanContactModel
    }
}
