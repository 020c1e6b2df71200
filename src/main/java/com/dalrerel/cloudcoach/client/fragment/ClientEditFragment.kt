/*
 * Drives a client edit form whose fields come from a template and are shown by clientView, a
 * DetailBodyEditView. Values are filled from region and industry pickers, level and type choice
 * dialogs, a company search screen, company detail results and share-member settings. initView
 * embeds the share-member fragment, sends field taps to handlers by field name and asks for the
 * client type list. setTemplate builds fieldList, setData or setClueData then fills values, and
 * getData merges everything for saving. The fields fieldList, clientTypeList, can_edit_client_name
 * and is_can_add_client_myself together decide whether "name" has field type "text" or "object".
 */
package com.dalrerel.cloudcoach.client.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.ClientAddActivity
import com.dalrerel.cloudcoach.client.activity.CompanyCheckActivity
import com.dalrerel.cloudcoach.client.model.AddressBeanData
import com.dalrerel.cloudcoach.client.model.ClientDetailNew
import com.dalrerel.cloudcoach.client.model.ClientLevelEntity
import com.dalrerel.cloudcoach.client.model.ClientTypeEntity
import com.dalrerel.cloudcoach.client.view.ClientLevelListView
import com.dalrerel.cloudcoach.client.view.ClientTypeListView
import com.dalrerel.cloudcoach.client.viewmodel.ClientAddViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.fragment.ShareMemberFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.model.IndustryItem
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.AddressView
import com.dalrerel.cloudcoach.comm.view.IndustryView
import com.dalrerel.cloudcoach.comm.view.ShareItemView
import com.dalrerel.cloudcoach.comm.viewmodel.AddressViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.IndustryViewModel
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog
import kotlinx.android.synthetic.main.ch_client_edit_fragment.*
import org.greenrobot.eventbus.EventBus

/**
 * Acts as the callback target for its view models: pickers open from their success callbacks,
 * lists are stored or shown in dialogs, and failures are shown as a toast or a common message
 * dialog.
 */
class ClientEditFragment : BaseFragment(), IndustryView, AddressView<Any>, ClientLevelListView, ClientTypeListView,
    ShareItemView<Map<String, Any>> {

    /**
     * Display text of the chosen region, set by the address picker or by refreshShareComplete and
     * sent as area_name by getData.
     */
    private var areaName:String? = null
    /**
     * Display name of the chosen industry, copied from industryViewModel.selectedName and sent as
     * trade_name by getData.
     */
    private var tradeName:String? = null
    /**
     * When true, tapping the name field goes on to the client type checks whatever
     * can_edit_client_name holds.
     */
    var isAddClient:Boolean = false
    //是否有权限修改公司名称
    var can_edit_client_name = 0
    //是否可以自行建档
    var is_can_add_client_myself = 0
    protected var COMPANY_TYPE = "1"
    protected var GOVERNMENT_TYPE = "2"
    private var clientDialog:Dialog? = null
    /**
     * The view models get this fragment as their callback view, so their results come back through
     * this class's overrides.
     */
    protected val shareMemberFragment by lazy { ShareMemberFragment() }
    protected val industryViewModel by lazy { IndustryViewModel(this) }
    protected val addressViewModel by lazy { AddressViewModel(this) }
    protected val addClientViewModel by lazy { ClientAddViewModel(this) }

    private val bottomDialog : CommBottomDialog by lazy { CommBottomDialog(requireContext()) }

    /**
     * Last template passed to setTemplate.
     */
    var currentBean: EditTemplateDescEntity? = null
    /**
     * Template fields, "normal" first and then "more". The same FieldDescEntity objects get their
     * filedType changed in place and are handed to clientView again.
     */
    var fieldList = arrayListOf<FieldDescEntity>()
    /**
     * Empty until onLoadTypeListSuccess replaces it. Until then, isViewClientIcon returns early
     * and the type dialog has no items.
     */
    var clientTypeList = arrayListOf<ClientTypeEntity>()
    override fun getLayoutId(): Int {
        return R.layout.ch_client_edit_fragment
    }

    /**
     * Copies company detail values into form fields. A missing key, or a null map, gives "". The
     * area value joins three ids with "-": ids 11, 1101 and 110101 give "11-1101-110101", and with
     * all ids missing it is "--".
     */
    override fun refreshShareComplete(t: Map<String, Any>?) {
        val district_name   = t?.get("district_name")?:""
        val province_id  = t?.get("province_id")?:""
        val city_id   = t?.get("city_id")?:""
        val area_id = t?.get("area_id")?:""
        clientView.setValue("area", "$district_name", "$province_id-$city_id-$area_id")
        areaName = district_name.toString()

        val credit_code = t?.get("credit_code")?:""
        clientView.setValue("credit_code", credit_code.toString(), "$credit_code")
        val org_code = t?.get("org_code")?:""
        clientView.setValue("org_code", org_code.toString(), "$org_code")
        val org_number = t?.get("org_number")?:""
        clientView.setValue("org_number", org_number.toString(), "$org_number")
        val site = t?.get("site")?:""
        clientView.setValue("address", site.toString(), "$site")
    }

    /**
     * Builds the three-level region picker from linked lists: options2Items[i] holds the cities of
     * province i, and options3Items[i][j] holds the areas of that city. On confirm, "area" gets
     * the names joined by "-" as display text and the ids joined by "-" as its value.
     */
    override fun onSuccess(options1Items: List<Any>, options2Items: List<List<Any>>, options3Items: List<List<List<Any>>>) {
        val color = resources.getColor(com.dalrerel.cloudcoach.R.color.first_title_color)
        val mPickerView = OptionsPickerBuilder(requireActivity()){ options1, option2, options3, v ->
                    val provinceBean = options1Items.get(options1) as AddressBeanData
                    val cityBean = options2Items.get(options1).get(option2) as AddressBeanData.CityBean
                    val areaBean = options3Items.get(options1).get(option2).get(options3) as AddressBeanData.AreaBean
                    val text = "${provinceBean.pickerViewText}-${cityBean.pickerViewText}-${areaBean.pickerViewText}"
                    clientView.setValue("area", text, "${provinceBean.id}-${cityBean.id}-${areaBean.id}")
                    areaName = text

                }.setTitleText("选择区域").setDividerColor(color)
            .setTextColorCenter(color)
            .setContentTextSize(18)
            .build<Any>()

        mPickerView.setPicker(options1Items,options2Items,options3Items)//联动数据
        mPickerView.show()
    }
    /**
     * Resets the share-member fragment and rebuilds fieldList. A null template, or null normal and
     * more lists, leaves the form with no fields.
     */
    fun setTemplate(bean: EditTemplateDescEntity?) {
        shareMemberFragment.initData()

        currentBean = bean
        fieldList = arrayListOf()
        if (bean?.normal!=null) {
            fieldList.addAll(bean.normal!!)
        }
        if (bean?.more!=null) {
            fieldList.addAll(bean.more!!)
        }

        clientView?.minEms = 6
        // fieldListNew holds the same objects as fieldList, so setting "object" here also changes
        // the entries in fieldList. Both setFieldList calls therefore show "name" as "object".
        val fieldListNew = arrayListOf<FieldDescEntity>()
        fieldList.forEach { field->
            if (field.getFiledName() == "name") {
                field.filedType = "object"
            }
            field.also { fieldListNew.add(it) }
        }
        clientView?.setFieldList(fieldListNew)
        clientView?.setFieldList(fieldList)
        //设置客户名字段右侧的查看图标
        val now_view = clientView?.getRightView("name")
        now_view?.setImageResource(R.mipmap.ch_company_check_ico)
        // An inputType of 0 (InputType.TYPE_NULL) stops text entry in the name edit text.
        clientView ?.getEditText("name")?.inputType = 0
    }

    /**
     * data must contain a "jurisdiction" HashMap whose "can_edit_client_name" value parses as an
     * Int. Otherwise the cast or toInt throws before the name field is updated.
     */
    fun setData(data: Map<String, Any?>?) {
        clientView.setValue(data)
        val hashMap = data?.get("jurisdiction") as HashMap<String, Any>
        can_edit_client_name = hashMap["can_edit_client_name"].toString().toInt()
        isViewClientIcon()
    }


    /**
     * Same as setData without reading jurisdiction, so can_edit_client_name keeps its earlier
     * value, 0 by default.
     */
    fun setClueData(data: Map<String, Any?>?) {
        clientView.setValue(data)
        isViewClientIcon()
    }



    /**
     * Sets the name field's mode from the stored clientType id. If clientTypeList has no entry
     * with that id, nothing changes. With can_edit_client_name 0, "name" becomes "object" with the
     * check icon. Otherwise the type's display name is rewritten from the list, and its
     * is_can_add_client_myself flag picks "text" (1) or "object" with the icon.
     */
    private fun isViewClientIcon() {

        var name = clientView.getValue("clientType").toString()
        val clientTypeList_name = arrayListOf<String>()
        clientTypeList.forEach {
            clientTypeList_name.add(it.name?:"")
        }
        var id = clientView.getValue("clientType")
        // If ids repeat, the last match wins: ids [a, b, a] with a stored id of a give index 2.
        val resLevelIndex = clientTypeList.indexOfLast{it.id == id}
        //如果找不到客户类型id 则直接返回 什么都不显示
        if (resLevelIndex == -1) return
        //相应权限修改
        if (can_edit_client_name == 0) {
            val fieldListNew = arrayListOf<FieldDescEntity>()
            fieldList.forEach { field->
                if (field.getFiledName() == "name") {
                    field.filedType = "object"
                }
                field.also { fieldListNew.add(it) }
            }
            clientView?.setFieldList(fieldListNew)
            //设置客户名字段右侧的查看图标
            val now_view = clientView?.getRightView("name")
            now_view?.setImageResource(R.mipmap.ch_company_check_ico)
        } else {
            val model = clientTypeList[resLevelIndex]
            clientView.setValue("clientType", model.name, model.id)
            // A null flag on the matched type throws here.
            is_can_add_client_myself = model.is_can_add_client_myself!!
            if (model.is_can_add_client_myself == 1) {
                //代表可以自己编辑 设置为文本
                val fieldListNew = arrayListOf<FieldDescEntity>()
                fieldList.forEach { field->
                    if (field.getFiledName() == "name") {
                        field.filedType = "text"
                    }
                    field.also { fieldListNew.add(it) }
                }
                clientView?.setFieldList(fieldListNew)

            } else {
                //设置为不可编辑
                val fieldListNew = arrayListOf<FieldDescEntity>()
                fieldList.forEach { field->
                    if (field.getFiledName() == "name") {
                        field.filedType = "object"
                    }
                    field.also { fieldListNew.add(it) }
                }
                clientView?.setFieldList(fieldListNew)

                //设置客户名字段右侧的查看图标
                val now_view = clientView?.getRightView("name")
                now_view?.setImageResource(R.mipmap.ch_company_check_ico)
            }

        }

    }

    fun hideShareInfo() {
        shareInfoView.visibility = View.GONE
    }

    /**
     * Shows no picker when either list is non-null and empty; null lists are passed on to
     * setPicker.
     */
    override fun onSuccess(firstList: ArrayList<String>?, secondList: ArrayList<List<String>>?) {

        if (firstList != null && firstList.isEmpty()) {
            return
        }

        if (secondList != null && secondList.isEmpty()) {
            return
        }
        val mPickerView = OptionsPickerBuilder(requireActivity()){ options1, option2, options3, v ->

            val trade = industryViewModel.getSelectText(options1,option2)
            clientView.setValue("trade", trade, industryViewModel.selectedId)
            tradeName = industryViewModel.selectedName

        }.setContentTextSize(18)
                .setTitleSize(18)
                .setTitleText("选择行业")
                .build<String>()


        mPickerView.setPicker(firstList,secondList)//联动数据
        mPickerView.show()

    }


    override fun onFail(msg: String?) {
        ToastUtil.showShortToast(msg)
    }

    override fun refreshFail(t: String?) {}

    /**
     * Returns whatever clientView.checkMustFill reports about the required fields.
     */
    fun checkMustResult():String {
        return clientView.checkMustFill()
    }



    /**
     * Key order matters. Template values go in first, then trade_name and area_name replace any
     * template entries with the same keys, then share-member entries replace any key before them.
     * A region or industry never chosen is sent as "".
     */
    fun getData():HashMap<String,Any> {
        //模板
        val params = clientView.getData()

        //公有数据
        params.put("trade_name", tradeName?:"")
        params.put("area_name", areaName?:"")

        //共享成员数据
        val shareData = shareMemberFragment.getData()
        shareData.forEach { (k,v) ->
            params.put(k,v)
        }
        return params
    }

    /**
     * Picks the share mode: authorization_member 1 gives type 1, otherwise authorization_corp "1"
     * gives type 2, and anything else gives type 3 with the listed members preselected. A null
     * detail only resets the fragment.
     */
    fun setShareData(clientDetail: ClientDetailNew?) {
        shareMemberFragment.initData()
        clientDetail ?.run {
            if (authorization_member == 1) {
                shareMemberFragment.checkType(1)
            } else if (authorization_corp == "1") {
                shareMemberFragment.checkType(2)
            } else {
                shareMemberFragment.checkType(3)
                val checkMemberList = arrayListOf<Member>()

                // A null entry still adds a Member, with a null id and name.
                client_member?.forEach {
                    checkMemberList.add(Member().apply {
                        id = it?.id
                        name = it?.realname
                    })
                }
               shareMemberFragment.setDeptAndMember(checkMemberList)
            }
        }
    }

    fun getDetailBodyEditView(): DetailBodyEditView? {
        return clientView
    }

    /**
     * The loaded levels go straight into the level choice dialog.
     */
    override fun onLoadLevelListSuccess(t: List<ClientLevelEntity>?) {
        showResLevelDialog(t)
    }

    override fun onLoadLevelListFail(t: String?) {
        AppManager.showCommDialogMessage(context, t)
    }

    override fun onLoadTypeListSuccess(t: List<ClientTypeEntity>?) {
        // A null list, or a list that is not an ArrayList, throws here.
        clientTypeList = t as ArrayList<ClientTypeEntity>
    }

    override fun onLoadTypeListFail(t: String?) {
        AppManager.showCommDialogMessage(context, t)
    }



    /**
     * The share fragment is put in place before the listener is set. The client type list is
     * requested last, and clientTypeList is filled when onLoadTypeListSuccess runs.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {

        //共享成员Fragment显示
        replaceFragment(R.id.shareInfoView, shareMemberFragment)

        clientView.setOnClickListener {
            // The tapped view's tag must be a FieldDescEntity. Field names not listed below are
            // ignored.
            val selectTemplateDescEntity = it.tag as FieldDescEntity
            when(selectTemplateDescEntity.getFiledName()) {
                "trade" -> {
                    //行业
                    industryViewModel.refresh()
                }
                "area" ->{//地区
                    addressViewModel.loadDataNew()//加载地址控件
                }
                "name" ->{//公司全名
                    // A name tap goes on only when adding or when editing the name is allowed, and
                    // it needs a client type first. Only types with is_can_add_client_myself 0
                    // open the company search; for 1, the tap does nothing here.
                    if (isAddClient || can_edit_client_name != 0) {
                        //判断客户类型是否选择
                        if(TextUtils.isEmpty(clientView.getValue("clientType").toString())){
                            ToastUtil.showShortToast("请先选择企业类型!")
                            return@setOnClickListener
                        }
                        //不可自行建档的类型需选择公司
                        if (is_can_add_client_myself == 0) {
                            val bundle = Bundle()
                            val intent = Intent()
                            intent.putExtras(bundle)
                            intent.setClass(requireActivity(), CompanyCheckActivity::class.java)
                            // The request code must match the check in onActivityResult.
                            startActivityForResult(intent, ClientAddActivity.REQUEST_COMPANY_CODE)
                        }
                    }
                }
                "level_name" ->{ //客户级别
                    addClientViewModel.selectClientLevel()
                }
                "clientType"  ->{//企业类型
                    showResTypeDialog(clientTypeList)
                }
            }
        }
        addClientViewModel.selectClientType()
    }

    private fun showClientDialog(fieldName: String) {
        clientDialog = Dialog(requireActivity(), R.style.ActionSheetDialogStyle)
        val inflater = LayoutInflater.from(requireActivity())
        val view = inflater.inflate(R.layout.ch_client_select_dialog_layout, null)
        val btnCompany = view.findViewById<TextView>(R.id.btnCompany)
        val btnGovernment = view.findViewById<TextView>(R.id.btnGovernment)
        btnCompany.setOnClickListener { // 企业
            clientView.setValue(fieldName, "企业", COMPANY_TYPE)
            clientView.setValue("name", "", "")
            //显示客户名右侧图标
            val now_view = clientView.getRightView("name")
            now_view?.visibility=View.VISIBLE
            clientView.getEditText("name")?.inputType = 0
            clientDialog?.dismiss()
        }

        btnGovernment.setOnClickListener { // 政府
            clientDialog?.dismiss()
            clientView.setValue(fieldName, "政府事业单位", GOVERNMENT_TYPE)
            clientView.setValue("name", "", "")

            //显示客户名右侧图标
            val now_view = clientView.getRightView("name")
            now_view?.visibility=View.VISIBLE
            clientView.getEditText("name")?.inputType = 0
        }

        view.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            clientDialog?.dismiss()
        }
        clientDialog?.setContentView(view)
        val dialogWindow = clientDialog?.window ?: return
        dialogWindow.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        dialogWindow.attributes = lp
        clientDialog?.show()
    }


    /**
     * Results other than RESULT_OK are dropped. For the company search, the returned name becomes
     * both the display text and the value of "name", and that company's details are then
     * requested.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == ClientAddActivity.REQUEST_COMPANY_CODE) {
            // A missing or non-String extra throws at this cast.
            val name = data?.extras?.get(Constants.SELECT_DATA_KEY) as String
            clientView.setValue("name", name, name)

            addClientViewModel.getCompanyDetail(name)
        }
    }

    /**
     * Requests details for the name currently stored in the form.
     */
    fun getCompanyDetail() {
        var name = clientView.getValue("name").toString();
        addClientViewModel.getCompanyDetail(name)
    }

    private fun filtrateListId(actionPlanList: List<IndustryItem>?, keyWord: String): String {
        var retId = "0"
        if (actionPlanList == null || actionPlanList.isEmpty()) {
            return retId
        }
        val index = actionPlanList.firstOrNull { it.name == keyWord }
                ?: return retId
        retId = index.index_id?:"0"
        return retId
    }

    /**
     * The items follow the list order, and null entries show as "". The preselected row is the
     * last entry whose id equals the stored level_name value, else row 0: ids [1, 2, 3] with a
     * stored 2 preselect row 1. The choice writes its name as display text and its id as the
     * value.
     */
    private fun showResLevelDialog(resLevelList: List<ClientLevelEntity?>?) {
        val items = ArrayList<String>()
        resLevelList?.forEach {
            items.add(it?.name?:"")
        }


        val keyWord = clientView.getValue("level_name")
        //找到上一次选中的值
        var resLevelIndex = 0
        resLevelList?.forEachIndexed{index, entity ->
            //id 相同
            if (entity?.id==keyWord) {
                resLevelIndex = index
            }
        }
        MaterialDialog.Builder(requireActivity())
            .title("选择客户级别")
            .titleColor(resources.getColor(R.color.first_title_color))
            .items(items)
            .positiveText("确定")
            .negativeText("取消")
            .itemsCallbackSingleChoice(resLevelIndex){_, _, mIndex, _ ->
                val model = resLevelList?.get(mIndex)
                clientView.setValue("level_name", model?.name, model?.id)
                false}
            .build().show()
    }


    /**
     * Same preselection rule as the level dialog, keyed on the stored clientType. A choice sets
     * the type and its self-filing flag and posts the type id as an event. It then switches "name"
     * between "text" and "object" like isViewClientIcon, but without checking
     * can_edit_client_name.
     */
    private fun showResTypeDialog(resLevelList: List<ClientTypeEntity?>?) {
        val items = arrayListOf<String>()
        resLevelList?.forEach {
            items.add(it?.name?:"")
        }


        val keyWord = clientView.getValue("clientType")
        //找到上一次选中的值
        var resLevelIndex = 0
        resLevelList?.forEachIndexed{index, entity ->
            //id 相同
            if (entity?.id==keyWord) {
                resLevelIndex = index
            }
        }

        MaterialDialog.Builder(requireActivity())
            .title("选择企业类型")
            .titleColor(resources.getColor(R.color.first_title_color))
            .items(items)
            .positiveText("确定")
            .negativeText("取消")
            .itemsCallbackSingleChoice(resLevelIndex){_, _, mIndex, _ ->
                val model = resLevelList?.get(mIndex)
                clientView.setValue("clientType", model?.name, model?.id)
                //是否可以自行建档，决定客户名的输入方式
                is_can_add_client_myself = model?.is_can_add_client_myself!!
                //发送所选客户类型
                val addClientCustomerSucess = Event.OnAddClientCustomerSucess(model?.id)
                // Posted through the default EventBus, so any subscribers get the newly chosen
                // type id.
                EventBus.getDefault().post(addClientCustomerSucess)

                if (model?.is_can_add_client_myself == 1) {
                    //代表可以自己编辑 设置为文本
                    val fieldListNew = arrayListOf<FieldDescEntity>()
                    fieldList.forEach { field->
                        if (field.getFiledName() == "name") {
                            field.filedType = "text"
                        }
                        field.also { fieldListNew.add(it) }
                    }
                    clientView?.setFieldList(fieldListNew)

                } else {
                    //设置为不可编辑
                    val fieldListNew = arrayListOf<FieldDescEntity>()
                    fieldList.forEach { field->
                        if (field.getFiledName() == "name") {
                            field.filedType = "object"
                        }
                        field.also { fieldListNew.add(it) }
                    }
                    clientView?.setFieldList(fieldListNew)

                    //设置客户名字段右侧的查看图标
                    val now_view = clientView?.getRightView("name")
                    now_view?.setImageResource(R.mipmap.ch_company_check_ico)
                }
                false}
            .build().show()
    }
}
