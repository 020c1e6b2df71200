/*
 * Hosts a form for adding a competitor and sends the filled-in fields to
 * ProjectCompetitorListViewModel as a single record. It acts as the view for three callback sets:
 * LoadItemView pre-fills the name and department fields, AddressView opens a three-level region
 * picker, and AddView handles the save result. Tapping the region text loads the address data, and
 * the picker then stores the chosen province, city and area IDs in fields. Saving reads those IDs
 * together with every input field. A successful add posts a refresh event on the default EventBus
 * and closes the screen.
 */
package com.dalrerel.cloudcoach.project.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.AddressBeanData
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.AddressView
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.viewmodel.AddressViewModel
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectCompetitorItemBean
import com.dalrerel.cloudcoach.project.viewmodel.ProjectCompetitorListViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView
import org.greenrobot.eventbus.EventBus

/**
 * The class is open, and projectId is protected, so subclasses can reuse the form and its
 * callbacks.
 */
open class ProjectCompetitorSelectAddActivity : BaseActivity(), AddView,
    AddressView<Any>, LoadItemView<ProjectCompetitorItemBean> {
    var comId: String? = null
    protected var projectId: String? = null

    private val viewModel: ProjectCompetitorListViewModel by lazy { ProjectCompetitorListViewModel(this) }
    /**
     * Receives the result of loadSelectCompetitorData, which initView starts; a null bean clears
     * both fields because t?.x yields null.
     */
    override fun loadComplete(t: ProjectCompetitorItemBean?) {
        findViewById<TextView>(R.id.realNameEdite).text = t?.realname
        findViewById<TextView>(R.id.departEdite).text = t?.dep_name
    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * Clicking proviceText calls loadDataNew; the three option levels then arrive through
     * onSuccess, the AddressView callback below.
     */
    protected val addressViewModel: AddressViewModel by lazy { AddressViewModel(this) }

    override fun getLayoutId(): Int {
        return R.layout.ch_project_competitor_select_add_activity
    }

    /**
     * A new picker is built on each call, so every tap on the region text opens a fresh picker.
     * The lists are nested by index: options2Items[i] holds the cities of province i, and
     * options3Items[i][j] holds the areas of city j in that province.
     */
    override fun onSuccess(
        options1Items: List<Any>,
        options2Items: List<List<Any>>,
        options3Items: List<List<List<Any>>>
    ) {
        val color: Int = resources.getColor(R.color.first_title_color)

        val pvOptions = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1, options2, options3, v ->
                //返回的分别是三个级别的选中位置
                val ai = options1Items[options1] as AddressBeanData
                // The casts assume the lists contain AddressBeanData, CityBean and AreaBean in
                // that order; for example, options (2, 0, 3) reads province 2, its first city, and
                // that city's fourth area.
                val pi = options2Items[options1][options2] as AddressBeanData.CityBean
                val ci = options3Items[options1][options2][options3] as AddressBeanData.AreaBean
                val tx =
                    ai.pickerViewText + "-" + pi.pickerViewText + "-" + ci.pickerViewText
                findViewById<TextView>(R.id.proviceText).text = tx
                // These IDs are kept only in memory and are read by saveComInfoData; the shown
                // text is built separately from the pickerViewText values.
                proviceID = ai.id
                cityID = pi.id
                areaID = ci.id
            })
            .setTitleText("选择区域")
            .setDividerColor(color)//设置选择的三级单位分割线的颜色
            .setTextColorCenter(color)//设置选中项的颜色
            .setContentTextSize(18)//滚轮文字大小
            .build<Any>()

        pvOptions.setPicker(options1Items, options2Items, options3Items)//三级选择器
        pvOptions.show()
    }

    override fun onFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    /**
     * The event is posted before finish(), so listeners refresh while this screen closes.
     */
    override fun onAddSuccess(t: Any?) {
        EventBus.getDefault().post(Event.OnProjectSelectCompetitorRefresh())
        finish()
    }

    override fun onAddFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    /**
     * 省ID
     */
    var proviceID: String? = null

    /**
     * 城市ID
     */
    var cityID: String? = null

    /**
     * 区县ID
     */
    var areaID: String? = null

    /**
     * setTitle and both counter setups read the current text of views from the inflated layout, so
     * they must run after the layout is set; the competitor data load is started last.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "新增竞争对手"
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener { finish() }
        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null, null, null, null)
        findViewById<NormalTextView>(R.id.rightButton).text = "保存"
        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            // Only the competitor name is required; every other field may be sent empty.
            if (findViewById<EditText>(R.id.competitorEdite).text
                    .isEmpty()
            ) {
                AppManager.showCommDialogMessage(this, "请输入竞争对手！")
            } else {
                saveComInfoData()
            }
        }
        findViewById<TextView>(R.id.proviceText).setOnClickListener {
            addressViewModel.loadDataNew()
        }
        setTitle()
        addAndDeleteTotalPeople()
        addAndDeleteRanking()
        viewModel.loadSelectCompetitorData()
    }

    /**
     * 保存对手信息
     */
    fun saveComInfoData() {
        // The map keys are the field names sent to addCompetitorData; every value is the raw text
        // of its field, with no trimming or parsing.
        val item = HashMap<String, Any?>()
        val name = findViewById<EditText>(R.id.competitorEdite).text.toString()
        item["name"] = name
        val brand = findViewById<EditText>(R.id.brandEdite).text.toString()
        item["brand"] = brand
        // If the region was never picked, the ID is null; null and empty IDs both become "", so
        // the three region keys are always present.
        val province = if (proviceID.isNullOrEmpty()) "" else proviceID
        item["province"] = province ?: ""
        val city = if (cityID.isNullOrEmpty()) "" else cityID
        item["city"] = city ?: ""

        val area = if (areaID.isNullOrEmpty()) "" else areaID
        item["area"] = area ?: ""
        val total_num = findViewById<EditText>(R.id.totalPeopleEdite).text.toString()
        item["total_num"] = total_num
        val addr = findViewById<EditText>(R.id.addressEdite).text.toString()
        item["addr"] = addr
        val url = findViewById<EditText>(R.id.websiteEdite).text.toString()
        item["url"] = url
        val product = findViewById<EditText>(R.id.productEdite).text.toString()
        item["product"] = product
        val com_power = findViewById<EditText>(R.id.powerEdite).text.toString()
        item["com_power"] = com_power
        val production_view = findViewById<EditText>(R.id.valueEdite).text.toString()
        item["production_view"] = production_view
        val market_ranking = findViewById<EditText>(R.id.rankingEdite).text.toString()
        item["market_ranking"] = market_ranking
        // The single record is wrapped in a one-element list, since addCompetitorData takes a
        // list.
        val list = ArrayList<HashMap<String, Any?>>()
        list.add(item)
        viewModel.addCompetitorData(list)
    }

    /**
     * Highlights a leading required-field star. For example, with the text "  *Name", index stops
     * at 2, the star at 2 to 3 turns red and 3 to the end turns black. Text with no star after the
     * leading spaces, or text that is only spaces, is left unchanged.
     */
    fun setTitle() {
        val text = findViewById<TextView>(R.id.competitorTitle).text
        // 查找第一个非空格字符的位置
        var index = 0
        while (index < text.length && text[index] == ' ') {
            index++
        }
        // The black span covers index + 1 to text.length, which is an empty range when the star is
        // the last character.
        if (index < text.length && text[index] == '*') {
            //设置第一个*号的颜色
            val spannable = SpannableString(text)
            val redSpan = ForegroundColorSpan(Color.RED)
            spannable.setSpan(redSpan, index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            //设置其余部分的颜色
            val restSpan = ForegroundColorSpan(Color.BLACK)
            spannable.setSpan(restSpan, index + 1, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            if (index + 1 < text.length) {
                //设置TextView的内容
                findViewById<TextView>(R.id.competitorTitle).text = spannable
            } else {
                //设置TextView的内容
                findViewById<TextView>(R.id.competitorTitle).text = spannable
            }
        }
    }

    /**
     * 总人数加减
     */
    fun addAndDeleteTotalPeople() {
        // The count is read from the field here and again on each press. The buttons then step
        // this value and write it back into the field.
        var total_num = findViewById<EditText>(R.id.totalPeopleEdite).text
            .toString().toInt()
        // Delete floors at zero. If the field holds "5", it becomes "4"; if it holds "0", it stays
        // "0". If the field cannot be parsed, the last stored count is stepped instead.
        findViewById<TextView>(R.id.deleteTotalText).setOnClickListener {
            total_num = findViewById<EditText>(R.id.totalPeopleEdite).text.toString().toIntOrNull() ?: total_num
            if (total_num == 0) {
                findViewById<EditText>(R.id.totalPeopleEdite).setText("0")
            } else {
                total_num--
                findViewById<EditText>(R.id.totalPeopleEdite).setText(total_num.toString())
            }
        }
        // Add has no upper bound; it reads the field, falls back to the stored count when parsing
        // fails, adds one and writes the result.
        findViewById<TextView>(R.id.addTotalText).setOnClickListener {
            total_num = findViewById<EditText>(R.id.totalPeopleEdite).text.toString().toIntOrNull() ?: total_num
            total_num++
            findViewById<EditText>(R.id.totalPeopleEdite).setText(total_num.toString())
        }
    }

    /**
     * 排名加减
     */
    fun addAndDeleteRanking() {
        // The ranking is read here and again on each press. Both buttons step this value, and it
        // never goes below zero.
        var ranking = findViewById<EditText>(R.id.rankingEdite).text
            .toString().toInt()
        // Same rule as the people counter: "0" stays "0", any other parsable value goes down by
        // one.
        findViewById<TextView>(R.id.deleteRankText).setOnClickListener {
            ranking = findViewById<EditText>(R.id.rankingEdite).text.toString().toIntOrNull() ?: ranking
            if (ranking == 0) {
                findViewById<EditText>(R.id.rankingEdite).setText("0")
            } else {
                ranking--
                findViewById<EditText>(R.id.rankingEdite).setText(ranking.toString())
            }
        }
        // Going up has no limit; text that cannot be parsed falls back to the last stored ranking
        // before one is added.
        findViewById<TextView>(R.id.addRankText).setOnClickListener {
            ranking = findViewById<EditText>(R.id.rankingEdite).text.toString().toIntOrNull() ?: ranking
            ranking++
            findViewById<EditText>(R.id.rankingEdite).setText(ranking.toString())
        }
    }
}
