/*
 * Lets the user edit one department's yearly target and twelve monthly targets, then save them.
 * initView binds the status view, attaches the fragment itself as the single TextWatcher on all
 * thirteen fields, installs focus listeners, and finally calls startLoad. The view model reports
 * back through onSuccess/onFail, and onSuccess fills the fields. Because one watcher serves every
 * field, each focus listener records the active field in monthsPosition so onTextChanged knows
 * which EditText to clean. afterTextChanged recomputes the quarter and month totals, and the save
 * button checks the month total against the target before building the request map.
 */
package com.dalrerel.cloudcoach.home.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.home.view.ViewRateDetaiEditlView
import com.dalrerel.cloudcoach.home.viewmodel.ViewRateMoreEditViewModel
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.person.model.RateDetailEditItem
import com.dalrerel.cloudcoach.widget.ToastUtil
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.HashMap
import java.util.Locale
import kotlinx.android.synthetic.main.ch_view_rate_more_edit_dep_fragment.*
import org.greenrobot.eventbus.EventBus

/**
 * Acts as its own ViewRateDetaiEditlView callback for the view model and as the one TextWatcher
 * shared by all edit fields.
 */
open class ViewRateMoreEditDepFragment : BaseFragment(), ViewRateDetaiEditlView, TextWatcher {
    override fun getLayoutId() = R.layout.ch_view_rate_more_edit_dep_fragment

    /**
     * Department id sent to loadDepData and, when non-null, put into the save map as "dep_id".
     */
    var depID: String? = null

    /**
     * Created on first use with this fragment as its view, so load and save results arrive in the
     * onSuccess/onFail/onSaveSuccess/onSaveFail overrides below.
     */
    val viewModel by lazy {
        ViewRateMoreEditViewModel(this)
    }

    override fun onFail(t: String?) {
        AppManager.showSaveFailMessage(activity, t)
    }

    override fun onSaveFail(t: String?) {
        AppManager.showSaveFailMessage(activity, t)
    }

    /**
     * Shows a short toast and posts Event.OnRateloadData on the default EventBus for whatever
     * subscribers are registered.
     */
    override fun onSaveSuccess() {
        ToastUtil.showShortToast("保存成功")
        EventBus.getDefault().post(Event.OnRateloadData())
    }

    /**
     * Every setText below also fires afterTextChanged, so the total labels are recomputed several
     * times while the fields fill; the assignments at the end of this method set their final text.
     */
    override fun onSuccess(item: RateDetailEditItem?) {
        statusView.onSuccess()
        // The last group in this pattern, "###0", has four digits, so the integer part is grouped
        // every four digits in the device locale: 12345.6 formats as "1,2345.60" where ',' and '.'
        // are the separators.
        val df = DecimalFormat("##,###,###0.00")

        // An empty or null yearly amount is shown as "0"; otherwise the server text is shown
        // unchanged.
        if (item?.planamount.isNullOrEmpty()) {
            targetAmount.setText("0")
        } else {
            val db = DecimalFormat("########0.00")
            val planAmount = db.format(item?.planamount?.toDouble())
            targetAmount.setText(item?.planamount)
        }
        JanuaryEdit.setText(item?.january_planamount.toString())
        FebruaryEdit.setText(item?.february_planamount.toString())
        MarchEdit.setText(item?.march_planamount.toString())
        AprilEdit.setText(item?.april_planamount.toString())
        MayEdit.setText(item?.may_planamount.toString())
        JuneEdit.setText(item?.june_planamount.toString())
        JulyEdit.setText(item?.july_planamount.toString())
        AugustEdit.setText(item?.august_planamount.toString())
        SeptemberEdit.setText(item?.september_planamount.toString())
        OctoberEdit.setText(item?.october_planamount.toString())
        NovemberEdit.setText(item?.november_planamount.toString())
        DecemberEdit.setText(item?.december_planamount.toString())

        val Jan = item?.january_planamount?.toDouble() as Double
        val Feb = item?.february_planamount?.toDouble() as Double
        val Mar = item?.march_planamount?.toDouble() as Double
        val Apr = item?.april_planamount?.toDouble() as Double
        val May = item?.may_planamount?.toDouble() as Double
        val June = item?.june_planamount?.toDouble() as Double
        val Jul = item?.july_planamount?.toDouble() as Double
        val Aug = item?.august_planamount?.toDouble() as Double
        val Sep = item?.september_planamount?.toDouble() as Double
        val Oct = item?.october_planamount?.toDouble() as Double
        val Nov = item?.november_planamount?.toDouble() as Double
        val Dec = item?.december_planamount?.toDouble() as Double
        // Quarters are consecutive three-month groups taken from the loaded item values, while the
        // month total below is read back from the fields just filled.
        val oneSum = Jan + Feb + Mar
        val twoSum = Apr + May + June
        val threeSum = Jul + Aug + Sep
        val fourSum = Oct + Nov + Dec
        oneTotal.text = "一季度合计：${df.format(oneSum)}" + "万"
        twoTotal.text = "二季度合计：${df.format(twoSum)}" + "万"
        threeTotal.text = "三季度合计：${df.format(threeSum)}" + "万"
        fourTotal.text = "四季度合计：${df.format(fourSum)}" + "万"
        val SUM = df.format(getSum())
        monthSum.text = "月合计：${SUM}" + "万"
    }

    /**
     * Does nothing until the view exists, because statusView and the fields are only usable after
     * creation.
     */
    override fun startLoad() {
        if (!isCreated) {
            return
        }
        statusView.onLoad()
        viewModel.loadDepData(depID.toString())
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        statusView.bindView(this)

        yearSum.text = "保存部门业绩"
        // A positive month total must equal the yearly target before saving. Both sides are
        // rounded to two decimals by the same formatting, so Double.equals compares like values.
        // For example, months adding to 120.00 with target "120" save, but target "121" shows a
        // toast instead. A zero month total skips the check.
        yearSum.setOnClickListener {
            if (getSum() > 0) {
               val sum = getSum()
                if (sum.equals(editTextToDouble(targetAmount))){
                    saveData()
                }else{
                    ToastUtil.showShortToast("您的12个月度目标合计数与年度总目标不相等，请修改后再提交")
                }
             } else {
               saveData()
            }
        }

        // All thirteen fields share this one watcher, so the callbacks cannot tell from their
        // arguments which field changed.
        targetAmount.addTextChangedListener(this)
        JanuaryEdit.addTextChangedListener(this)
        FebruaryEdit.addTextChangedListener(this)
        MarchEdit.addTextChangedListener(this)
        AprilEdit.addTextChangedListener(this)
        MayEdit.addTextChangedListener(this)
        JuneEdit.addTextChangedListener(this)
        JulyEdit.addTextChangedListener(this)
        AugustEdit.addTextChangedListener(this)
        SeptemberEdit.addTextChangedListener(this)
        OctoberEdit.addTextChangedListener(this)
        NovemberEdit.addTextChangedListener(this)
        DecemberEdit.addTextChangedListener(this)
        // On gaining focus, a placeholder "0" or "0.00" is cleared so typing starts blank, and
        // monthsPosition is set to 0 for the target field. On losing focus, an empty field is set
        // back to "0".
        targetAmount.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    if (targetAmount.text.toString() != "0") {
                        if (targetAmount.text.toString() == "0.00") {
                            targetAmount.setText("")
                        }
                    } else {
                        targetAmount.setText("")
                    }
                    monthsPosition = 0;
                } else {
                    if (targetAmount.text.toString().isEmpty()) {
                        targetAmount.setText("0")
                    }
                }
            }
        // initializeEditText runs on both gaining and losing focus. It turns "0" into empty and
        // empty into "0", and the month number 1 to 12 is recorded only on gain.
        JanuaryEdit.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                initializeEditText(JanuaryEdit)
                if (hasFocus) {
                    monthsPosition = 1
                }
            }
        FebruaryEdit.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                initializeEditText(FebruaryEdit)
                if (hasFocus) {
                    monthsPosition = 2
                }
            }
        MarchEdit.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                initializeEditText(MarchEdit)
                if (hasFocus) {
                    monthsPosition = 3
                }
            }
        AprilEdit.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                initializeEditText(AprilEdit)
                if (hasFocus) {
                    monthsPosition = 4
                }
            }
        MayEdit.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                initializeEditText(MayEdit)
                if (hasFocus) {
                    monthsPosition = 5
                }
            }
        JuneEdit.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                initializeEditText(JuneEdit)
                if (hasFocus) {
                    monthsPosition = 6
                }
            }
        JulyEdit.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                initializeEditText(JulyEdit)
                if (hasFocus) {
                    monthsPosition = 7
                }
            }
        AugustEdit.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                initializeEditText(AugustEdit)
                if (hasFocus) {
                    monthsPosition = 8
                }
            }
        SeptemberEdit.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                initializeEditText(SeptemberEdit)
                if (hasFocus) {
                    monthsPosition = 9
                }
            }
        OctoberEdit.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                initializeEditText(OctoberEdit)
                if (hasFocus) {
                    monthsPosition = 10
                }
            }
        NovemberEdit.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                initializeEditText(NovemberEdit)
                if (hasFocus) {
                    monthsPosition = 11
                }
            }
        DecemberEdit.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                initializeEditText(DecemberEdit)
                if (hasFocus) {
                    monthsPosition = 12
                }
            }
        // Loading starts only after the listeners above are installed, so the filled values go
        // through the same watcher.
        startLoad()
    }

    /**
     * Index of the field that last gained focus: 0 is targetAmount and 1 to 12 are January to
     * December. onTextChanged routes its cleanup by this value.
     */
    private var monthsPosition = 0

    /**
     * An edit that leaves a field empty returns early, so the labels keep their previous totals
     * until a non-empty edit arrives.
     */
    override fun afterTextChanged(s: Editable?) {
        // Same four-digit grouping pattern as in onSuccess.
        val df = DecimalFormat("##,###,###0.00")
        if (s.isNullOrEmpty()) {
            return
        }
        val JanuaryInt = editTextToDouble(JanuaryEdit)
        val FebruaryInt = editTextToDouble(FebruaryEdit)
        val MarchInt = editTextToDouble(MarchEdit)
        val AprilInt = editTextToDouble(AprilEdit)
        val MayInt = editTextToDouble(MayEdit)
        val JuneInt = editTextToDouble(JuneEdit)
        val JulyInt = editTextToDouble(JulyEdit)
        val AugustInt = editTextToDouble(AugustEdit)
        val SeptemberInt = editTextToDouble(SeptemberEdit)
        val OctoberInt = editTextToDouble(OctoberEdit)
        val NovemberInt = editTextToDouble(NovemberEdit)
        val DecemberInt = editTextToDouble(DecemberEdit)
        val oneSum = JanuaryInt + FebruaryInt + MarchInt
        val twoSum = AprilInt + MayInt + JuneInt
        val threeSum = JulyInt + AugustInt + SeptemberInt
        val fourSum = OctoberInt + NovemberInt + DecemberInt

        oneTotal.text = "一季度合计：${df.format(oneSum)}" + "万"
        twoTotal.text = "二季度合计：${df.format(twoSum)}" + "万"
        threeTotal.text = "三季度合计：${df.format(threeSum)}" + "万"
        fourTotal.text = "四季度合计：${df.format(fourSum)}" + "万"
        val SUM = df.format(getSum())
        monthSum.text = "月合计：${SUM}" + "万"
    }

    /**
     * s holds the whole current text of the changed field, and filtrationPoint applies its checks
     * to the field chosen by monthsPosition.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (monthsPosition) {
            0 -> {
                filtrationPoint(targetAmount, s)
            }
            1 -> {
                filtrationPoint(JanuaryEdit, s)
            }
            2 -> {
                filtrationPoint(FebruaryEdit, s)
            }
            3 -> {
                filtrationPoint(MarchEdit, s)
            }
            4 -> {
                filtrationPoint(AprilEdit, s)
            }
            5 -> {
                filtrationPoint(MayEdit, s)
            }
            6 -> {
                filtrationPoint(JuneEdit, s)
            }
            7 -> {
                filtrationPoint(JulyEdit, s)
            }
            8 -> {
                filtrationPoint(AugustEdit, s)
            }
            9 -> {
                filtrationPoint(SeptemberEdit, s)
            }
            10 -> {
                filtrationPoint(OctoberEdit, s)
            }
            11 -> {
                filtrationPoint(NovemberEdit, s)
            }
            12 -> {
                filtrationPoint(DecemberEdit, s)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    // Drops a second decimal point and puts "0" before a lone leading point
    private fun filtrationPoint(edit: EditText, s: CharSequence?) {
        // A second '.' after the first one makes the point just typed, the one before the cursor,
        // drop. setText fires the watcher again, but with one point left the check does not
        // repeat.
        if (edit.text.toString().indexOf(".") >= 0) {
            if (edit.text.toString().indexOf(".", edit.text.toString().indexOf(".") + 1) > 0) {
                val text = edit.text.toString()
                // Searching back from the character before the cursor finds the point just typed.
                // For example, "1.5." with the cursor at 4 removes index 3, giving "1.5" with the
                // cursor at 3. If the cursor is at 0 the search starts at -1 and finds nothing, so
                // the last point in the text is removed instead.
                var dot = text.lastIndexOf(".", edit.selectionStart - 1)
                if (dot < 0) dot = text.lastIndexOf(".")
                edit.setText(text.removeRange(dot, dot + 1))
                edit.setSelection(dot)
            }
        }
        // substring(0) keeps the whole trimmed text, so this matches only when the field holds a
        // single "." and nothing else.
        val len = s.toString().trim().toString().substring(0)
        if (len.equals(".")) {
            // The result "0." no longer equals ".", so the watcher call caused by this setText
            // does not repeat the change.
            edit.setText("0" + s)
            edit.setSelection(2)
        }
    }

    /**
     * Each month is rounded to two decimals before adding, and the total is rounded again. For
     * example, "1.234" and "2.5" give 1.23 + 2.5 = 3.73. Empty fields count as 0.0.
     */
    fun getSum(): Double {
        val JanuaryInt = editTextToDouble(JanuaryEdit)
        val FebruaryInt = editTextToDouble(FebruaryEdit)
        val MarchInt = editTextToDouble(MarchEdit)
        val AprilInt = editTextToDouble(AprilEdit)
        val MayInt = editTextToDouble(MayEdit)
        val JuneInt = editTextToDouble(JuneEdit)
        val JulyInt = editTextToDouble(JulyEdit)
        val AugustInt = editTextToDouble(AugustEdit)
        val SeptemberInt = editTextToDouble(SeptemberEdit)
        val OctoberInt = editTextToDouble(OctoberEdit)
        val NovemberInt = editTextToDouble(NovemberEdit)
        val DecemberInt = editTextToDouble(DecemberEdit)

        val sum =
            JanuaryInt + FebruaryInt + MarchInt + AprilInt + MayInt + JuneInt + JulyInt + AugustInt + SeptemberInt + OctoberInt + NovemberInt + DecemberInt
        val db = DecimalFormat("########0.00", DecimalFormatSymbols(Locale.US)).format(sum)
        return db.toDouble()
    }

    /**
     * Returns 0.0 for an empty field; otherwise it parses the text and rounds it to two decimals
     * through the same US-locale formatting used by getSum.
     */
    fun editTextToDouble(edit: EditText): Double {
        if (edit.text.toString().isEmpty()) {
            return 0.0
        }
        val db = DecimalFormat("########0.00", DecimalFormatSymbols(Locale.US)).format(edit.text.toString().toDouble())
        return db.toDouble()
    }


    /**
     * Empty fields are sent as "0"; any other text is passed on exactly as typed, without
     * rounding.
     */
    fun editTextToString(edit: EditText): String {
        if (edit.text.toString().isEmpty()) {
            return "0"
        }
        return edit.text.toString()
    }

    /**
     * Swaps between the "0" placeholder and an empty field; any other text is left alone.
     */
    fun initializeEditText(editText: EditText) {
        if (editText.text.toString() == "0") {
            editText.setText("")
        } else if (editText.text.toString().isEmpty()) {
            editText.setText("0")
        }
    }

   /**
    * Open so a subclass can replace what the save button sends while keeping the total check in
    * initView.
    */
   open fun saveData (){
        saveDepData()
    }

    /**
     * Keys use capitalised month names, unlike the lowercase item fields read in onSuccess. Each
     * value is the raw field text, or "0" when the field is empty.
     */
    private fun saveDepData() {
        val map = HashMap<String, Any?>()
        depID?.let {
            map["dep_id"] = it
        }
        map["planamount"] = editTextToString(targetAmount)
        map["January_planamount"] = editTextToString(JanuaryEdit)
        map["February_planamount"] = editTextToString(FebruaryEdit)
        map["March_planamount"] = editTextToString(MarchEdit)
        map["May_planamount"] = editTextToString(MayEdit)
        map["April_planamount"] = editTextToString(AprilEdit)
        map["June_planamount"] = editTextToString(JuneEdit)
        map["July_planamount"] = editTextToString(JulyEdit)
        map["August_planamount"] = editTextToString(AugustEdit)
        map["September_planamount"] = editTextToString(SeptemberEdit)
        map["October_planamount"] = editTextToString(OctoberEdit)
        map["November_planamount"] = editTextToString(NovemberEdit)
        map["December_planamount"] = editTextToString(DecemberEdit)
        viewModel.saveDepData(map)
    }


}
