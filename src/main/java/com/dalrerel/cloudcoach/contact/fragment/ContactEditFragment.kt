/*
 * Hosts a template-driven contact edit form (a DetailBodyEditView) and gives the parent screen
 * ways to fill it, read it back and validate it. A tap on a form field is routed by its field name
 * to a local picker or to a selection activity. Those activities report back through EventBus
 * events, delivered on the main thread. The handlers write display text and ids into the form and
 * update clientId and parent_id. setTemplate must run after the view exists: it builds the field
 * list, hides the "more" fields and wires the name row's icon to a permission-gated phone-book
 * import.
 */
package com.dalrerel.cloudcoach.contact.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.SelectedClientListActivity
import com.dalrerel.cloudcoach.client.activity.SelectedContractListActivity
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.LocalContactEntity
import com.dalrerel.cloudcoach.contact.activity.ContactsBookActivity
import com.dalrerel.cloudcoach.im.manager.PermissionManager
import com.dalrerel.cloudcoach.im.utils.DateUtils
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.PermissionsUtils
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity

import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContactEditFragment : BaseFragment() {
    /**
     * Id of the chosen client, set by OnClientItem and OnSelectClient; an empty or null value
     * blocks opening the parent_id picker.
     */
    var clientId: String? = ""
    /**
     * Passed along with clientId to SelectedContractListActivity when the parent_id field is
     * tapped.
     */
    var contactID: String = ""

    /**
     * Request code checked in onRequestPermissionsResult to recognise the READ_CONTACTS request
     * made from setTemplate.
     */
    private val REQUEST_READ_CONTACT_PERMISSIONS: Int = 0x01

    /**
     * Holds the id string of the last item received in OnSelectContractItem.
     */
    private var parent_id: String = ""

    override fun getLayoutId(): Int {
        return R.layout.ch_contact_edit_fragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Registering here lets selection activities started from this fragment send their results
        // back as events.
        EventBus.getDefault().register(this)
        var contactView = requireView().findViewById<DetailBodyEditView>(R.id.contactView)
        contactView.setOnClickListener {
            // The clicked view's tag is cast to FieldDescEntity; the cast throws if the tag is
            // anything else.
            var field = it.tag as FieldDescEntity
            val fieldName = field.filedName
            // A null field name does nothing, and names not listed below are ignored.
            fieldName?.let {
                when(it) {
                    "client" -> {
                        val intent1 = Intent()
                        intent1.setClass(requireActivity(), SelectedClientListActivity::class.java)
                        startActivity(intent1)
                    }
                    "sex" -> {
                        showGenderDialog()
                    }
                    "birthday" -> {
                        selectTimeDialog()
                    }
                    "parent_id" -> {
                        //联系人
                        if("" == clientId || clientId == null){
                            ToastUtil.showShortToast("请先选择客户")
                        }
                        else {
                            val detailBundle = Bundle()
                            detailBundle.putString(Constants.CLIENT_ID, clientId)
                            detailBundle.putString(Constants.CONTACT_ID, contactID)
                            val mIntent = Intent()
                            mIntent.putExtras(detailBundle)
                            mIntent.setClass(requireActivity(), SelectedContractListActivity::class.java)
                            startActivity(mIntent)
                        }
                    }
                }

            }
        }
    }

    /**
     * Each accessor below looks the form up through requireView, which throws if the fragment's
     * view does not exist yet or was already destroyed.
     */
    fun checkMustResult(): String{
        return requireView().findViewById<DetailBodyEditView>(R.id.contactView).checkMustFill()
    }

    fun getData(): HashMap<String, Any> {
        return requireView().findViewById<DetailBodyEditView>(R.id.contactView).getData()
    }

    fun setData(data: Map<String, Any>?){
       requireView().findViewById<DetailBodyEditView>(R.id.contactView)?.setValue(data)
    }

    fun getDetailBodyEditView(): DetailBodyEditView {
        return requireView().findViewById<DetailBodyEditView>(R.id.contactView)
    }

    /**
     * Adds normal fields first, then "more" fields, to the form, then hides the "more" ones; e.g.
     * normal [name, phone] and more [birthday] give the list [name, phone, birthday] with birthday
     * hidden.
     */
    fun setTemplate(t: EditTemplateDescEntity?) {

        var fields = ArrayList<FieldDescEntity>()
        t?.normal?.let { fields.addAll(it) }
        t?.more?.let { fields.addAll(it) }
        requireView().findViewById<DetailBodyEditView>(R.id.contactView)?.setFieldList(fields)

        val moreIds: ArrayList<String> = ArrayList()

        // A "more" field with a null name is collected as an empty string.
        t?.more?.mapTo(moreIds) { it.filedName.orEmpty() }

        // hideFiled is skipped when the template has no "more" fields.
        if (moreIds.size > 0) {
            requireView().findViewById<DetailBodyEditView>(R.id.contactView)?.hideFiled(moreIds)
        }
        // Shows a phone-book icon on the name row; tapping it explains the permission before
        // asking for it.
        val nameRight = requireView().findViewById<DetailBodyEditView>(R.id.contactView)?.getRightView("name")
        nameRight?.apply {
            visibility = View.VISIBLE
            setImageResource(R.mipmap.ch_phone_books_selected)
            setOnClickListener {
                MaterialDialog.Builder(requireActivity())
                    .title("选择通讯录权限说明")
                    .content("便于您使用该功能选择通讯录时，请您确认授权，否则无法使用该功能")
                    .positiveText("确定")
                    .onPositive { dialog, which ->
                        //android 6及以上需动态获取权限
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!PermissionManager.selfPermissionGranted(
                                    requireActivity(),
                                    Manifest.permission.READ_CONTACTS
                                )
                            ) {
                                requestPermissions(
                                    arrayOf(Manifest.permission.READ_CONTACTS),
                                    REQUEST_READ_CONTACT_PERMISSIONS
                                )
                                // Stops here; the import continues in onRequestPermissionsResult
                                // once the user answers.
                                return@onPositive
                            }
                        }
                        gotoImportContact()
                    }
                    .negativeText("取消").show()
            }
        }
    }

    /**
     * Hides the keyboard first so the picker is not covered; the chosen index maps into
     * options1Items, so 0 writes "男" into the sex field.
     */
    private fun showGenderDialog() {
        hideInput()
        val options1Items: ArrayList<String> = ArrayList()
        options1Items.add("男")
        options1Items.add("女")
        //条件选择器
        val pvOptions = OptionsPickerBuilder(activity) { options1: Int, _: Int, _: Int, _: View? ->
            //返回的分别是三个级别的选中位置
            requireView().findViewById<DetailBodyEditView>(R.id.contactView).setValue("sex", options1Items[options1])
        }
            .setContentTextSize(24)
            .setLineSpacingMultiplier(2.0f)
            .build<String>()
        pvOptions.setPicker(options1Items)
        pvOptions.show()
    }

    private fun hideInput() {
        // Only acts when a view in the activity has focus, since that view's window token is
        // needed.
        if (activity?.currentFocus != null) {
            val imm =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                requireActivity().currentFocus?.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    /**
     * All handlers run on the main thread, so they may update the form directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientItem(event: Event.OnClientItem) {
        // Writes the client name as display text and the id string as value, then records that id.
        requireView().findViewById<DetailBodyEditView>(R.id.contactView).setValue("client", event.item?.name, event.item?.id.toString())
        clientId = event.item?.id.toString()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnSelectContractItem(event: Event.OnSelectContractItem) {
        requireView().findViewById<DetailBodyEditView>(R.id.contactView).setValue("parent_id", event.item?.name, event.item?.id.toString())
        parent_id = event.item?.id.toString()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnClientSelectedRefresh(event: Event.OnClientSelectedRefresh) {
        // Refreshes only the displayed client; clientId is left unchanged.
        requireView().findViewById<DetailBodyEditView>(R.id.contactView).setValue("client", event.item?.name, event.item?.id.toString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnContactsItem(event: Event.OnContactsItem) {
        phoneBookReturnData(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnSelectClient(event: Event.OnSelectClientItem) {
        // Takes the id without toString, so a null id stays null, which the parent_id check treats
        // as no client chosen.
        clientId = event.item?.id
        requireView().findViewById<DetailBodyEditView>(R.id.contactView).setValue("client", event.item?.name, event.item?.id.toString())
    }

    /**
     * 填充选联系人信息
     *
     * @param event 联系人数据
     */
    private fun phoneBookReturnData(event: Event.OnContactsItem) {
        // Fills the name field, then joins the non-empty phone numbers with commas; e.g. phones
        // ["a", "", "b"] become "a,b", and a null item or phone list writes an empty phone.
        val item: LocalContactEntity? = event.item
        requireView().findViewById<DetailBodyEditView>(R.id.contactView).setValue("name", event.item?.name)
        val phoneStr =
            StringBuilder()
        item?.phones?.forEach {
            if (!TextUtils.isEmpty(it)) {
                if (phoneStr.isNotEmpty()) {
                    phoneStr.append(",")
                }
                phoneStr.append(it)
            }
        }
        // 手机号
        requireView().findViewById<DetailBodyEditView>(R.id.contactView).setValue("phone", phoneStr.toString())

    }

    private fun gotoImportContact() {
        val intent = Intent()
        intent.setClass(requireActivity(), ContactsBookActivity::class.java)
        startActivity(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only answers the READ_CONTACTS request; Android may return an empty result when the
        // request is interrupted, and that is handled like a denial.
        if(requestCode == REQUEST_READ_CONTACT_PERMISSIONS){
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoImportContact()
            } else {
                // On denial, offers a dialog that opens the app's settings so the permission can
                // be granted there.
                MaterialDialog.Builder(requireActivity())
                    .title("提示")
                    .content("请允许访问联系人权限,否则无法导入联系人")
                    .positiveText("去开启")
                    .onPositive { dialog, which ->
                        dialog.dismiss()
                        PermissionsUtils.openSetting(requireActivity())
                    }
                    .build()
                    .show()
            }
        }
    }

    /**
     * Shows a date picker after hiding the keyboard; the picked date is formatted as yyyy-MM-dd
     * and stored as both display text and value of the birthday field.
     */
    private fun selectTimeDialog() {
        hideInput()
        //时间选择器
        val pvTime = TimePickerBuilder(
            activity
        ) { date: Date, _: View? ->
            val content = DateUtils.formatDate(date, "yyyy-MM-dd")
            requireView().findViewById<DetailBodyEditView>(R.id.contactView).setValue("birthday", content, content)
        }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消")
            .setSubmitText("确定")
            .setContentTextSize(18)
            .setTitleSize(18)
            .setTitleText("请选择日期")
            .setOutSideCancelable(false)
            .isCyclic(true)
            .setTitleColor(resources.getColor(R.color.first_title_color))
            .setSubmitColor(resources.getColor(R.color.first_title_color))
            .setCancelColor(resources.getColor(R.color.first_title_color))
            .setTitleBgColor(resources.getColor(R.color.main_back_color))
            .setBgColor(resources.getColor(R.color.main_back_color))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .isDialog(false)
            .build()
        pvTime.show()
    }
}
