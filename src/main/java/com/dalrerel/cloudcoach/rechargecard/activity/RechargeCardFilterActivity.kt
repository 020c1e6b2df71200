/*
 * Lets the user pick a start and end date for filtering the recharge card list and returns the
 * choice to the caller as a serializable map. Any incoming filter map is copied into checkedData
 * and its dates are shown again. Each date pick stores a seconds timestamp in timeData and
 * rewrites the filter entries in checkedData. Reset clears both the labels and those entries. Only
 * the confirm button sets RESULT_OK; the back button finishes without a result.
 */
package com.dalrerel.cloudcoach.rechargecard.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View.VISIBLE
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.DateUtils
import kotlinx.android.synthetic.main.ch_rechage_card_filter_activity.*
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class RechargeCardFilterActivity : BaseActivity() {
    /**
     * Map handed back on confirm; the date filter lives under filter_key, filter_value (the JSON
     * of timeData) and filter_type, and any other keys copied from the incoming extras ride along
     * untouched.
     */
    private val checkedData = HashMap<String,Any>() //选中的数据
    /**
     * Holds "start" and "end" as second-timestamp strings; either may be missing, and it is
     * serialized whole into filter_value on every pick.
     */
    private val timeData = HashMap<String,Any>() //开始时间，结束时间的数据

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = VISIBLE
        titleBar.text = "筛选"
        backButton.setOnClickListener {
            finish()
        }
        resetButton.setOnClickListener {
            relevanceTextView.text = "请选择"
            applyPerson.text = "请选择"
            statusTextView.text = "请选择"
            startTextView.text = "请选择开始时间"
            endTextView.text = "请选择结束时间"
            // Only the three date keys are removed, so keys from the incoming map that are not
            // date keys survive a reset and are still returned on confirm.
            timeData.clear()
            checkedData.remove("filter_key")
            checkedData.remove("filter_value")
            checkedData.remove("filter_type")
        }
        okButton.setOnClickListener {
            //确认返回值
            val bundle = Bundle()
            bundle.putSerializable(Constants.FILTER_DATA_KEY, checkedData)
            val intent = Intent()
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }

        startTextView.setOnClickListener {
            selectTimeDialog(true)
        }
        endTextView.setOnClickListener {
            selectTimeDialog(false)
        }
        getData()
    }

    private fun getData(){
        // Restores the previous selection; a missing extra leaves both maps empty and the labels
        // at their layout defaults.
        intent.extras?.getSerializable(Constants.FILTER_DATA_KEY)?.let {
            val res = it as HashMap<String, Any>
            checkedData.putAll(res)
            // filter_value is the JSON string built in selectTimeDialog; parsing it recovers the
            // start and end stamps, which may come back as String or Number, hence the toString()
            // before toLong().
            res["filter_value"]?.let { str ->
                val hashMap: HashMap<*, *> =  parseJsonWithOrgJson(str as String)
                val startTime = hashMap["start"] ?: ""
                val endTime = hashMap["end"] ?: ""
                // A missing key defaults to an empty string, so only dates that were actually set
                // are restored to the label and to timeData.
                if(startTime != ""){
                    startTextView.text = DateUtils.timeToString(startTime.toString().toLong())
                    timeData["start"] = startTime.toString()
                }
                if(endTime != ""){
                    endTextView.text = DateUtils.timeToString(endTime.toString().toLong())
                    timeData["end"] = endTime.toString()
                }
            }
        }
    }

    /**
     * Converts a JSON object to a map and recurses into nested objects; arrays and JSON nulls fall
     * to the else branch and are stored as their string form.
     */
    fun parseJsonWithOrgJson(jsonString: String): HashMap<String, Any> {
        val jsonObject = JSONObject(jsonString)
        val hashMap = HashMap<String, Any>()

        // 遍历 JSONObject 的所有键值对
        for (key in jsonObject.keys()) {
            val value = jsonObject.get(key)
            when (value) {
                is String -> hashMap[key] = value
                is Boolean -> hashMap[key] = value
                is Number -> hashMap[key] = value
                is JSONObject -> hashMap[key] = parseJsonWithOrgJson(value.toString())
                else -> hashMap[key] = value.toString()
            }
        }
        return hashMap
    }

    private fun selectTimeDialog(isBegain:Boolean){
        // The picker is built fresh on each tap; the callback updates one side of timeData but
        // re-serializes both, so choosing the end date after the start keeps the start.
        TimePickerBuilder(this) { date, v ->
            val time = DateUtils.dataConverTime(date)
            if(isBegain){
                startTextView.text = time
                timeData["start"] = getStringToDate(time).toString()
                checkedData["filter_key"] = "filter_date"
                val timeValue = JSONExtension.toJSONString(timeData)
                checkedData["filter_value"] = timeValue
                checkedData["filter_type"] = "date"
            }else{
                endTextView.text = time
                timeData["end"] = getStringToDate(time).toString()
                checkedData["filter_key"] = "filter_date"
                val timeValue = JSONExtension.toJSONString(timeData)
                checkedData["filter_value"] = timeValue
                checkedData["filter_type"] = "date"
            }
        }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消")
            .setSubmitText("确定") //确定按钮文字
            .setContentTextSize(18) //滚轮文字大小
            .setTitleSize(18) //标题文字大小
            .setTitleText("请选择日期") //标题文字
            .setOutSideCancelable(false) //点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(true) //是否循环滚动
            .setTitleColor(resources.getColor(R.color.first_title_color)) //标题文字颜色
            .setSubmitColor(resources.getColor(R.color.first_title_color)) //确定按钮文字颜色
            .setCancelColor(resources.getColor(R.color.first_title_color)) //取消按钮文字颜色
            .setTitleBgColor(resources.getColor(R.color.main_back_color)) //标题背景颜色 Night mode
            .setBgColor(resources.getColor(R.color.main_back_color)) //滚轮背景颜色 Night mode
            .setLabel("年", "月", "日", "时", "分", "秒") //默认设置为年月日时分秒
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false) //是否显示为对话框样式
            .build().show()
    }

    /**
     * 将字符串时间转换为时间戳（10位）
     */
    protected fun getStringToDate(time: String): String {
        // The picked text is parsed again as yyyy-MM-dd, so the stored stamp is midnight local
        // time of that day.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date = Date()
        try {
            // If parsing fails, date keeps its initial value, the current time, and that moment is
            // returned instead.
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Millisecond values have more than 10 digits, so they are cut to seconds, for example
        // 1000000000000 becomes 1000000000; shorter values are returned unchanged.
        return if (date.time.toString().length > 10) {
            (date.time / 1000).toString()
        } else date.time.toString()
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_rechage_card_filter_activity
    }
}
