/*
 * Reuses the add-clue form to edit an existing clue. It loads the clue by its id, fills the form
 * and the inherited selection ids from the result, and saves with the id added to the parameters.
 * initView runs the parent setup first, then retitles the screen, binds the status view and starts
 * the load.
 */
package com.dalrerel.cloudcoach.clue.activity

import android.os.Bundle
import android.text.TextUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.clue.model.ClueEditInfoEntity
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView

class ClueEditActivity : ClueAddActivity(), LoadItemView<ClueEditInfoEntity> {
    private var id: String? = null


    /**
     * The entity goes through a JSON round trip to become a key-to-value map, and that map fills
     * the form.
     */
    override fun loadComplete(t: ClueEditInfoEntity?) {
        val map = JSONExtension.parseMap(JSONExtension.toJSONString(t))
        findViewById<DetailBodyEditView>(R.id.baseBodyView).setValue(map)
        val list = arrayListOf<String>()
        // Only keys whose value is a non-empty String are passed to showFiled. For example, if
        // name is "A" and remark is "", the list is just ["name"]. Values that are not Strings are
        // never listed.
        for (entry in map.entries) {
            if (entry.value is String && !TextUtils.isEmpty(entry.value.toString())) {
                list.add(entry.key)
            }
        }
        findViewById<DetailBodyEditView>(R.id.baseBodyView).showFiled(list)

        //公海
        gonghaiId = t?.gonghai_cate
        //地址
        provinceId = t?.province
        cityId = t?.city
        districtId = t?.area
        //行业
        tradeId = t?.trade_id
        industryViewModel.selectedId = t?.trade_id
        //来源
        sourceId = t?.source_id
        findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    override fun loadFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(this, t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The parent's initView runs first, so the title and status binding set here come after
        // its setup.
        super.initView(savedInstanceState)
        findViewById<NormalTextView>(R.id.titleBar).text = "修改线索"
        findViewById<StatusView>(R.id.statusView).bindView(this)
        startLoad()
    }

    /**
     * Starts from the inherited form parameters and adds "id", which is empty when no ID extra
     * arrived. The save then goes through the inherited editViewModel.
     */
    override fun saveData() {
        val params = getSaveData()
        params["id"] = id ?: ""
        editViewModel.save(params)
    }

    override fun getData() {

        intent.extras?.let {
            id = it.getString(Constants.ID)
        }
    }

    /**
     * Marks the status view as loading. The result comes back through loadComplete or loadFail.
     */
    override fun startLoad() {
        findViewById<StatusView>(R.id.statusView).onLoad()
        editViewModel.loadEditInfo(id)
    }
}
