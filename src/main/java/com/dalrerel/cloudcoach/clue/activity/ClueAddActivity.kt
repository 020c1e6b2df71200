/*
 * Runs a form for entering a new clue (lead). initView sets up the title bar and save button,
 * fills the form through initFields, and sends taps on selectable fields to pickers or to a
 * company-selection screen. View-model callbacks open picker dialogs. A choice in a picker writes
 * display text into baseBodyView and stores the matching ids in this activity's fields. On save,
 * getSaveData merges the form text with those ids and passes the map to editViewModel.save, and a
 * successful save closes the screen. getData and saveData are open hooks that subclasses can
 * override.
 */
package com.dalrerel.cloudcoach.clue.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.CompanyCheckActivity
import com.dalrerel.cloudcoach.client.model.AddressBeanData
import com.dalrerel.cloudcoach.clue.model.SourceEntity
import com.dalrerel.cloudcoach.clue.view.SourceView
import com.dalrerel.cloudcoach.clue.viewmodel.ClueEditViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.AddressView
import com.dalrerel.cloudcoach.comm.view.IndustryView
import com.dalrerel.cloudcoach.comm.viewmodel.AddressViewModel
import com.dalrerel.cloudcoach.comm.viewmodel.IndustryViewModel
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.visit.view.SaveView
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import kotlinx.android.synthetic.main.ch_clue_add_activity.*

open class ClueAddActivity : BaseActivity(), IndustryView,AddressView<Any>,SaveView,SourceView {
    // The view models are created on first use and get this activity as their callback target, so
    // their results arrive in the onSuccess, onLoadSuccess and fail methods below.
    protected val addressViewModel by lazy {
        AddressViewModel(this)
    }
    protected val industryViewModel by lazy {
        IndustryViewModel(this)
    }
    protected val editViewModel by lazy {
        ClueEditViewModel(this)
    }
    // The address and source pickers set these ids, and getSaveData reads them; until a picker
    // sets one, it stays null and getSaveData uses a fallback.
    protected var sourceId:String?=null
    protected var provinceId:String?=null
    protected var cityId:String?=null
    protected var districtId:String?=null
    protected var tradeId:String?=null
    // Starts as "0" and is sent as gonghai_cate; nothing in this class assigns it again.
    protected var gonghaiId:String?="0"

    override fun getLayoutId() = R.layout.ch_clue_add_activity

    // Called with the source list from editViewModel.loadSourceList. A null list gives an empty
    // picker, and a source with a null name shows as a blank entry.
    override fun onLoadSuccess(t: List<SourceEntity>?) {
        val optionsItems = mutableListOf<String>().apply {
            t?.forEach {
                add(it.name?:"")
            }
        }
        val pvOptions: OptionsPickerView<Any> = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, option2, options3, v ->
                val sourceEntity = t?.get(options1)
                // options1 indexes t directly because optionsItems was built from t in the same
                // order.
                baseBodyView.setValue("source_name",sourceEntity?.name)
                // A chosen source with a null id is stored as "0", while a source never chosen is
                // sent as "".
                sourceId=sourceEntity?.id?:"0"
            })
            .setContentTextSize(24)
            .setLineSpacingMultiplier(2f)
            .build()
        // The builder was typed with Any, so the String list is cast to fit setPicker.
        pvOptions.setPicker(optionsItems as List<Any>)
        pvOptions.show()
    }

    override fun onLoadFail(t: String?) {
        AppManager.showCommDialogMessage(this,t)
    }

    override fun onSaveSuccess(result: String?) {
        finish()
    }

    override fun onSaveFail(msg: String?) {
        AppManager.showCommDialogMessage(this,msg)
    }

    // Three-level address picker: options2Items[p] holds the cities of province p, and
    // options3Items[p][c] holds the areas of city c in that province. Picking (1, 0, 2) joins the
    // three picker texts with "-" into one value.
    override fun onSuccess(options1Items: List<Any>, options2Items: List<List<Any>>, options3Items: List<List<List<Any>>>) {
        val textColor = resources.getColor(R.color.first_title_color)
        val pvCustomOptions: OptionsPickerView<Any> = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1, option2, options3, v ->
                //返回的分别是三个级别的选中位置
                val tx = (options1Items[options1] as AddressBeanData).pickerViewText +
                        "-" + (options2Items[options1][option2] as AddressBeanData.CityBean).pickerViewText +
                        "-" + (options3Items[options1].get(option2).get(options3) as AddressBeanData.AreaBean).pickerViewText

                // Only this joined text is shown in the form; the three ids below go out
                // separately as province, city and area in getSaveData.
                baseBodyView.setValue("pro_city_area", tx)
                provinceId=(options1Items[options1] as AddressBeanData).id
                cityId=(options2Items[options1][option2] as AddressBeanData.CityBean).id
                districtId=(options3Items[options1].get(option2).get(options3) as AddressBeanData.AreaBean).id
            }).setTitleText("选择区域")
            .setDividerColor(textColor)
            .setTextColorCenter(textColor) //设置选中项文字颜色
            .setContentTextSize(18)
            .build()
        pvCustomOptions.setPicker(options1Items, options2Items, options3Items)
        pvCustomOptions.show()
    }

    // Industry picker. An empty first or second list returns without showing anything, but a null
    // list goes on to setPicker.
    override fun onSuccess(firstList: ArrayList<String>?, secondList: ArrayList<MutableList<String>>?) {
        if (firstList!=null&&firstList.isEmpty()){
            return
        }
        if (secondList!=null&&secondList.isEmpty()){
            return
        }
        // The selection is turned into text by industryViewModel.getSelectText; the trade id sent
        // on save comes from industryViewModel.selectedId, not from this activity.
        val pvCustomOptions: OptionsPickerView<String> = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1, option2, options3, v ->
                baseBodyView.setValue("trade_name", industryViewModel.getSelectText(options1,option2))
            }
        )
            .setContentTextSize(18)
            .setTitleSize(18)
            .setTitleText("选择行业")
            .build()
        pvCustomOptions.setPicker(firstList, secondList)
        pvCustomOptions.show()
    }

    override fun onFail(msg: String?) {
        AppManager.showCommDialogMessage(this,msg)
    }

    // getData, a subclass hook, runs before initFields adds the form rows.
    override fun initView(savedInstanceState: Bundle?) {
        titleBar.text = "创建线索"
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        rightButton.visibility = View.VISIBLE
        rightButton.setCompoundDrawables(null, null, null, null)
        rightButton.text = "保存"
        rightButton.setOnClickListener {
            saveData()
        }
        getData()
        initFields()
        baseBodyView.setOnClickListener {
            // Each clickable row carries its FieldDescEntity as the view tag, and the field name
            // decides which picker opens; names not listed here do nothing on a tap.
            val expandEntity = it.tag as FieldDescEntity
            when(expandEntity.filedName){
                "corp_name"->{
                    //数据选择
                    val data = Bundle()
                    val intent = Intent()
                    intent.putExtras(data)
                    intent.setClass(this, CompanyCheckActivity::class.java)
                    // The chosen company comes back through onActivityResult under
                    // REQUEST_COMPANY_CODE.
                    startActivityForResult(intent,REQUEST_COMPANY_CODE)
                }
                "pro_city_area"->{
                    addressViewModel.loadDataNew()
                }
                "source_name"->{
                    editViewModel.loadSourceList()
                }
                "sex"->{
                    showGenderDialog()
                }
                "trade_name"->{
                    industryViewModel.refresh()
                }
            }
        }
    }

    // Stores the literal label in the form; getSaveData converts it to a code when saving.
    private fun showGenderDialog() {
        val options1Items = arrayListOf<String>("男","女")
        //条件选择器
        val pvOptions: OptionsPickerView<Any> = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, option2, options3, v -> //返回的分别是三个级别的选中位置
                baseBodyView.setValue("sex", options1Items[options1])
            })
            .setContentTextSize(24)
            .setLineSpacingMultiplier(2f)
            .build()
        pvOptions.setPicker(options1Items as List<Any>)
        pvOptions.show()
    }

    // Rows appear in the order added; only "name" is passed as required. The OBJECT rows are the
    // ones handled by the click dispatch in initView.
    protected fun initFields(){
        baseBodyView.minEms = 4
        baseBodyView.addItem("name","姓名","请输入姓名",true,DetailBodyEditView.Type.TEXT)
        baseBodyView.addItem("corp_name","公司名","请选择公司",false,DetailBodyEditView.Type.OBJECT)
        baseBodyView.addItem("phone","手机","请输入手机号",false,DetailBodyEditView.Type.NUMBER)
        baseBodyView.addItem("sex","性别","性别",false,DetailBodyEditView.Type.OBJECT)
        baseBodyView.addItem("trade_name","所属行业","请选择行业",false,DetailBodyEditView.Type.OBJECT)
        baseBodyView.addItem("dep","部门","请输入部门",false,DetailBodyEditView.Type.TEXT)
        baseBodyView.addItem("position","职位","请输入职位",false,DetailBodyEditView.Type.TEXT)
        baseBodyView.addItem("tel","电话","请输入电话",false,DetailBodyEditView.Type.PHONE)
        baseBodyView.addItem("email","邮箱","请输入邮箱",false,DetailBodyEditView.Type.TEXT)
        baseBodyView.addItem("wechat","微信","请输入微信",false,DetailBodyEditView.Type.TEXT)
        baseBodyView.addItem("qq","QQ","请输入QQ",false,DetailBodyEditView.Type.TEXT)
        baseBodyView.addItem("pro_city_area","区域","请选择区域",false,DetailBodyEditView.Type.OBJECT)
        baseBodyView.addItem("address","地址","请输入地址",false,DetailBodyEditView.Type.TEXT)
        baseBodyView.addItem("postcode","邮编","请输入邮编",false,DetailBodyEditView.Type.NUMBER)
        baseBodyView.addItem("source_name","来源","请选择来源",false,DetailBodyEditView.Type.OBJECT)
        baseBodyView.addItem("note","备注","请输入备注",false,DetailBodyEditView.Type.TEXT)
        // These rows are hidden but stay registered, so their values are still part of
        // baseBodyView.getData.
        baseBodyView.hideFiled("tel","email","wechat","qq","pro_city_area","address","postcode","source_name","note")
    }

    // Builds the request map from the form values. Example: sex "女" becomes "1", and an empty or
    // unknown value becomes "3". Unchosen pickers give trade_id "", source_id "", and province,
    // city and area "0".
    protected fun getSaveData(): HashMap<String, Any> {
        val data = baseBodyView.getData()
        when (data["sex"]) {
            "男" -> {
                data["sex"] = "0"
            }
            "女" -> {
                data["sex"] = "1"
            }
            else -> {
                data["sex"] = "3"
            }
        }
        data["trade_id"]=industryViewModel.selectedId?:""
        data["gonghai_cate"]=gonghaiId?:""
        data["source_id"]=sourceId?:""
        data["province"]=provinceId?:"0"
        data["city"]=cityId?:"0"
        data["area"]=districtId?:"0"
        return data
    }

    // Empty by default; initView calls it once before the fields are built.
    open fun getData() {
    }

    open fun saveData() {
        // The outcome comes back through onSaveSuccess, which finishes the activity, or
        // onSaveFail, which shows a dialog.
        editViewModel.save(getSaveData())

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so the company field keeps its previous value.
        if (resultCode!=Activity.RESULT_OK){
            return
        }
        if (requestCode==REQUEST_COMPANY_CODE){
            // The company screen returns the chosen name as a String under
            // Constants.SELECT_DATA_KEY.
            val corpNme = data?.extras?.get(Constants.SELECT_DATA_KEY) as String
            baseBodyView.setValue("corp_name",corpNme)
        }
    }
    companion object{
        /**
         * Tags the company-selection request so onActivityResult can tell its result apart.
         */
        const val REQUEST_COMPANY_CODE = 0x0005
    }
}
