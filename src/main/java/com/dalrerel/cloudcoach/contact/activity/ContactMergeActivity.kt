/*
 * Shows the existing contacts that duplicate a contact being saved, and lets the user either save
 * it anyway or merge it into one duplicate. getData splits the intent's serialized list: the first
 * entry becomes sourceContact and the rest fill dataList, which the inner Adapter shows as rows. A
 * row's merge button records comparedContact and asks ContactAddViewModel to compare.
 * onCompareSuccess then opens a MergeView dialog whose merge button saves the result. Both success
 * callbacks finish with RESULT_OK, while failures show a message dialog.
 */
package com.dalrerel.cloudcoach.contact.activity

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.contact.model.ContactDetail
import com.dalrerel.cloudcoach.contact.view.CompareContactView
import com.dalrerel.cloudcoach.contact.view.ContactEditView
import com.dalrerel.cloudcoach.contact.viewmodel.ContactAddViewModel
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.mergeview.MergeView
import kotlinx.android.synthetic.main.ch_contact_merge_activity.*
import java.util.ArrayList
import java.util.HashMap

class ContactMergeActivity : BaseActivity(), CompareContactView,ContactEditView {
    /**
     * Read from the intent extras in getData and sent with both the plain add request and the
     * merge save.
     */
    var project_id = ""
    /**
     * The contact being saved, taken from the first intent entry. It is compared against rows and
     * sent by "continue saving".
     */
    private var sourceContact: ContactDetail? = null
    /**
     * Set when a row's merge button is tapped, so onCompareSuccess knows which duplicate the
     * merged contact belongs to.
     */
    private var comparedContact: ContactDetail? = null
    private val adapter by lazy {
        Adapter(this)
    }
    private val dataList = ArrayList<ContactDetail>()
    private val contactAddViewModel by lazy {
        ContactAddViewModel(this)
    }
    override fun getLayoutId(): Int {
        return R.layout.ch_contact_merge_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before setDataList below so the list is already filled from the intent when the
        // adapter gets it.
        getData()
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text = "重复信息"
        rightButton.visibility = View.VISIBLE
        rightView.visibility = View.VISIBLE
        rightButton.text = "继续保存"
        rightButton.setOnClickListener {
            LoadingDialog.getInstance(this).show()
            // Copies client_id and parent_id from the first duplicate onto the contact being
            // saved. This needs at least one duplicate left in dataList.
            sourceContact?.client_id = dataList[0].client_id
            sourceContact?.parent_id = dataList[0].parent_id
            val map = HashMap<String,Any>()
            // Round-tripping through JSON turns the contact's fields into a flat map, to which
            // project_id is then added.
            map.putAll(JSONExtension.parseMap(JSONExtension.toJSONString(sourceContact)))
            map["project_id"] = project_id
            contactAddViewModel.addNew(map)
        }
        rightButton.setCompoundDrawables(null, null, null, null)
        listView.layoutManager = LinearLayoutManager(this)
        listView.adapter = adapter
        adapter.setDataList(dataList)
    }

    override fun onNeedMerge(list:ArrayList<ContactDetail>?) {

    }

    private fun getData() {
        intent.extras?.let {
            val list = it.getSerializable(Constants.DATA_KEY)
            if (list != null) {
                // The first entry is the contact being saved, the rest are its duplicates
                dataList.addAll(list as List<ContactDetail>)
                sourceContact = dataList[0]
                // Removing the source leaves only the duplicates as rows, e.g. an intent list [A,
                // B, C] gives sourceContact A and rows B and C.
                dataList.removeAt(0)
            }
            // Falls back to an empty string when the extra is absent.
            project_id = it.getString(Constants.PROJECT_ID,"")
        }
    }

    override fun onCompareSuccess(newContact:ContactDetail?,itemDataList:MutableList<MergeView.ItemData>?) {
        // Hides the loading dialog that the row's merge button showed before calling compare.
        LoadingDialog.getInstance().dismiss()
        val inflate = LayoutInflater.from(this)
            .inflate(R.layout.ch_contact_compare_result_view, null)
        val mergeView = inflate.findViewById<MergeView>(R.id.mergeView)
        val closeButton = inflate.findViewById<View>(R.id.closeButton)
        val mergeButton = inflate.findViewById<View>(R.id.mergeButton)
        // The dialog's MergeView is filled from the comparison items, and its current data is read
        // back in the merge handler below.
        mergeView.setData(itemDataList)
        val build =
            MaterialDialog.Builder(this).customView(inflate, false).build()
        build.show()
        closeButton.setOnClickListener {

            build.dismiss()
        }
        mergeButton.setOnClickListener {
            build.dismiss()
            LoadingDialog.getInstance(this).show()

            // The merged contact takes the client of the duplicate that was compared.
            newContact?.client_id = (comparedContact ?: dataList[0]).client_id
            // project_id is assigned to the view model just before saveMergeResult rather than
            // passed as an argument.
            contactAddViewModel.project_id = project_id
            contactAddViewModel.saveMergeResult(newContact,mergeView.getData())
        }
    }

    /**
     * Dismisses the loading dialog and returns RESULT_OK so the caller learns the contact was
     * merged.
     */
    override fun onMergeSuccess(message: String?) {
        LoadingDialog.getInstance().dismiss()
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Same ending as a merge: the contact was saved despite its duplicates.
     */
    override fun onSaveContactSuccess(message: String?) {
        LoadingDialog.getInstance().dismiss()
        setResult(RESULT_OK)
        finish()
    }

    override fun onSaveContactFail(message: String?) {
        LoadingDialog.getInstance().dismiss()
        AppManager.showCommDialogMessage(this, message)
    }

    override fun onFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }


    /**
     * Declared inner so row clicks can reach the activity's sourceContact, comparedContact and
     * contactAddViewModel.
     */
    inner class Adapter(context:Context): BaseAdapter<ContactDetail>(context) {

        override fun getLayoutId(): Int {
            return R.layout.ch_contact_merge_item_layout
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val viewHolder = holder as ViewHolder
            val contactDetail = dataList?.get(position)
            viewHolder.clientNameTextView?.text = contactDetail?.client_name
            viewHolder.nameTextView?.text = contactDetail?.name
            viewHolder.phoneTextView?.text = contactDetail?.phone
            viewHolder.ownerTextView?.text = contactDetail?.realname
            // comparedContact is recorded before compare starts, because the compare callback does
            // not say which row was tapped.
            viewHolder.mergeButton?.setOnClickListener {
                LoadingDialog.getInstance(this@ContactMergeActivity).show()
                comparedContact = contactDetail
                contactAddViewModel.compare(sourceContact, contactDetail?.id)
            }
            // Only rows with jurisdiction 1 can be merged, and any other value or null hides the
            // button. Both branches set visibility because recycled rows keep their old state.
            if(contactDetail?.jurisdiction == 1){
                viewHolder.mergeButton?.visibility = View.VISIBLE
            }else{
                viewHolder.mergeButton?.visibility = View.GONE
            }
        }

    }

    /**
     * Looks up the row views once per holder. A field stays null if itemView is null or the id is
     * missing from the layout.
     */
    class ViewHolder(itemView: View?): BaseViewHolder(itemView) {
        var nameTextView: TextView? = itemView?.findViewById<TextView>(R.id.nameTextView)
        var phoneTextView: TextView? = itemView?.findViewById<TextView>(R.id.phoneTextView)
        var clientNameTextView: TextView? = itemView?.findViewById<TextView>(R.id.clientNameTextView)
        var ownerTextView: TextView? = itemView?.findViewById<TextView>(R.id.ownerTextView)
        var mergeButton: TextView? = itemView?.findViewById<TextView>(R.id.mergeButton)
    }
}
