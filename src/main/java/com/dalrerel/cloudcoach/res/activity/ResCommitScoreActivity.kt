/*
 * Lets the user submit a score for a visit or resource, made of a star rating, selected tags and
 * two text notes, or shows an already submitted score with editing switched off. getData reads the
 * ids from the intent extras, and then startLoad asks ResCommitScoreViewModel for either editable
 * tag data (answered in loadComplete) or a stored score (answered in refreshComplete). TagAdapter
 * shows the tags and keeps the selection in its checkedData map. Custom tags are created through
 * TagViewModel, and tags picked on another screen come back through onActivityResult. Submitting
 * sends half the star progress to one of two commit calls, and success closes the activity.
 */
package com.dalrerel.cloudcoach.res.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.im.manager.PhotoManager
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.res.adapter.TagAdapter
import com.dalrerel.cloudcoach.res.entity.ResTagEntity
import com.dalrerel.cloudcoach.res.entity.ResourceLookScoreEntity
import com.dalrerel.cloudcoach.res.view.CommitScoreView
import com.dalrerel.cloudcoach.res.view.TagView
import com.dalrerel.cloudcoach.res.viewmodel.ResCommitScoreViewModel
import com.dalrerel.cloudcoach.res.viewmodel.TagViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.utils.HeadUtils

import kotlinx.android.synthetic.main.ch_res_commit_score_activity.*

import org.greenrobot.eventbus.EventBus

/**
 * The view models are built with this activity, and they report back through the LoadListView,
 * RefreshItemView, TagView and CommitScoreView callbacks below.
 */
class ResCommitScoreActivity : BaseActivity(),LoadListView<Any>, TagView, CommitScoreView, RefreshItemView<ResourceLookScoreEntity>{

    override fun getLayoutId(): Int {
        return R.layout.ch_res_commit_score_activity
    }

    /**
     * Created lazily, so getData is the first to touch it when it copies visitId and expertId into
     * it.
     */
    private val adapter: TagAdapter by lazy {
        TagAdapter(this)
    }
    /**
     * Holds the tags shown before the trailing entry; it is a var because onActivityResult swaps
     * in a rebuilt list.
     */
    private var tagList = arrayListOf<ResTagEntity>()
    var expertUserId: String? = null
    var expertId :String? = null
    var visitId : String? = null
    var resId : String? = null
    var resourceId : String? = null
    private val viewModel: ResCommitScoreViewModel by lazy {
        ResCommitScoreViewModel(this)
    }
    private val tagViewModel: TagViewModel by lazy {
        TagViewModel(this)
    }

    companion object{
        /**
         * Caps both note fields and is also the denominator shown in their character counters.
         */
        const val MAX_LENGTH = 500
        const val TAG_MAX_LENGTH = 7
    }

    /**
     * Picks one of three loads: view mode loads the stored score, a resourceId other than "0"
     * loads with (expertId, expertUserId), and "0" loads with (visitId, expertId). If the intent
     * had no extras, resourceId stays null, and since null != "0" this takes the resource branch.
     */
    override fun startLoad() {
        statusView.onLoad()
        if (isLookScore=="isLookScore"){
            viewModel.isLookScore = isLookScore
            viewModel.loadDetailData(expertUserId,resourceId)
        }else{
            if (resourceId != "0"){
                viewModel.isResource = true
                viewModel.loadData(expertId,expertUserId)
            }else{
                viewModel.loadData(visitId,expertId)
            }

        }
    }

    /**
     * Only the exact string "isLookScore" turns on view mode; getData defaults it to "0".
     */
    var isLookScore: String? = null


    /**
     * Must run before startLoad and before the adapter is used. Missing keys become "0", but if
     * there is no bundle at all every field stays null.
     */
    private fun getData(){
        val bundle = intent.extras
        if (bundle != null){
            isLookScore = bundle.getString(Constants.LOOK_SCORE,"0")
            expertUserId = bundle.getString(Constants.EXPERT_USERID,"0")
            resourceId = bundle.getString(Constants.RESOURCE_ID,"0")
            visitId = bundle.getString(Constants.VISIT_ID,"0")
            expertId = bundle.getString(Constants.EXPERT_ID,"0")
            resId = bundle.getString(Constants.RES_LEVEL_ID,"0")
        }
        adapter.visitId = visitId
        adapter.expertId = expertId

    }

    /**
     * Casts the list without a check, so the view model must deliver ResTagEntity items; null data
     * leaves only the trailing entry.
     */
    override fun loadComplete(data: MutableList<out Any>?) {
        statusView.onSuccess()
        val tempData = data as MutableList<ResTagEntity>?
        PhotoManager.setUserHead(this,headImageView,HeadUtils.getHeadUrl(viewModel.userDetail?.head))
        textName.text = viewModel.userDetail?.realname
        tagList.clear()
        tempData?.let { tagList.addAll(it) }
        setDataList()
        // Undoes the non-focusable state that refreshComplete sets for view mode.
        evaluateEditView.isFocusable = true
        suggestEditView.isFocusable = true
        selfDefineButton.isEnabled = true
    }

    private val resourceTagList = arrayListOf<ResourceLookScoreEntity.LableEntity>()
    /**
     * Converts each returned label into a ResTagEntity so the same adapter can show it.
     */
    override fun refreshComplete(data: ResourceLookScoreEntity?) {
        statusView.onSuccess()
        PhotoManager.setUserHead(this,headImageView,HeadUtils.getHeadUrl(viewModel.userDetail?.head))
        textName.text = viewModel.userDetail?.realname
        resourceTagList.clear()
        val labels = data?.label
        val datas = arrayListOf<ResTagEntity>()
        labels?.forEach {
            val label = ResTagEntity()
            label.id = it.id
            label.name = it.name
            datas.add(label)
        }
        // A score of 4 is shown as "4.0分", because the value passes through toFloat.
        scoreView.text = "${((data?.score)?.toFloat()?.div(1))}分"
        startsView.setCanTouch(false)
        (data?.score)?.toFloat()?.times(2)?.let { startsView.starProgress = it }
        // Switches the adapter into its display mode for stored tags.
        adapter.isLookScore = true
        adapter.setDataList(datas)
        evaluateEditView.isFocusable = false
        suggestEditView.isFocusable = false
        selfDefineButton.isEnabled = false
        // Builds the counters from the stored note lengths, because setting the text this way runs
        // before the watchers are relevant to the user.
        val curEvaluateCount = "${data?.assess_note?.length ?: 0}/$MAX_LENGTH"
        val suggestCount = "${data?.advise_note?.length ?: 0}/$MAX_LENGTH"
        evaluateEditView.setText(data?.assess_note)
        suggestEditView.setText(data?.advise_note)
        evaluateCountTextView.text = curEvaluateCount
        suggestCountTextView.text = suggestCount
    }

    /**
     * Unlike refreshFail, this also moves the status view to its failed state.
     */
    override fun loadFail(msg: String?) {
        statusView.onFail()
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun refreshFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    /**
     * The update event is posted only on the resource path; a visit commit just closes the screen.
     */
    override fun onCommitSuccess() {
        if (resourceId != "0"){
            EventBus.getDefault().post(Event.OnUpdateResourceSuccess())
        }
        finish()
    }

    override fun onCommitFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun onAddSuccess(data: ResTagEntity?) {
        addTag(data)
    }

    override fun onAddFail(msg: String?) {
        AppManager.showCommDialogMessage(this, msg)
    }

    override fun initView(savedInstanceState: Bundle?) {

        // Fills the ids first, because the title-bar and load branches below depend on isLookScore
        // and resourceId.
        getData()

        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener {
            finish()
        }
        titleBar.text="评分"
        rightButton.setCompoundDrawables(null,null,null,null)
        rightView.visibility = View.VISIBLE
        rightButton.text = "提交"
        // In view mode there is nothing to submit, so the submit button is hidden.
        if (isLookScore=="isLookScore"){
            rightButton.visibility = View.GONE
        }else{
            rightButton.visibility = View.VISIBLE
        }
        // The listener receives the star progress, so 7 is shown as "3.5分".
        startsView.setOnStarTouchListener {
            scoreView.text = "${(it.toFloat() / 2)}分"
        }
        scoreView.text = "${(startsView.starProgress / 2)}分"
        val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(MAX_LENGTH))
        evaluateEditView.filters = filters
        suggestEditView.filters = filters

        evaluateEditView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val curEvaluateCount = "${s?.length ?: 0}/$MAX_LENGTH"
                evaluateCountTextView.text = curEvaluateCount
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        suggestEditView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val curEvaluateCount = "${s?.length ?: 0}/$MAX_LENGTH"
                suggestCountTextView.text = curEvaluateCount
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Sends the selected tags from the adapter's checkedData and half the star progress, for
        // example progress 9 becomes 4.5. A resourceId of "0" sends a visit commit keyed by
        // visitId; any other value sends a resource commit.
        rightButton.setOnClickListener {
            val score = startsView?.starProgress
            val selectTagList=arrayListOf<ResTagEntity>()
            selectTagList.addAll(adapter.checkedData.values)
            val finalScore = score?.div(2)
            if (resourceId != "0"){
                viewModel.resourceCommitScore(resourceId,finalScore,selectTagList,
                    evaluateEditView.text.toString(),suggestEditView.text.toString())
            }else{
                viewModel.commitScore(visitId,finalScore,selectTagList,
                    evaluateEditView.text.toString(),suggestEditView.text.toString())
            }
        }
        // Opens a dialog where a custom tag of at most TAG_MAX_LENGTH characters can be typed.
        selfDefineButton.setOnClickListener {
            val detailDialog= layoutInflater?.inflate(R.layout.ch_res_add_tag_dialog, null)
            val dialog= Dialog(this)
            dialog.setContentView(detailDialog!!)
            val cancelButton = detailDialog?.findViewById<View>(R.id.cancelButton)
            val okButton = detailDialog?.findViewById<View>(R.id.okButton)
            val editTag = detailDialog?.findViewById<EditText>(R.id.editTagView)
            val tagCountTextView = detailDialog?.findViewById<TextView>(R.id.tagCountTextView)
            val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(TAG_MAX_LENGTH))
            editTag?.filters = filters
            editTag?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val curEvaluateCount = "${s?.length ?: 0}/$TAG_MAX_LENGTH"
                    tagCountTextView?.text = curEvaluateCount
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            cancelButton?.setOnClickListener {
                dialog.dismiss()
            }
            // The dialog is dismissed before the request is sent; the created tag arrives later in
            // onAddSuccess, and a failure is reported in onAddFail.
            okButton?.setOnClickListener {
                val tagName = editTag?.text.toString()
                dialog.dismiss()
                tagViewModel.addTag(resId,tagName)
            }
            val window = dialog.window
            window?.setContentView(detailDialog)
            dialog.show()
        }

        // Two tag columns, with vertical scrolling turned off inside the grid.
        tagListView.layoutManager=object : GridLayoutManager(this@ResCommitScoreActivity,2){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        tagListView.adapter = adapter
        // Runs last so the adapter and all listeners are in place before any callback arrives.
        startLoad()
    }

    /**
     * Rebuilds the adapter list from a copy of tagList and then adds the fixed "all tags" entry at
     * the end; call it after every change to tagList.
     */
    private fun setDataList(){
        val datas=arrayListOf<ResTagEntity>()
        datas.addAll(tagList)
        // Trailing "all tags" entry, marked by id -1
        val item= ResTagEntity()
        item.id="-1"
        item.name="全部标签 >"
        datas.add(item)
        adapter.setDataList(datas)
    }

    /**
     * A null result adds nothing, but the list is still redrawn.
     */
    private fun addTag(data: ResTagEntity?) {
        if (data != null) {
            tagList.add(data)
        }
        setDataList()
    }

    /**
     * Only request code 1 with RESULT_OK is handled; any other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode){
            1 ->{
                val extras = data?.extras
                val asked = extras?.get(Constants.DATA_KEY)
                asked?.let {
                    // Returned tags whose ids are not in tagList are put in front of the existing
                    // tags, and every returned tag is marked as checked. Example: with tagList [a,
                    // b] and a returned list [b, c], tagList becomes [c, a, b] and both b and c
                    // are checked. Existing checks are kept, not cleared.
                    val futureData = it as List<ResTagEntity>
                    val newCreateMap = HashMap<String, ResTagEntity>()
                    val oldDataMap = HashMap<String?, ResTagEntity>()
                    tagList.forEach {
                        oldDataMap[it.id ?: ""] = it
                    }
                    futureData.forEach { item ->
                        if (!oldDataMap.containsKey(item.id)){
                            // The new tags go through a HashMap, so among several new tags their
                            // returned order is not kept.
                            newCreateMap[item.id ?: ""] = item
                        }
                        adapter.checkedData[item.id ?: ""] = item
                    }
                    val curData = arrayListOf<ResTagEntity>()
                    curData.addAll(newCreateMap.values)
                    curData.addAll(tagList)
                    // tagList is replaced rather than changed in place, and setDataList then
                    // rebuilds the adapter from it.
                    tagList = curData
                    setDataList()
                }
            }
        }

    }
}
