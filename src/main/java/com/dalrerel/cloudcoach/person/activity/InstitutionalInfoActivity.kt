/*
 * Shows and edits an organisation's profile. initView creates the view model and asks it to
 * refresh, and the InstitutionalInfoView callbacks then receive the profile, the industry lists,
 * the provinces and the cities. Each list fills a spinner and is kept in a field, so a spinner
 * selection, which holds only a display name, can be mapped back to its id by a name search.
 * Choosing a first-level industry or a province requests the dependent list for the second spinner
 * of that pair. Saving sends the text fields and the ids behind the second industry spinner and
 * both area spinners to the view model as strings.
 */
package com.dalrerel.cloudcoach.person.activity

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import androidx.appcompat.widget.AppCompatSpinner

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.IndustryItem
import com.dalrerel.cloudcoach.comm.model.InstitutionalInfoItem
import com.dalrerel.cloudcoach.comm.model.ProvinceItem
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.person.model.CityItem
import com.dalrerel.cloudcoach.person.view.InstitutionalInfoView
import com.dalrerel.cloudcoach.person.viewmodel.InstitutionalInfoViewModel
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalEditText
import com.dalrerel.cloudcoach.widget.NormalTextView

class InstitutionalInfoActivity : BaseActivity(),
    InstitutionalInfoView {
    override fun getLayoutId(): Int {
        return R.layout.ch_activity_institutional_info
    }

    /**
     * Created in initView with this activity as its view; every call goes through ?. and is
     * skipped while it is null.
     */
    private var institutionalInfoViewModel: InstitutionalInfoViewModel? = null
    /**
     * Last profile received in onLoadComplete. Its stored ids choose the initial spinner rows, and
     * its id is sent on save. Until it arrives, the string templates render its fields as "null",
     * which matches no list entry.
     */
    var institutionalInfoItem: InstitutionalInfoItem? = null

    /**
     * First-level industries, kept so that the first spinner's selected name can be turned back
     * into an id for the second-level request.
     */
    private var industryItemList: List<IndustryItem>? = null
    /**
     * Second-level industries; only saveDate reads this list, to map the second spinner's name to
     * an id.
     */
    private var industryItemListSecond: List<IndustryItem>? = null
    /**
     * Provinces and cities, kept for the name-to-id lookups in the area listener and in saveDate.
     */
    private var provinceItemList: List<ProvinceItem>? = null
    private var cityItemList: List<CityItem>? = null

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NormalTextView>(R.id.titleBar).text = "机构信息"
        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            finish()
        }
        // The save button only collects the form; closing the screen waits for onLoadSave.
        findViewById<Button>(R.id.seveButton).setOnClickListener {
            saveDate()
        }

        institutionalInfoViewModel = InstitutionalInfoViewModel(this)
        institutionalInfoViewModel?.refreshInfo()


        // A selection on the first industry spinner looks its name up in industryItemList and
        // requests that industry's children. If the list is not set yet or no name matches, the
        // request is sent with "0".
        findViewById<AppCompatSpinner>(R.id.industrySpinnerFirst).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The template turns a null index_id into the text "null".
                    institutionalInfoViewModel?.industryInfo(
                        "${
                            filtrateListId(
                                industryItemList,
                                parent.selectedItem.toString()
                            )
                        }"
                    )
                }


            }

        // This works the same way for area: the selected province name is mapped to its
        // provinceid, and the cities for that id are requested.
        findViewById<AppCompatSpinner>(R.id.areaSpinnerFirst).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    institutionalInfoViewModel?.cityInfo(
                        "${
                            filtrateProvinceListId(
                                provinceItemList,
                                parent.selectedItem.toString()
                            )
                        }"
                    )
                }

            }
    }


    /**
     * The item is stored before binding, so the spinner callbacks that come later can read its ids
     * for preselection.
     */
    override fun onLoadComplete(item: InstitutionalInfoItem?) {
        institutionalInfoItem = item
        bindData(item)
    }

    private fun bindData(item: InstitutionalInfoItem?) {
        // The company name goes into a NormalTextView, and saveDate does not read it back, so it
        // cannot be edited on this screen.
        findViewById<NormalTextView>(R.id.companyNameEdit).setText(item?.name)
        findViewById<NormalEditText>(R.id.shortNameEdit).setText(item?.shortname)
        findViewById<NormalEditText>(R.id.contactNameEdit).setText(item?.contacts)
        findViewById<NormalEditText>(R.id.phoneNumberEdit).setText(item?.phone)
        findViewById<NormalEditText>(R.id.emailEdit).setText(item?.email)

        findViewById<NormalEditText>(R.id.companyAddressEdit).setText(item?.address)

    }

    override fun onLoadIndustryInfo(itemList: List<IndustryItem>?) {
        // A null or empty list is ignored, and both spinners stay as they were. Otherwise the
        // first item's parent_id alone decides which spinner the whole list fills.
        if (!itemList.isNullOrEmpty()) {
            val parent_id = itemList[0].parent_id
            // Items with parent_id "0" are first-level industries
            if (parent_id == "0") {
                // The first spinner preselects the entry whose index_id equals the profile's
                // trade_first_id.
                setSpinnerAdapter(
                    findViewById(R.id.industrySpinnerFirst),
                    getIndustryNameList(itemList),
                    filtrateListPosition(
                        itemList,
                        "${institutionalInfoItem?.trade_first_id}"
                    )
                )
                industryItemList = itemList
            } else {
                // Any other parent_id marks a child list. It fills the second spinner and
                // preselects the entry whose index_id equals the profile's trade_id.
                setSpinnerAdapter(
                    findViewById(R.id.industrySpinnerSecond),
                    getIndustryNameList(itemList),
                    filtrateListPosition(
                        itemList,
                        "${institutionalInfoItem?.trade_id}"
                    )
                )
                industryItemListSecond = itemList
            }
        }
    }

    override fun onLoadProvinceInfo(itemList: List<ProvinceItem>?) {
        // There is no empty check here: a null list gives an empty spinner at position 0. The row
        // preselected is the one whose provinceid equals the profile's province field.
        setSpinnerAdapter(
            findViewById(R.id.areaSpinnerFirst),
            getProvinceNameList(itemList),
            filtrateProvinceListPosition(
                itemList,
                "${institutionalInfoItem?.province}"
            )
        )
        provinceItemList = itemList
    }

    override fun onLoadCityInfo(itemList: List<CityItem>?) {
        // The city list is handled like provinces, matching cityid against the profile's city
        // field.
        setSpinnerAdapter(
            findViewById(R.id.areaSpinnerSecond),
            getCityNameList(itemList),
            filtrateCityListPosition(
                itemList,
                "${institutionalInfoItem?.city}"
            )
        )
        cityItemList = itemList
    }

    override fun onLoadFail(msg: String?) {
        ToastUtils.alert(this, msg)
    }

    override fun onLoadSave(msg: Any?) {
        // Only an empty or null message closes the screen. Any other value leaves the form open.
        if ("" == msg || null == msg) {
            finish()
        }
    }

    /**
     * Labels are built in list order, so label i always belongs to item i, which the position and
     * id lookups rely on. A null name becomes the text "null".
     */
    private fun getIndustryNameList(itemlist: List<IndustryItem>?): ArrayList<String> {
        val nameList = ArrayList<String>()
        if (itemlist != null) {
            for (item in itemlist) {
                nameList.add("${item.name}")
            }
        }
        return nameList
    }

    private fun getProvinceNameList(itemlist: List<ProvinceItem>?): ArrayList<String> {
        val nameList = ArrayList<String>()
        if (itemlist != null) {
            for (item in itemlist) {
                nameList.add("${item.province}")
            }
        }
        return nameList
    }

    private fun getCityNameList(itemlist: List<CityItem>?): ArrayList<String> {
        val nameList = ArrayList<String>()
        if (itemlist != null) {
            for (item in itemlist) {
                nameList.add("${item.city}")
            }
        }
        return nameList
    }

    /**
     * Each call replaces the adapter with a new one over dataList and selects position. Callers
     * pass positions from the filtrate...Position helpers, which return 0 when nothing matches.
     */
    private fun setSpinnerAdapter(
        spinner: Spinner,
        dataList: ArrayList<String>,
        position: Int
    ) {
        val adapter =
            ArrayAdapter(
                this,
                android.R.layout.simple_spinner_item, dataList
            )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        spinner.setSelection(position, true)
    }

    // Returns the index of the matching entry, or 0 when none matches
    private fun filtrateListPosition(actionPlanList: List<IndustryItem>?, keyWord: String): Int {
        // Example: with index_ids ["3","7","9"] and keyWord "7", i=0 fails and i=1 matches, so the
        // result is 1. With keyWord "null" the scan reaches i=2, finds no match and returns 0, so
        // the first row is selected.
        if (!actionPlanList.isNullOrEmpty() && actionPlanList.size >= 1) {
            for (i in 0..(actionPlanList.size - 1)) {
                if (actionPlanList[i].index_id == keyWord) {
                    return i
                }
                // On the last index with no match this returns 0, the same value as the
                // fall-through below.
                if (i + 1 > actionPlanList.size - 1) {
                    return 0
                }
            }
        }
        return 0
    }

    private fun filtrateProvinceListPosition(
        actionPlanList: List<ProvinceItem>?,
        keyWord: String
    ): Int {
        // This is the same scan as filtrateListPosition, comparing provinceid with keyWord.
        if (!actionPlanList.isNullOrEmpty() && actionPlanList.size >= 1) {
            for (i in 0..(actionPlanList.size - 1)) {
                if (actionPlanList[i].provinceid == keyWord) {
                    return i
                }
                if (i + 1 > actionPlanList.size - 1) {
                    return 0
                }
            }
        }
        return 0
    }

    private fun filtrateCityListPosition(actionPlanList: List<CityItem>?, keyWord: String): Int {
        // This is the same scan again, comparing cityid with keyWord.
        if (!actionPlanList.isNullOrEmpty() && actionPlanList.size >= 1) {
            for (i in 0..(actionPlanList.size - 1)) {
                if (actionPlanList[i].cityid == keyWord) {
                    return i
                }
                if (i + 1 > actionPlanList.size - 1) {
                    return 0
                }
            }
        }
        return 0
    }

    // Returns the id of the entry with the given name, or "0" when none matches
    private fun filtrateListId(actionPlanList: List<IndustryItem>?, keyWord: String): String? {
        // The match is on the exact display name, so when two entries share a name, the first
        // entry's index_id is returned. A null index_id is returned as null, and callers render it
        // as "null".
        if (!actionPlanList.isNullOrEmpty() && actionPlanList.size >= 1) {
            for (item in actionPlanList) {
                if (item.name == keyWord) {
                    return item.index_id
                }
            }
        }
        return "0"
    }


    private fun filtrateProvinceListId(actionPlanList: List<ProvinceItem>?, keyWord: String): String? {
        // This is the same lookup by province name, returning provinceid.
        if (!actionPlanList.isNullOrEmpty() && actionPlanList.size >= 1) {
            for (item in actionPlanList) {
                if (item.province == keyWord) {
                    return item.provinceid
                }
            }
        }
        return "0"
    }


    private fun filtrateCityListId(actionPlanList: List<CityItem>?, keyWord: String): String? {
        // This is the same lookup by city name, returning cityid.
        if (!actionPlanList.isNullOrEmpty() && actionPlanList.size >= 1) {
            for (item in actionPlanList) {
                if (item.city == keyWord) {
                    return item.cityid
                }
            }
        }
        return "0"
    }

    fun setTextInfo(msg: String, editText: EditText) {
        // An empty msg clears the field; any other msg replaces its text.
        if (msg.length > 0) {
            editText.setText(msg)
        } else {
            editText.setText("")
        }
    }

    /**
     * Only the second-level industry id is sent; the first industry spinner serves just to load
     * that list. An empty spinner has no selected item, so its name becomes "", and unless some
     * entry has an empty name, the id sent is "0".
     */
    fun saveDate() {
        // The profile id is sent as "null" if no profile has loaded yet.
        institutionalInfoViewModel?.saveData(
            "${institutionalInfoItem?.id}",
            "${findViewById<NormalEditText>(R.id.shortNameEdit).text}",
            "${findViewById<NormalEditText>(R.id.contactNameEdit).text}",
            "${
                filtrateListId(
                    industryItemListSecond,
                    findViewById<AppCompatSpinner>(R.id.industrySpinnerSecond).selectedItem?.toString() ?: ""
                )
            }",
            "${findViewById<NormalEditText>(R.id.phoneNumberEdit).text}",
            "${findViewById<NormalEditText>(R.id.emailEdit).text}",
            "${
                filtrateProvinceListId(
                    provinceItemList,
                    findViewById<AppCompatSpinner>(R.id.areaSpinnerFirst).selectedItem?.toString() ?: ""
                )
            }",
            "${
                filtrateCityListId(
                    cityItemList,
                    findViewById<AppCompatSpinner>(R.id.areaSpinnerSecond).selectedItem?.toString() ?: ""
                )
            }",
            "${findViewById<NormalEditText>(R.id.companyAddressEdit).text}"
        )
    }
}
