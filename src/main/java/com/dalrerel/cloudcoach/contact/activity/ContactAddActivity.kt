/*
 * Adds a contact by reusing the client-add screen. initView hides the client-only sections and
 * shows the contact and permission sections. startLoad asks the view model for the field template
 * and custom fields, and the template callbacks fill the contact edit fragment and set the status
 * view. saveData checks the required contact fields and required custom fields, then turns each
 * non-header custom field into a map, splitting multi-choice values and converting dates to
 * timestamps. It merges the contact data with the permission data and hands both to the view model
 * to save.
 */
package com.dalrerel.cloudcoach.contact.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.ClientAddActivity
import com.dalrerel.cloudcoach.comm.view.FieldTemplateView
import com.dalrerel.cloudcoach.contact.viewmodel.ContactAddViewModel
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

open class ContactAddActivity : ClientAddActivity(), FieldTemplateView {

    /**
     * Created on first use, which is in startLoad or saveData.
     */
    private val viewModel: ContactAddViewModel by lazy {
        ContactAddViewModel(this)
    }

    /**
     * Rebuilt only on a save that passes validation, with one map for each non-header custom
     * field.
     */
    private var addCustomList = ArrayList<HashMap<String, Any>>()

    override fun onLoadTemplateSuccess(t: EditTemplateDescEntity) {
        contactEditFragment.setTemplate(t)
        findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    override fun onLoadTemplateFail(msg: String) {
        findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        findViewById<LinearLayout>(R.id.clientEditView).visibility = View.GONE
        findViewById<CheckBox>(R.id.checkboxSaveContact).visibility = View.GONE
        findViewById<LinearLayout>(R.id.permissionsView).visibility = View.VISIBLE

        val builder = SpannableString(findViewById<NormalTextView>(R.id.permissionsTitle).text)
        // Colours the first character of the permissions title red and the rest black, so the
        // title must be at least one character long or setSpan throws.
        builder.setSpan(ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(Color.BLACK), 1, findViewById<NormalTextView>(R.id.permissionsTitle).text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<NormalTextView>(R.id.permissionsTitle).text = builder

        findViewById<NormalTextView>(R.id.titleBar).text = "新增联系人"

        findViewById<LinearLayout>(R.id.contactInfoView).visibility = View.VISIBLE
    }

    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()

        viewModel.loadTemplate()
        viewModel.loadContactAddCustom()
    }

    override fun saveData() {
        val temp = StringBuilder()
        val contactEditMsg = contactEditFragment.checkMustResult()
        val clientAddCustomList = clientAddCustomFragment.customData()
        val  contactPermissionsDto = contactPermissionsFragment.backPermissionsData()

        // A non-empty message means a required contact field is missing, so it is shown and
        // nothing is saved.
        if (!TextUtils.isEmpty(contactEditMsg)) {
            if (temp.isNotEmpty()) {
                temp.append("\n")
            }
            temp.append(contactEditMsg)
        }


        if (!TextUtils.isEmpty(temp.toString())) {
            AppManager.showCommDialogMessage(this, temp.toString())
            return
        }

        addCustomList = ArrayList()

        var customSize: Int = clientAddCustomList?.size ?: 0
        if (customSize > 0) {
            for (i in 0 until customSize) {
                val customBean = clientAddCustomList?.get(i)
                // The first custom field with is_required "1" whose value is null or empty stops
                // the save with a "<caption>不能为空" message.
                if (customBean?.is_required ==  "1"  && (TextUtils.isEmpty(customBean.field_value.toString()) || customBean.field_value == null || customBean.field_value == "")) {
                    AppManager.showCommDialogMessage(this, customBean.field_caption + "不能为空")
                    return
                }
            }
        }


        // 处理自定义参数
        customSize = clientAddCustomList?.size ?: 0
        if (customSize > 0) {
            for (i in 0 until customSize) {
                val customBean = clientAddCustomList?.get(i)
                val hashMap: HashMap<String, Any> = HashMap()
                // Header entries are skipped and send nothing.
                if (customBean?.isHeaderName != true) {
                    hashMap["source_table_uuid"] = customBean?.source_table_uuid.toString()
                    hashMap["field_type"] = customBean?.field_type.toString()
                    hashMap["uuid"] = customBean?.uuid.toString()
                    hashMap["field_name"] = customBean?.field_name.toString()

                    if (customBean?.field_type == "multiple") {
                        // A multi-choice value such as "a,b" is sent as the list ["a", "b"].
                        val split = customBean.field_value?.split(",")
                        if (split != null) {
                            hashMap["field_value"] = split
                        }
                    } else if (customBean?.field_type == "dateline") {
                        // Each attr entry whose value is "datetime" or "date" sets field_value,
                        // and both is_required branches do the same thing. If no entry matches,
                        // the map has no field_value key.
                        customBean.field_attr?.forEach {
                            if (customBean.is_required ==  "1") {
                                if (it.value == "datetime") {
                                    hashMap["field_value"] = getStringToStampWithHHmmSS(customBean.field_value.toString())
                                } else if (it.value == "date") {
                                    hashMap["field_value"] = getStringToStamp(customBean.field_value.toString())
                                }
                            } else {
                                if (it.value == "datetime") {
                                    hashMap["field_value"] = getStringToStampWithHHmmSS(customBean.field_value.toString())
                                } else if (it.value == "date") {
                                    hashMap["field_value"] = getStringToStamp(customBean.field_value.toString())
                                }
                            }
                        }

                    } else {
                        // A null value or the literal text "null" is sent as an empty string.
                        if (customBean?.field_value == null || customBean?.field_value == "null") {
                            hashMap["field_value"] = ""
                        } else {
                            hashMap["field_value"] = customBean?.field_value.toString()
                        }

                    }
                    addCustomList.add(hashMap)

                }
            }
        }

        // Permission entries are put after contact data, so a key present in both takes the
        // permission value.
        val baseMsgList = hashMapOf<String, Any>()
        baseMsgList.putAll(getContactData())
        baseMsgList.putAll(contactPermissionsDto)

        viewModel.saveContactCustomFields(baseMsgList, addCustomList)
    }

    // 字符串转时间戳  如："2018-05-28"
    private fun getStringToStamp(time: String): String {
        // Parses "yyyy-MM-dd" in the device time zone; unparseable text, such as an empty value,
        // gives an empty string.
        val sdr = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            date = sdr.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
        // Millisecond epoch values have more than ten digits, so a value like 1527465600000
        // becomes 1527465600 seconds. A shorter value, meaning a date in the first months of 1970,
        // is returned unchanged in milliseconds.
        return if (date.time.toString().length > 10) {
            (date.time / 1000).toString()
        } else {
            date.time.toString()
        }
    }

    // 字符串转时间戳  如："2018-05-28 00:00:00"
    private fun getStringToStampWithHHmmSS(time: String): String {
        // Uses the same conversion as getStringToStamp but expects both date and time, so a
        // date-only string fails to parse and gives an empty string.
        val sdr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date = Date()
        try {
            date = sdr.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
        return if (date.time.toString().length > 10) {
            (date.time / 1000).toString()
        } else {
            date.time.toString()
        }
    }

    override fun getContactData() : HashMap<String, Any> {
        // Contact fields are the data entered in the contact edit fragment.
        return contactEditFragment.getData()
    }
}
