/*
 * Drives a form for adding a clue, built from a field template shown in a DetailBodyEditView, with
 * a share-member section beside it. The host calls setTemplate once the view exists, may prefill
 * with setData, checks required fields with checkMustResult and collects the result with getData.
 * Taps on a field are routed in initView either to a view model or to a local picker. View models
 * built with this fragment as their view answer through the overridden callbacks, which open
 * option pickers and write each choice back into the form by field name.
 */
package com.dalrerel.cloudcoach.clue.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.CompanyCheckActivity
import com.dalrerel.cloudcoach.client.model.AddressBeanData
import com.dalrerel.cloudcoach.client.model.ClientLevelEntity
import com.dalrerel.cloudcoach.client.view.ClientLevelListView
import com.dalrerel.cloudcoach.client.viewmodel.ClientAddViewModel
import com.dalrerel.cloudcoach.clue.model.ClueGroupListItem
import com.dalrerel.cloudcoach.clue.model.SourceEntity
import com.dalrerel.cloudcoach.clue.view.SourceView
import com.dalrerel.cloudcoach.clue.viewmodel.ClueEditViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.fragment.ShareMemberFragment
import com.dalrerel.cloudcoach.comm.model.IndustryItem
import com.dalrerel.cloudcoach.comm.view.AddressView
import com.dalrerel.cloudcoach.comm.view.IndustryView
import com.dalrerel.cloudcoach.comm.viewmodel.AddressViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.IndustryViewModel
import com.dalrerel.cloudcoach.contact.activity.ContactsBookActivity
import com.dalrerel.cloudcoach.im.manager.PermissionManager
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.PermissionsUtils
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog

/**
 * Acts as the callback target for four view interfaces, so the lazily built view models below
 * report their load results straight into this class.
 */
class CluesAddFragment : BaseFragment(), IndustryView, AddressView<Any>, ClientLevelListView, SourceView {

    /**
     * Request codes only have to differ within this fragment; onRequestPermissionsResult and
     * onActivityResult match on them.
     */
    private val REQUEST_READ_CONTACT_PERMISSIONS = 1
    private val REQUEST_COMPANY_CODE = 5

    //企业和政企
    protected var COMPANY_TYPE = "1" // 企业
    protected var GOVERNMENT_TYPE = "2" // 政企
    private var clientDialog: Dialog? = null
    /**
     * Its getData entries are merged last in getData, so any key it shares with the form
     * overwrites the form's value.
     */
    protected val shareMemberFragment: ShareMemberFragment by lazy { ShareMemberFragment() }
    /**
     * Each view model gets this fragment as its view and is built on first use, which is normally
     * a field tap handled in initView.
     */
    protected val industryViewModel: IndustryViewModel by lazy { IndustryViewModel(this) }
    protected val addressViewModel: AddressViewModel by lazy { AddressViewModel(this) }
    protected val editViewModel: ClueEditViewModel by lazy { ClueEditViewModel(this) }
    protected val addClientViewModel: ClientAddViewModel by lazy { ClientAddViewModel(this) }
    private val  bottomDialog : CommBottomDialog by lazy { CommBottomDialog(requireContext()) }
    /**
     * Both names are set only by the area and industry pickers; getData sends an empty string for
     * whichever was never picked.
     */
    private var tradeName : String? = null
    private var areaName : String? = null
    /**
     * Set by the source picker; the form shows the source name while the id is kept here.
     */
    var sourceId: String? = ""
    var province: String? = ""
    var city: String? = ""
    var area: String? = ""
    /**
     * Points at the clue_group edit text; showSelectGroup keeps the chosen group's id in its tag,
     * and getSelectRole reads it back.
     */
    var textRoleValue: TextView? = null
    /**
     * Filled from outside this class; showSelectGroup lists names in this order and maps the
     * picker index back into it, so the list should stay the same while a picker is open.
     */
    var clueGroupList: ArrayList<ClueGroupListItem> = arrayListOf()

    /**
     * Source picker: null names become empty strings so that datas keeps the same length and order
     * as optionsItems.
     */
    override fun onLoadSuccess(optionsItems: List<SourceEntity>?) {
        val datas = arrayListOf<String>()
        optionsItems?.forEach {
            datas.add(it.name ?: "")
        }
        val builder = OptionsPickerBuilder(requireActivity()) { options1, _, _, _ ->
            val sourceEntity = optionsItems?.get(options1)
            requireView().findViewById<DetailBodyEditView>(R.id.clientView).setValue("source_id", sourceEntity?.name)
            // Falls back to "0" when the chosen entity or its id is null.
            sourceId = sourceEntity?.id ?: "0"
        }
        builder.setContentTextSize(24)
        builder.setLineSpacingMultiplier(2.0f)
        val pvOptions = builder.build<String>()
        pvOptions.setPicker(datas)
        pvOptions.show()
    }

    /**
     * Area picker: the nested lists must be parallel, so options2Items[i] holds the cities of
     * options1Items[i] and options3Items[i][j] holds the areas of that city. Labels and ids are
     * both joined with "-", e.g. ids 11, 1101 and 110105 give the code "11-1101-110105".
     */
    override fun onSuccess(options1Items: List<Any>, options2Items: List<List<Any>>, options3Items: List<List<List<Any>>>) {
        val color = resources.getColor(R.color.first_title_color)
        val pvOptions = OptionsPickerBuilder(requireActivity()) { options1, option2, options3, _ ->
            //返回的分别是三个级别的选中位置
            val provinceName = options1Items[options1] as AddressBeanData
            val cityName = options2Items[options1][option2] as AddressBeanData.CityBean
            val areaName = options3Items[options1][option2][options3] as AddressBeanData.AreaBean
            val text = provinceName.pickerViewText + "-" + cityName.pickerViewText + "-" + areaName.pickerViewText
            val addressCode = provinceName.id + "-" + cityName.id + "-" + areaName.id
            requireView().findViewById<DetailBodyEditView>(R.id.clientView).setValue("area", text, addressCode)
            // The three ids are also kept on their own, and the joined label is kept for getData's
            // area_name.
            this.province = provinceName.id
            this.city = cityName.id
            this.area = areaName.id
            this.areaName = text
        }.setTitleText("选择区域")
                .setDividerColor(color)
                .setTextColorCenter(color)
                .setContentTextSize(18)
                .build<Any>()
        pvOptions.setPicker(options1Items, options2Items, options3Items)
        pvOptions.show()
    }

    /**
     * A failed source load does nothing here, so no picker opens and no message appears.
     */
    override fun onLoadFail(message: String?) {

    }


    //线索模板
    fun setTemplate(templateDescEntity: EditTemplateDescEntity?) {
        val fieldDescEntities = arrayListOf<FieldDescEntity>()
        if (templateDescEntity?.normal != null) {
            fieldDescEntities.addAll(templateDescEntity.normal!!)
        }
        if (templateDescEntity?.more != null) {
            fieldDescEntities.addAll(templateDescEntity.more!!)
        }

        requireView().findViewById<DetailBodyEditView>(R.id.clientView)?.apply {
            minEms = 6
        }

        requireView().findViewById<DetailBodyEditView>(R.id.clientView)?.apply {
            setFieldList(fieldDescEntities)
        }

        //隐藏“更多”按钮
        requireView().findViewById<DetailBodyEditView>(R.id.clientView)?.apply {
            moreButton?.visibility = View.GONE
        }

        // A null field name is kept as an empty string rather than skipped.
        val moreFiledList = arrayListOf<String>()
        if (templateDescEntity?.more != null) {
            templateDescEntity.more?.forEach {
                moreFiledList.add(it.filedName ?: "")
            }
        }

        requireView().findViewById<DetailBodyEditView>(R.id.clientView)?.apply {
            hideFiled(moreFiledList)
        }
        //企业名称 政企名称右侧图标
        requireView().findViewById<DetailBodyEditView>(R.id.clientView)?.apply {
            // The corp_name icon opens CompanyCheckActivity; the picked name comes back through
            // onActivityResult under REQUEST_COMPANY_CODE.
            getRightView("corp_name")?.apply {
                visibility = View.VISIBLE
                setImageResource(R.mipmap.ch_clues_company_check_ico)
                setOnClickListener {
                    val bundle = Bundle()
                    val intent = Intent()
                    intent.putExtras(bundle)
                    intent.setClass(requireActivity(), CompanyCheckActivity::class.java)
                    // The fragment's method: inside the icon's apply, a bare call binds to View.startActivityForResult.
                    this@CluesAddFragment.startActivityForResult(intent, REQUEST_COMPANY_CODE)

                }
            }
        }
        //客户定义姓名右侧联系人的icon
        requireView().findViewById<DetailBodyEditView>(R.id.clientView)?.apply {
            getRightView("name")?.apply {
                visibility = View.VISIBLE
                setImageResource(R.mipmap.ch_phone_books_selected)
                setOnClickListener {
                    // Runtime permission checks apply only from Android M; on older versions
                    // READ_CONTACTS is granted at install time, so the contacts screen opens
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!PermissionManager.selfPermissionGranted(requireActivity(), Manifest.permission.READ_CONTACTS)) {
                            // The fragment's own requestPermissions is used, so the answer arrives
                            // in this fragment's onRequestPermissionsResult.
                            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), REQUEST_READ_CONTACT_PERMISSIONS)
                        } else {
                            gotoImportContact()
                        }
                    } else {
                        gotoImportContact()
                    }
                }
            }
        }
        // Caches the clue_group edit text even before a group is picked, so getSelectRole can read
        // a tag set by other means.
        textRoleValue = requireView().findViewById<DetailBodyEditView>(R.id.clientView).getEditText("clue_group")
    }

    /**
     * Started without a request code, so onActivityResult here never receives a result from the
     * contacts screen.
     */
    private fun gotoImportContact() {
        val intent = Intent()
        intent.setClass(requireActivity(), ContactsBookActivity::class.java)
        startActivity(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_READ_CONTACT_PERMISSIONS) {
            // Only the first result is checked because a single permission was requested; an empty
            // array, as when the request is cancelled, counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoImportContact()
            } else {
                MaterialDialog.Builder(requireActivity())
                        .title("提示")
                        .content("请允许访问联系人权限,否则无法导入联系人")
                        .positiveText("去开启")
                        .onPositive { materialDialog, _ ->
                            materialDialog.dismiss()
                            // The dialog only leads to the app's settings; nothing retries the
                            // import once the user returns.
                            PermissionsUtils.openSetting(requireActivity())
                        }
                        .build()
                        .show()
            }
        }
    }

    /**
     * Writes the map into the form, then applies the clientType rule to the name field.
     */
    fun setData(data: Map<String, Any?>?) {
        requireView().findViewById<DetailBodyEditView>(R.id.clientView).setValue(data)
        isViewClientIcon()
    }

    /**
     * When clientType equals COMPANY_TYPE ("1"), shows the icon beside name and sets the name
     * input type to TYPE_NULL so the keyboard cannot type into it; other values change nothing.
     */
    private fun isViewClientIcon() {
        val type = requireView().findViewById<DetailBodyEditView>(R.id.clientView).getValue("clientType").toString()
        if (!TextUtils.isEmpty(type)) {
            if (type == COMPANY_TYPE) {//企业
                requireView().findViewById<DetailBodyEditView>(R.id.clientView).getRightView("name")?.apply {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<DetailBodyEditView>(R.id.clientView).getEditText("name")?.let { it.inputType = EditorInfo.TYPE_NULL }
            }
        }
    }

    fun hideShareInfo() {
        requireView().findViewById<LinearLayout>(R.id.shareInfoView).visibility = View.GONE
    }

    /**
     * Industry picker: returns early when either list is non-null but empty, while null lists
     * still reach the picker.
     */
    override fun onSuccess(firstList: ArrayList<String>?, secondList: ArrayList<MutableList<String>>?) {
        if (firstList != null && firstList.isEmpty()) {
            //没有数据
            return
        }
        if (secondList != null && secondList.isEmpty()) {
            //没有数据
            return
        }
        val pvOptions = OptionsPickerBuilder(requireActivity()) { options1, option2, _, _ ->
            // 返回的分别是三个级别的选中位置
            val text = industryViewModel.getSelectText(options1, option2)
            requireView().findViewById<DetailBodyEditView>(R.id.clientView).setValue("trade", text, industryViewModel.selectedId)
            this.tradeName = industryViewModel.selectedName
        }.setContentTextSize(18)
                .setTitleSize(18)
                .setTitleText("选择行业")
                .build<String>()
        pvOptions.setPicker(firstList, secondList)
        pvOptions.show()
    }

    override fun onFail(message: String?) {
        ToastUtil.showShortToast(message)
    }

    /**
     * Passes on the view's feedback string unchanged; what counts as a pass is decided by
     * DetailBodyEditView.
     */
    fun checkMustResult(): String {
        val feedback = requireView().findViewById<DetailBodyEditView>(R.id.clientView).checkMustFill()
        return feedback
    }

    /**
     * The order of writes matters, since later writes win: first the form data, then trade_name
     * and area_name, and last the share-member entries.
     */
    fun getData(): HashMap<String, Any> {
        val detailData = requireView().findViewById<DetailBodyEditView>(R.id.clientView).getData()
        detailData["trade_name"] = tradeName ?: ""
        detailData["area_name"] = areaName ?: ""
        shareMemberFragment.getData().forEach {
            detailData[it.key] = it.value
        }
        return detailData
    }

    /**
     * Unlike the other accessors, this returns null instead of throwing when the view does not
     * exist.
     */
    fun getDetailBodyEditView(): DetailBodyEditView? {
        return view?.findViewById(R.id.clientView)
    }

    override fun onLoadLevelListSuccess(resLevelList: List<ClientLevelEntity>?) {
        showResLevelDialog(resLevelList)
    }

    override fun onLoadLevelListFail(msg: String?) {
        AppManager.showCommDialogMessage(context,msg)
    }

    /**
     * A single listener covers the whole form and expects the tapped child's tag to be a
     * FieldDescEntity; field names other than the five below are ignored.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        //字段点击
        requireView().findViewById<DetailBodyEditView>(R.id.clientView).setOnClickListener {
            val fieldDescEntity = it.tag as FieldDescEntity
            when (fieldDescEntity.filedName) {
                "area" -> {
                    addressViewModel.loadDataNew()
                }
                "trade" -> {
                    //行业
                    industryViewModel.refresh()
                }
                //性别
                "sex" -> {
                    showGenderDialog()
                }
                "source_id" -> {
                    editViewModel.loadSourceList()
                }
                "clue_group" -> {
                    showSelectGroup()
                }
            }
        }
    }

    /**
     * Shows group names in clueGroupList order; an empty list opens a picker with nothing to
     * choose.
     */
    private fun showSelectGroup() {
        val statusList: ArrayList<String> = arrayListOf()
        clueGroupList.forEach {
            statusList.add(it.name.toString())
        }
        val builder = OptionsPickerBuilder(requireActivity()) { options1, options2, options3, v ->
            //返回的分别是三个级别的选中位置
            val clueGroupItem = clueGroupList[options1]
            requireView().findViewById<DetailBodyEditView>(R.id.clientView).setValue("clue_group", clueGroupItem.name)
            textRoleValue = requireView().findViewById<DetailBodyEditView>(R.id.clientView).getEditText("clue_group")
            // The group id goes into the tag rather than the shown text, so the id can be
            // recovered later.
            textRoleValue?.tag = clueGroupItem.id
        }
        builder.setContentTextSize(24)
        builder.setLineSpacingMultiplier(2.toFloat())
        val pvOptions = builder.build<String>()
        pvOptions.setPicker(statusList)
        pvOptions.show()
    }

    /**
     * Turns the comma-separated ids in the tag into positions in clueGroupList. For example, a tag
     * of "7,9" with list ids [9, 7] yields [1, 0]. Ids with no match stay 0, and if an id occurs
     * twice in the list, the last match wins. A null or empty tag gives an empty array.
     */
    private fun getSelectRole(): Array<Int> {
        var selectRole: String? = ""
        if (textRoleValue?.tag == null) {
            return arrayOf()
        }
        selectRole = textRoleValue?.tag?.toString()
        var selectRolePosition: Array<Int> = arrayOf()
        if (selectRole?.isEmpty() == true) {
            return selectRolePosition
        }
        selectRolePosition = Array(selectRole?.split(",")?.size
                ?: 0) { 0 }
        selectRole?.split(",")?.forEachIndexed { index, value ->
            clueGroupList.forEachIndexed { index2, it ->
                if (value == it.id) {
                    selectRolePosition[index] = index2
                }
            }

        }
        return selectRolePosition

    }

    /**
     * Hides the keyboard first so the picker is not covered by it.
     */
    private fun showGenderDialog() {
        hideInput()
        val genderList: ArrayList<String> = arrayListOf()
        genderList.add("男")
        genderList.add("女")
        val builder =
                OptionsPickerBuilder(activity) { options1, _, _, _ ->
                    //返回的分别是三个级别的选中位置
                    requireView().findViewById<DetailBodyEditView>(R.id.clientView).setValue("sex", genderList[options1])
                }
        builder.setContentTextSize(24)
        builder.setLineSpacingMultiplier(2.toFloat())
        val pvOptions = builder.build<String>()
        pvOptions.setPicker(genderList)
        pvOptions.show()
    }

    /**
     * Acts only when the activity has a focused view, since that view's window token is needed to
     * hide the keyboard.
     */
    private fun hideInput() {
        val view: View? = activity?.currentFocus
        if (view != null) {
            val imm = requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireActivity().currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Non-OK results are ignored for every request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == REQUEST_COMPANY_CODE) {
            val clientName = data?.extras?.get(Constants.SELECT_DATA_KEY) as String
            // The company name is written both as the shown text and as the stored value.
            requireView().findViewById<DetailBodyEditView>(R.id.clientView).setValue("corp_name", clientName, clientName)
        }
    }

    /**
     * Returns the index_id of the first item whose name equals keyWord. It returns "0" when the
     * list is null or empty, when nothing matches, or when the match has no index_id.
     */
    private fun filtrateListId(actionPlanList: List<IndustryItem>?, keyWord: String): String {
        var id = "0"
        if (actionPlanList.isNullOrEmpty()) {
            return id
        }
        val firstOrNull = actionPlanList.firstOrNull { it.name == keyWord }
        firstOrNull?.let {
            it.index_id?.let { indexId ->
                id = indexId
            }
        }
        return id
    }

    /**
     * Level picker: null names become empty strings so indexes line up, and the choice is written
     * to level_name with its name shown and its id as the value.
     */
    private fun showResLevelDialog(resLevelDto: List<ClientLevelEntity>?) {
        val datas = arrayListOf<String>()
        resLevelDto?.forEach {
            datas.add(it.name ?: "")
        }
        val builder = OptionsPickerBuilder(requireActivity()) { options1, _, _, _ ->
            val choose = resLevelDto?.get(options1)
            requireView().findViewById<DetailBodyEditView>(R.id.clientView).setValue("level_name", choose?.name, choose?.id)
        }
        builder.setContentTextSize(24)
        builder.setLineSpacingMultiplier(2.0f)
        val pvOptions = builder.build<String>()
        pvOptions.setPicker(datas)
        pvOptions.show()
    }

    /**
     * Supplies the layout that holds the clientView form and the shareInfoView section used above.
     */
    override fun getLayoutId(): Int = R.layout.ch_clues_add_fragment
}
