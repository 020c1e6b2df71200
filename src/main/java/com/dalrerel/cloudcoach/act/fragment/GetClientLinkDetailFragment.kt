/*
 * Displays a GetClientLinkDetailEntity as a name plus three field sections: detailBodyView,
 * basicInfoView and systemInfoView. It also offers a page preview and a QR code. setDetail keeps
 * the entity so the click handlers set in initView can read its linkurl and id. A QR tap asks
 * GetClientLinkDetailViewModel, which answers through the LoadQRView methods: a returned URL opens
 * a one-photo preview, and a failure shows a dialog. setDetailData fills detailBodyView from a
 * field template and a value map.
 */
package com.dalrerel.cloudcoach.act.fragment

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.act.activity.ActPreviewActivity
import com.dalrerel.cloudcoach.act.model.GetClientLinkDetailEntity
import com.dalrerel.cloudcoach.act.view.LoadQRView
import com.dalrerel.cloudcoach.act.viewmodel.GetClientLinkDetailViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity

import kotlinx.android.synthetic.main.ch_get_client_link_detail_fragment.*

import me.iwf.photopicker.PhotoPreview

open class GetClientLinkDetailFragment : BaseFragment(), LoadQRView {

    /**
     * Null until setDetail runs, so earlier clicks pass a null url or id.
     */
    private var detail: GetClientLinkDetailEntity? = null

    private val viewModel: GetClientLinkDetailViewModel by lazy {
        return@lazy GetClientLinkDetailViewModel(this)
    }

    /**
     * A null url still opens the preview, with an empty photo list.
     */
    override fun loadQRComplete(url: String?) {
        val photos = ArrayList<String>()

        if (url != null) {
            photos.add(url)
        }

        PhotoPreview.builder()
                .setCurrentItem(0)
                .setPhotos(photos)
                .setShowDeleteButton(false)
                .start(requireActivity())
    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(context, t)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_get_client_link_detail_fragment
    }

    fun setDetail(t: GetClientLinkDetailEntity?) {
        detail = t

        name.text = t?.name

        // All three sections are cleared first, so a repeated call replaces their rows instead of
        // adding to them.
        detailBodyView.clear()
        basicInfoView.clear()
        systemInfoView.clear()

        // Each section uses the same mapping: caption is name plus "：", showValue is set only when
        // ext is non-null, and type becomes filedName.
        t?.field?.filterNotNull()?.forEach {
            val data = FieldDescEntity()
            data.filedCaption = it.name + "："
            data.ext?.showValue = it.value
            data.filedName = it.type
            data.setFiledType(it.filedType)
            detailBodyView.addItem(data)
        }
        t?.basicInfo?.filterNotNull()?.forEach {
            val data = FieldDescEntity()
            data.filedCaption = it.name + "："
            data.ext?.showValue = it.value
            data.filedName = it.type
            data.setFiledType(it.filedType)
            basicInfoView.addItem(data)
        }
        t?.systemInfo?.filterNotNull()?.forEach {
            val data = FieldDescEntity()
            data.filedCaption = it.name + "："
            data.ext?.showValue = it.value
            data.filedName = it.type
            data.setFiledType(it.filedType)
            systemInfoView.addItem(data)
        }
    }

    /**
     * Normal fields come before the more fields in the row order. The map t is passed unchanged to
     * detailBodyView.setValue after the list is set.
     */
    fun setDetailData(t: Map<String, Any>?, data: EditTemplateDescEntity?) {
        val fields = ArrayList<FieldDescEntity>()

        data?.normal?.let { fields.addAll(it) }
        data?.more?.let { fields.addAll(it) }

        detailBodyView.setFieldList(fields)

        val EXCEPT_FIELDS = ArrayList<String>()

        data?.more?.forEach {
            EXCEPT_FIELDS.add(it.filedName?:"")
        }
        detailBodyView.setValue(t )
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        previewImage.setOnClickListener {
            val bundle = Bundle()
            // The link URL travels under the Constants.ID key.
            bundle.putString(Constants.ID, detail?.linkurl)

            ActivityUtils.startActivity(bundle, ActPreviewActivity::class.java, 0,0)
        }

        QRCodeImage.setOnClickListener {
            // The id may be null if no detail has been set.
            viewModel.loadQRCode(detail?.id)
        }
    }

}
