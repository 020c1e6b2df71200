/*
 * Lets the user pick tags from a three-column grid, narrow them by search text, and return the
 * picks to the caller. getData reads previously chosen tags and ids from the intent and seeds
 * adapter.checkedData, keyed by tag id, before the view model loads. Typing passes the text to
 * TagViewModel.filter, and refreshComplete swaps in whichever list comes back. The confirm button
 * copies the checked values back into the launching intent and finishes with RESULT_OK.
 */
package com.dalrerel.cloudcoach.res.activity

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.view.RefreshListView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.res.adapter.TagAdapter
import com.dalrerel.cloudcoach.res.entity.ResTagEntity
import com.dalrerel.cloudcoach.res.viewmodel.TagViewModel
import com.dalrerel.cloudcoach.utils.Constants

import kotlinx.android.synthetic.main.ch_res_taglist_activity.*

class ResTagListActivity : BaseActivity(), RefreshListView<ResTagEntity?> {
    private val viewModel : TagViewModel by lazy { TagViewModel(this) }
    private val adapter : TagAdapter by lazy { TagAdapter(this) }
    private var visitId:String? = null
    private var expertId:String? = null
    companion object{
        const val REQUEST_TAG_LIST = 0x0001
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_res_taglist_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run first: it sets visitId and expertId, which are used for the load below, and
        // marks preselected tags as checked before any row is bound.
        getData()
        backButton.setOnClickListener { finish() }
        backButton.visibility = View.VISIBLE
        titleBar.text = "全部标签"
        rightButton.visibility = View.VISIBLE
        rightButton.text = "确定"
        rightButton.setOnClickListener {
            // checkedData.values is a live view of the map; copying it into an ArrayList gives
            // putSerializable a Serializable list.
            val codeLists:ArrayList<ResTagEntity> = ArrayList()
            val codeList=adapter.checkedData.values
            codeLists.addAll(codeList)
            val bundle = Bundle()
            bundle.putSerializable(Constants.DATA_KEY, codeLists)
            // Reuses the incoming intent, so the returned result also carries its other extras.
            // The new tag list overwrites the old entry under DATA_KEY.
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        rightButton.setCompoundDrawables(null,null,null,null)
        val gridLayoutManager = GridLayoutManager(this, 3)
        tagListView.layoutManager = gridLayoutManager
        tagListView.adapter = adapter

        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString())) {
                    deleteButton.visibility = View.VISIBLE
                } else {
                    deleteButton.visibility = View.GONE
                }
                // Filtering runs on every change, including an empty string after the text is
                // cleared.
                viewModel?.filter(s.toString())
            }
        })
        // Setting empty text fires afterTextChanged, which hides this button and filters with "".
        deleteButton.setOnClickListener { view: View? -> editSearch.setText("") }
        // expertId is set on the view model before loadData so the request can use it.
        viewModel.expertId = expertId
        viewModel.loadData(visitId)
    }


    private fun getData(){
        val extras = intent.extras
        val codeKeys=extras?.getSerializable(Constants.DATA_KEY)
        visitId = extras?.getString(Constants.VISIT_ID)
        expertId = extras?.getString(Constants.EXPERT_ID)
        if (codeKeys!=null){
            for (tagEntity in codeKeys as MutableList<ResTagEntity>) {
                // A null id maps to "", so all id-less tags share one entry. Duplicate ids also
                // collapse, and only the last tag survives.
                adapter.checkedData[tagEntity.id?:""] = tagEntity
            }
        }
    }

    override fun refreshComplete(list: MutableList<ResTagEntity?>?) {
        // Replaces the shown list with the loaded or filtered result; the checked state lives
        // separately in checkedData.
        adapter.dataList=list
    }

    override fun refreshFail(t: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this,t)
    }

}
