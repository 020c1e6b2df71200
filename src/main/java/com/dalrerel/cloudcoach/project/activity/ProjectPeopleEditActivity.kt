/*
 * Runs a form that creates or edits one person in a project, with name, department, a parent
 * person, several single-choice ratings and a multi-choice role. Start-up reads ids from the
 * intent, then asks editViewModel for the option lists; refreshComplete wires the pickers and,
 * when editing, loads the person's detail, which bindData copies into the fields. Each picker
 * field keeps its shown label as text and the chosen option's code in its view tag; getSaveData
 * sends the tags. Saving updates an existing person, or checks the name first and then adds or
 * overwrites. On success the new id and name go back to the caller as the activity result, which
 * another instance of this screen uses as a parent.
 */
package com.dalrerel.cloudcoach.project.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.contact.activity.PeopleSingleSelectClientContactActivity
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.PeopleBean
import com.dalrerel.cloudcoach.project.model.ProjectPeopleDetailBean
import com.dalrerel.cloudcoach.project.model.ProjectRoleBaseDataBean
import com.dalrerel.cloudcoach.project.view.ProjectPeopleCheckNameView
import com.dalrerel.cloudcoach.project.view.ProjectPeopleListView
import com.dalrerel.cloudcoach.project.view.ProjectPeopleView
import com.dalrerel.cloudcoach.project.viewmodel.ProjectPeopleEditViewModel
import com.dalrerel.cloudcoach.project.viewmodel.ProjectPeopleListViewModel
import com.dalrerel.cloudcoach.project.viewmodel.ProjectPeopleViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalEditText
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

class ProjectPeopleEditActivity : BaseActivity(),RefreshItemView<ProjectRoleBaseDataBean>,
    AddView, UpdateView, ProjectPeopleListView, ProjectPeopleView, Loading,
    ProjectPeopleCheckNameView {

    /**
     * Request codes that onActivityResult uses to tell a returned contact pick apart from a
     * returned added parent.
     */
    companion object {
        const val REQUEST_CONTACT_CODE = 3
        const val REQUEST_ADD_PEOPLE_CODE = 4
    }

    /**
     * Supplies the option lists (cacheData) and runs load, name check, add and update. It reports
     * through this activity's RefreshItemView, AddView, UpdateView and ProjectPeopleCheckNameView
     * callbacks.
     */
    private val editViewModel: ProjectPeopleEditViewModel by lazy {
        ProjectPeopleEditViewModel(
            this
        )
    }
    /**
     * Loads one person's detail, either by id or from a picked contact, and answers through
     * onLoadPeopleDetail or onLoadPeopleDetailFail.
     */
    private val peopleDetailViewModel: ProjectPeopleViewModel by lazy {
        ProjectPeopleViewModel(
            this
        )
    }
    /**
     * Loads the people list for the parent picker, and answers through onLoadSuccess or
     * onLoadFail.
     */
    private val peopleListViewModel: ProjectPeopleListViewModel by lazy {
        ProjectPeopleListViewModel(
            this
        )
    }

    //项目 id
    private var projectId: String? = null


    /**
     * Id of the person being edited, read from the Constants.ID extra; empty or null means a new
     * person. bindData overwrites it with the loaded detail's id, so loading a detail switches
     * saveData from checkName-then-add to update.
     */
    private var peopleId :String? = null
    /**
     * Id read from the Constants.PEOPLE_ID extra. When it is present it is passed, ahead of
     * peopleId, to the parent list, the contact picker and a nested add screen.
     */
    private var peopleAddId :String? = null
    /**
     * Contact linked to this person. bindData sets it, emptying the name field sets it to "", and
     * getSaveData sends it as contact_id only when it is not null.
     */
    private var contactId :String? = null
    private var clientId:String? = null

    /**
     * The detail as last loaded. checkIsChange compares the fields against it, and onLoadSuccess
     * uses its name to leave this person out of the parent choices.
     */
    private var projectPeopleDetailBean : ProjectPeopleDetailBean? = null

    override fun getLayoutId(): Int {
        return R.layout.ch_activity_project_people_edit
    }

    /**
     * Back goes through checkIsChange instead of closing at once. Other keys get their default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            checkIsChange()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Called with the result of the name check. An empty result means no other person has this
     * name, so the form is added. Otherwise the result is used as an id: the user is asked whether
     * to overwrite, and "覆盖" updates that existing person with this form's data. "重新命名" only
     * closes the dialog.
     */
    override fun onCheckNameSuccess(t: String?) {
        if(t.isNullOrEmpty()){
            editViewModel.add(projectId,getSaveData())
        }else{
            var name = findViewById<NormalEditText>(R.id.textNameValue).text.toString()
            var message =  "该项目已存在名称为" + name.trim() + "的角色，是否覆盖？"
            MaterialDialog.Builder(this).title(title).content(message)
                .positiveText("覆盖").onPositive { materialDialog, dialogAction ->
                    editViewModel.update(t,getSaveData())
                }.negativeText("重新命名").build().show()
        }
    }

    override fun onCheckNameFail(t: String?) {
        AppManager.showCommDialogMessage(this,t)
    }

    /**
     * Sets up the title bar, the save button and every field's behaviour. It then starts loading,
     * through loadData, only after getData has filled projectId and peopleId. The title check
     * below and each later click read those fields, so getData must come first.
     */
    override fun initView(savedInstanceState: Bundle?) {

        findViewById<StatusView>(R.id.statusView).bindView(this)

        findViewById<ClickImageView>(R.id.backButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.titleBar).text = "添加角色"
        findViewById<ClickImageView>(R.id.backButton).setOnClickListener {
            checkIsChange()
        }

        findViewById<NormalTextView>(R.id.rightButton).visibility = View.VISIBLE
        findViewById<NormalTextView>(R.id.rightButton).setCompoundDrawables(null, null, null, null)
        findViewById<NormalTextView>(R.id.rightButton).text = "保存"

        getData()

        if (!peopleId.isNullOrEmpty()) {
            findViewById<NormalTextView>(R.id.titleBar).text = "编辑角色"
        }

        findViewById<NormalEditText>(R.id.textNameValue).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Emptying the name also clears the contact link, so a person typed from scratch
                // is not saved against the previously picked contact.
                if (s.isNullOrEmpty()) contactId = "";
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        //初始选择父级
        findViewById<NormalEditText>(R.id.textParentValue).inputType = InputType.TYPE_NULL
        findViewById<NormalEditText>(R.id.textParentValue).setText("无")
        findViewById<NormalEditText>(R.id.textParentValue).setTag(0)
        // With input disabled, gaining focus forwards to a click, so reaching the field by focus
        // opens the picker the same way a tap does.
        findViewById<NormalEditText>(R.id.textParentValue).onFocusChangeListener =
            View.OnFocusChangeListener { _, b ->
                if (b) {
                    findViewById<NormalEditText>(R.id.textParentValue).performClick()
                }
            }
        // Opens the parent picker by loading the project's people list. The dialog itself is built
        // in onLoadSuccess once the list arrives.
        findViewById<NormalEditText>(R.id.textParentValue).setOnClickListener {
            if (!peopleId.isNullOrEmpty()) {
                peopleListViewModel.loadData(projectId, peopleId)
            }else{
                peopleListViewModel.loadData(projectId, peopleAddId)
            }
        }

        findViewById<NormalEditText>(R.id.textRoleValue).inputType = InputType.TYPE_NULL
        findViewById<NormalEditText>(R.id.textRoleValue).onFocusChangeListener =
            View.OnFocusChangeListener { _, b ->
                if (b) {
                    findViewById<NormalEditText>(R.id.textRoleValue).performClick()
                }
            }
        // Multi-choice role picker over cacheData.sub, with the current tag's codes preselected
        // through getSelectRole. On confirm the field's text becomes the chosen short names joined
        // by commas, and its tag becomes their codes joined the same way.
        findViewById<NormalEditText>(R.id.textRoleValue).setOnClickListener {
            var datas = arrayListOf<String>()
            editViewModel.cacheData?.sub?.forEach {
                datas.add(it.name ?: "")
            }
            var dialog = MaterialDialog.Builder(this).title("此人的角色类型是：").titleColor(
                resources.getColor(R.color.normal_green_color)
            ).items(datas)
                .positiveText("确定").negativeText("取消")
                .itemsCallbackMultiChoice(getSelectRole())
                { _, indices, _ ->
                    var tagStr = StringBuilder()
                    var tagValue = StringBuilder()
                    var isCoach=false
                    val list = editViewModel.cacheData?.sub
                    // Example: with sub entries whose codes are "1","3","5" and chosen positions
                    // [0,2], the tag becomes "1,5" and the text becomes those two entries' short
                    // names with a comma between. An index outside the list is skipped.
                    indices?.forEach {
                        if (it in 0..((list?.size ?: 0) - 1)) {
                            if(tagStr.isNotEmpty()){
                                tagStr.append(",")
                                tagValue.append(",")
                            }
                            var entity = list!![it]
                            tagStr.append(entity.index)
                            tagValue.append(entity.shortname)
                            if(entity.coach_value == true) isCoach = true
                        }
                    }
                    // The coach-level row is shown only when at least one chosen role has
                    // coach_value true. Hiding it also clears its text and tag, so getSaveData
                    // sends an empty coach value instead of a stale one.
                    if(isCoach){
                        findViewById<RelativeLayout>(R.id.coachEditView).visibility=View.VISIBLE
                    }else{
                        findViewById<RelativeLayout>(R.id.coachEditView).visibility=View.GONE
                        findViewById<NormalEditText>(R.id.textCoachLevelValue).tag = ""
                        findViewById<NormalEditText>(R.id.textCoachLevelValue).setText("")
                    }
                    findViewById<NormalEditText>(R.id.textRoleValue).setText(tagValue.toString())
                    findViewById<NormalEditText>(R.id.textRoleValue).tag = tagStr.toString()
                    false
                }.build()
            dialog.show()
        }

        // Opens the client contact picker for this client and project. The picked contact comes
        // back through onActivityResult under REQUEST_CONTACT_CODE.
        findViewById<ImageView>(R.id.selectContactButton).setOnClickListener {
            var intent = Intent()
            var bundle = Bundle()
            bundle.putString(Constants.CLIENT_ID,this.clientId)
            bundle.putString(Constants.PROJECT_ID,this.projectId)
            if(!peopleAddId.isNullOrEmpty()){
                bundle.putString(Constants.PEOPLE_ID,this.peopleAddId)
            }else{
                bundle.putString(Constants.PEOPLE_ID,this.peopleId)
            }
            intent.putExtras(bundle)
            intent.setClass(this,PeopleSingleSelectClientContactActivity::class.java)
            this.startActivityForResult(intent, REQUEST_CONTACT_CODE)
            overridePendingTransition(0,0)
        }

        findViewById<NormalTextView>(R.id.rightButton).setOnClickListener {
            saveData()
        }


        loadData()




        // Opens a second instance of this screen to create a new person. On success that instance
        // returns the new id and name, and onActivityResult sets them as this form's parent.
        findViewById<ImageView>(R.id.addPeopleButton).setOnClickListener {
            var intent = Intent()
            var bundle = Bundle()
            bundle.putString(Constants.PROJECT_ID,this.projectId)
            if(!peopleAddId.isNullOrEmpty()){
                bundle.putString(Constants.PEOPLE_ID,this.peopleAddId)
            }else{
                bundle.putString(Constants.PEOPLE_ID,this.peopleId)
            }

            bundle.putString(Constants.CLIENT_ID, clientId)

            intent.putExtras(bundle)
            intent.setClass(this, ProjectPeopleEditActivity::class.java)
            this.startActivityForResult(intent, REQUEST_ADD_PEOPLE_CODE)
            this@ProjectPeopleEditActivity.overridePendingTransition(
                R.anim.people_add_in,R.anim.people_add_out
            )
        }

    }

    /**
     * Turns the role field's tag of comma-separated codes into list positions in cacheData.sub for
     * preselecting the multi-choice dialog. A null or empty tag gives an empty array. Example: tag
     * "3,7" against sub codes ["1","3","5","7"] gives [1,3]. A code with no match leaves position
     * 0 in its slot.
     */
    private fun getSelectRole(): Array<Int>? {
        var selectRoleData = findViewById<NormalEditText>(R.id.textRoleValue).tag
            ?: return arrayOf<Int>()
        if (selectRoleData.toString().isEmpty()) return arrayOf<Int>()
        var indexList = selectRoleData.toString().split(",")
        var selectIndex = Array<Int>(indexList.size, { 0 })
        var allList = editViewModel?.cacheData?.sub
        indexList.forEachIndexed { roleIndex, selectRole ->
            allList?.forEachIndexed { index, object_ ->
                if (selectRole == object_.index) {
                    selectIndex[roleIndex] = index
                }
            }
        }
        return selectIndex
    }

    /**
     * Requires a name, then picks update for a known peopleId or a name check for a new person.
     * The name check continues in onCheckNameSuccess.
     */
    private fun saveData() {
        var name = findViewById<NormalEditText>(R.id.textNameValue).text
        if (name.isNullOrEmpty()) {
            ToastUtils.alert(this, "请输入姓名")
            return
        }

        // Any picker whose text is empty gets an empty tag, so getSaveData sends "" for it and not
        // a code left over from an earlier choice or load.
        if(findViewById<NormalEditText>(R.id.textDeptValue).text.isNullOrEmpty()) findViewById<NormalEditText>(R.id.textDeptValue).tag = ""
        if(findViewById<NormalEditText>(R.id.textLevelValue).text.isNullOrEmpty()) findViewById<NormalEditText>(R.id.textLevelValue).tag = ""
        if(findViewById<NormalEditText>(R.id.textStyleValue).text.isNullOrEmpty()) findViewById<NormalEditText>(R.id.textStyleValue).tag = ""
        if(findViewById<NormalEditText>(R.id.textRoleValue).text.isNullOrEmpty()) findViewById<NormalEditText>(R.id.textRoleValue).tag = ""
        if(findViewById<NormalEditText>(R.id.textImpactValue).text.isNullOrEmpty()) findViewById<NormalEditText>(R.id.textImpactValue).tag = ""
        if(findViewById<NormalEditText>(R.id.textEngageValue).text.isNullOrEmpty()) findViewById<NormalEditText>(R.id.textEngageValue).tag = ""
        if(findViewById<NormalEditText>(R.id.textFeedBackValue).text.isNullOrEmpty()) findViewById<NormalEditText>(R.id.textFeedBackValue).tag = ""
        if(findViewById<NormalEditText>(R.id.textSupportValue).text.isNullOrEmpty()) findViewById<NormalEditText>(R.id.textSupportValue).tag = ""
        if(findViewById<NormalEditText>(R.id.textResultValue).text.isNullOrEmpty()) findViewById<NormalEditText>(R.id.textResultValue).tag = ""
        if(findViewById<NormalEditText>(R.id.textPerWinValue).text.isNullOrEmpty()) findViewById<NormalEditText>(R.id.textPerWinValue).tag = ""
        if(findViewById<NormalEditText>(R.id.textParentValue).text.isNullOrEmpty()) findViewById<NormalEditText>(R.id.textParentValue).tag = ""


        var name_str: String = findViewById<NormalEditText>(R.id.textNameValue).text.toString().trim()
        var saveData = getSaveData()
        if(!peopleId.isNullOrEmpty()){
            editViewModel?.update( peopleId, saveData)
        }else{
            editViewModel?.checkName(projectId,name_str)
        }
    }

    /**
     * Builds the request body. Name (trimmed) and department come from the field text. Every coded
     * field comes from its view tag, so the values sent are option codes and not the labels shown.
     * The coach key is added only when its field has a tag, and contact_id only when contactId is
     * not null.
     */
    private fun getSaveData(): HashMap<String, String> {

        var saveData = HashMap<String, String>()
        saveData!!["name"] = findViewById<NormalEditText>(R.id.textNameValue).text.toString().trim()
        saveData!!["department"] = findViewById<NormalEditText>(R.id.textDeptValue).text.toString()

        saveData!!["level"] = findViewById<NormalEditText>(R.id.textLevelValue).tag.toString()
        saveData!!["style"] = findViewById<NormalEditText>(R.id.textStyleValue).tag.toString()
        saveData!!["impact"] = findViewById<NormalEditText>(R.id.textImpactValue).tag.toString()
        saveData!!["engagement"] = findViewById<NormalEditText>(R.id.textEngageValue).tag.toString()
        saveData!!["support"] = findViewById<NormalEditText>(R.id.textSupportValue).tag.toString()
        saveData!!["orgresult"] = findViewById<NormalEditText>(R.id.textResultValue).tag.toString()
        saveData!!["personalwin"] = findViewById<NormalEditText>(R.id.textPerWinValue).tag.toString()
        saveData!!["feedback"] = findViewById<NormalEditText>(R.id.textFeedBackValue).tag.toString()
        if (findViewById<NormalEditText>(R.id.textCoachLevelValue).tag != null)
            saveData!!["coach"] = findViewById<NormalEditText>(R.id.textCoachLevelValue).tag.toString()
        saveData!!["sub"] = findViewById<NormalEditText>(R.id.textRoleValue).tag.toString()
        // The parent tag is 0 or "0" when no parent is chosen, from initView or bindData, and
        // otherwise a person id from the parent picker or a nested add.
        saveData!!["parentid"] = findViewById<NormalEditText>(R.id.textParentValue).tag.toString()
        if(contactId != null) saveData!!.put("contact_id", contactId!!)

        return saveData
    }

    /**
     * Makes an EditText act as a read-only single-choice picker over itemList, titled with title.
     * Focus and click both open showSelectDialog.
     */
    private fun commSetEditText(
        title: String,
        editView: EditText,
        itemList: List<ProjectRoleBaseDataBean.ItemEntity>?
    ) {
        editView.inputType = InputType.TYPE_NULL
        editView.onFocusChangeListener = View.OnFocusChangeListener { _, b ->
            if (b) {
                editView.performClick()
            }
        }
        editView.setOnClickListener {
            showSelectDialog(it as EditText, title, itemList)
        }
    }

    /**
     * Shows a single-choice list of itemList names, with the item whose index equals the field's
     * tag preselected. It falls back to position 0 when the tag is null or matches nothing.
     * Choosing an item writes its name as text and its index as tag.
     */
    private fun showSelectDialog(
        editView: EditText,
        title: String,
        itemList: List<ProjectRoleBaseDataBean.ItemEntity>?
    ) {
        var datas = ItemList2StringList(itemList)
        var indexValue = editView.tag
        var foundPosition = 0
        if(indexValue!=null) {
            var index = indexValue.toString()
            itemList?.forEachIndexed { indexT, object_ ->
                if (object_.index == index) foundPosition = indexT
            }
        }
        var dialog = MaterialDialog.Builder(this).title(title)
            .titleColor(resources.getColor(R.color.normal_green_color))
            .items(datas)
            .positiveText("确定").negativeText("取消")
            .itemsCallbackSingleChoice(
                foundPosition, object : MaterialDialog.ListCallbackSingleChoice {
                    override fun onSelection(
                        dialog: MaterialDialog?,
                        itemView: View?,
                        which: Int,
                        text: CharSequence?
                    ): Boolean {
                        var entity = itemList?.get(which)
                        editView.setText(entity?.name)
                        editView?.setTag(entity?.index)
                        return false
                    }
                }).build()
        dialog.show()
    }


    /**
     * Maps items to their names for the dialog, in the same order, using "" for a null name, so
     * dialog positions match itemList positions.
     */
    private fun ItemList2StringList(itemList: List<ProjectRoleBaseDataBean.ItemEntity>?): MutableList<String> {
        var datas = arrayListOf<String>()
        itemList?.forEach {
            datas?.add(it.name?:"")
        }
        return datas
    }

    /**
     * Shows the loading state and requests the option data. The answer comes back through
     * refreshComplete or refreshFail.
     */
    fun loadData(){
        findViewById<StatusView>(R.id.statusView).onLoad()
        editViewModel.loadBaseData(projectId)
    }

    override fun refreshFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
    }

    /**
     * Base option data has arrived, so the pickers can now be wired to editViewModel.cacheData.
     */
    override fun refreshComplete(t: ProjectRoleBaseDataBean?) {
        onLoadBaseDataSuccess(t)
    }

    /**
     * Only RESULT_OK results are handled. A contact pick loads that contact's detail for this
     * project, which reaches bindData through onLoadPeopleDetail. A nested add returns the new
     * person's id and name, which become this form's parent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(resultCode){
            RESULT_OK->{
                when(requestCode){
                    REQUEST_CONTACT_CODE ->{
                        val data: Any? = data?.extras?.get(Constants.SELECT_DATA_KEY)
                        // The picker returns a list of ContactItemBean under SELECT_DATA_KEY, and
                        // only the first entry is used.
                        var selectResult = data as java.util.ArrayList<ContactItemBean>
                        var result :ContactItemBean = selectResult[0]
                        this.peopleDetailViewModel.loadDetailByContactId(this.projectId,result)
                    }
                    REQUEST_ADD_PEOPLE_CODE->{
                        var id = data?.extras?.get(Constants.PEOPLE_PARENT_ID).toString()
                        var name = data?.extras?.get(Constants.PEOPLE_PARENT_NAME).toString()
                        findViewById<NormalEditText>(R.id.textParentValue).setText(name)
                        findViewById<NormalEditText>(R.id.textParentValue).setTag(id)
                    }
                }

            }
        }
    }

    override fun onLoadFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
    }

    /**
     * Returns the new person's id, as given by the add call, and the typed name under the
     * PEOPLE_PARENT_* keys. A calling instance of this screen reads those keys as its parent in
     * onActivityResult.
     */
    override fun onAddSuccess(t: Any?) {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putString(Constants.PEOPLE_PARENT_ID, t.toString())
        bundle.putString(
            Constants.PEOPLE_PARENT_NAME,
            findViewById<NormalEditText>(R.id.textNameValue).text.toString()
        )
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK,intent)
        finish()
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out)
    }

    /**
     * Returns the same id and name result as onAddSuccess, but without the closing animation.
     */
    override fun onUpdateSuccess(t: Any?) {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putString(Constants.PEOPLE_PARENT_ID, t.toString())
        bundle.putString(
            Constants.PEOPLE_PARENT_NAME,
            findViewById<NormalEditText>(R.id.textNameValue).text.toString()
        )
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    override fun onAddFail(t: String?) {
        AppManager.showCommDialogMessage(this,t)
    }

    override fun onUpdateFail(t: String?) {
        AppManager.showCommDialogMessage(this,t)
    }

    override fun onLoadPeopleDetailFail(t: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
    }

    /**
     * Loading retry entry point, which reruns loadData.
     */
    override fun startLoad() {
        loadData()
    }

    /**
     * Keeps the loaded detail for change checks and parent filtering, then fills the form and ends
     * the loading state.
     */
    override fun onLoadPeopleDetail(t: ProjectPeopleDetailBean?) {
        projectPeopleDetailBean = t
        bindData(t)
        findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    /**
     * Copies the detail into the form: the *_str labels go into the field text and the matching
     * codes into the tags. It also takes over the detail's id as peopleId and its contact_id.
     */
    private fun bindData(data :ProjectPeopleDetailBean?){
        peopleId=data?.id
        findViewById<NormalEditText>(R.id.textNameValue).setText(data?.name)
        findViewById<NormalEditText>(R.id.textDeptValue).setText(data?.department)
        findViewById<NormalEditText>(R.id.textLevelValue).setText(data?.level_str)
        findViewById<NormalEditText>(R.id.textStyleValue).setText(data?.style_str)
        findViewById<NormalEditText>(R.id.textRoleValue).setText(data?.sub_short_str)
        findViewById<NormalEditText>(R.id.textImpactValue).setText(data?.impact_str)
        findViewById<NormalEditText>(R.id.textEngageValue).setText(data?.engagement_str)
        findViewById<NormalEditText>(R.id.textFeedBackValue).setText(data?.feedback_str)
        findViewById<NormalEditText>(R.id.textSupportValue).setText(data?.support_str)
        findViewById<NormalEditText>(R.id.textResultValue).setText(data?.orgresult_str)
        findViewById<NormalEditText>(R.id.textPerWinValue).setText(data?.personalwin_str)
        findViewById<NormalEditText>(R.id.textCoachLevelValue).setText(data?.coach_str)
        findViewById<NormalEditText>(R.id.textParentValue).setText(data?.parent_str)

        findViewById<NormalEditText>(R.id.textLevelValue).setTag(data?.level)
        findViewById<NormalEditText>(R.id.textStyleValue).setTag(data?.style)
        findViewById<NormalEditText>(R.id.textRoleValue).setTag(data?.sub)
        findViewById<NormalEditText>(R.id.textImpactValue).setTag(data?.impact)
        findViewById<NormalEditText>(R.id.textEngageValue).setTag(data?.engagement)
        findViewById<NormalEditText>(R.id.textFeedBackValue).setTag(data?.feedback)
        findViewById<NormalEditText>(R.id.textSupportValue).setTag(data?.support)
        findViewById<NormalEditText>(R.id.textResultValue).setTag(data?.orgresult)
        findViewById<NormalEditText>(R.id.textPerWinValue).setTag(data?.personalwin)
        findViewById<NormalEditText>(R.id.textCoachLevelValue).setTag(data?.coach)
        // A missing parent id is stored as "0", the same no-parent value the form starts with.
        if (!data?.parentid.isNullOrEmpty()) {
            findViewById<NormalEditText>(R.id.textParentValue).setTag(data?.parentid)
        } else {
            findViewById<NormalEditText>(R.id.textParentValue).setTag("0")
        }
        // The coach row is shown only when the detail has a coach label, the same rule the role
        // picker applies from coach_value.
        if(data?.coach_str.isNullOrEmpty()){
            findViewById<RelativeLayout>(R.id.coachEditView).visibility=View.GONE
        }else{
            findViewById<RelativeLayout>(R.id.coachEditView).visibility=View.VISIBLE
        }

        this.contactId = data?.contact_id

    }


    /**
     * 加载 list
     */
    override fun onLoadSuccess(t: List<PeopleBean>?) {
        // Builds the parent picker from the loaded people, leaving out anyone whose name equals
        // the loaded detail's name. The entry whose id equals the current parent tag is
        // preselected, or entry 0 when none does. Example: current tag "12", and the shown list
        // holds ids ["5","12"], so position 1 is checked.
        var currentParent = findViewById<NormalEditText>(R.id.textParentValue).tag?.toString() ?:""
        var currentIndex = 0
        val shown = t?.filter { (it.name ?: "") != projectPeopleDetailBean?.name } ?: emptyList()
        var data = shown.map { it.name ?: "" }
        shown.forEachIndexed { index, peopleBean ->
            if (currentParent == peopleBean.id) currentIndex = index
        }
        var dialog = MaterialDialog.Builder(this).title("直接上级").titleColor(
            this@ProjectPeopleEditActivity.resources.getColor(R.color.normal_green_color)
        ).items(data)
            .positiveText("确定").negativeText("取消")
            .itemsCallbackSingleChoice(
                currentIndex,
                object : MaterialDialog.ListCallbackSingleChoice {
                    override fun onSelection(
                        dialog: MaterialDialog?,
                        itemView: View?,
                        which: Int,
                        text: CharSequence?
                    ): Boolean {
                        // The chosen entry is mapped back to a person by name over the full list.
                        // If several people share that name, the last one wins, because each match
                        // overwrites the text and tag.
                        var name = data!![which]
                        t?.forEach {
                            if (it.name == name) {
                                findViewById<NormalEditText>(R.id.textParentValue).setText(it.name)
                                findViewById<NormalEditText>(R.id.textParentValue).tag = it.id
                            }
                        }
                        return false
                    }

                }).build()
        dialog.show()
    }

    /**
     * Wires the single-choice fields to their lists in cacheData. This must happen before bindData
     * fills the tags, so that the dialogs can preselect them. An existing person's detail is
     * loaded only after that, and a new form ends loading here.
     */
    private fun onLoadBaseDataSuccess(t: ProjectRoleBaseDataBean?) {
        commSetEditText(
            "请选择职级",
            findViewById<NormalEditText>(R.id.textLevelValue),
            editViewModel.cacheData?.level
        )

        commSetEditText(
            "此人的处事风格是怎样的：",
            findViewById<NormalEditText>(R.id.textStyleValue),
            editViewModel.cacheData?.style
        )

        commSetEditText(
            "此人的影响力是：",
            findViewById<NormalEditText>(R.id.textImpactValue),
            editViewModel.cacheData?.impact
        )

        commSetEditText(
            "此人对项目的参与程度：",
            findViewById<NormalEditText>(R.id.textEngageValue),
            editViewModel.cacheData?.engagement
        )

        commSetEditText(
            "此人对你的支持度：",
            findViewById<NormalEditText>(R.id.textSupportValue),
            editViewModel.cacheData?.support
        )
        commSetEditText(
            "此人对他们公司的价值：",
            findViewById<NormalEditText>(R.id.textResultValue),
            editViewModel.cacheData?.orgresult
        )

        commSetEditText(
            "对他个人带来的利弊：",
            findViewById<NormalEditText>(R.id.textPerWinValue),
            editViewModel.cacheData?.personalwin
        )

        commSetEditText(
            "对此事的态度：",
            findViewById<NormalEditText>(R.id.textFeedBackValue),
            editViewModel.cacheData?.feedback
        )

        commSetEditText(
            "指导级别",
            findViewById<NormalEditText>(R.id.textCoachLevelValue),
            editViewModel.cacheData?.coach
        )

        if(!peopleId.isNullOrEmpty()){
            peopleDetailViewModel.loadDetail(peopleId)
        }else{
            findViewById<StatusView>(R.id.statusView).onSuccess()
        }
    }

    /**
     * Reads the screen's ids from the launching intent's extras. Each one stays null when its
     * extra or the extras bundle is missing.
     */
    private fun getData() {
        var bundle = this.intent.extras
        peopleId = bundle?.getString(Constants.ID)
        peopleAddId = bundle?.getString(Constants.PEOPLE_ID)
        projectId = bundle?.getString(Constants.PROJECT_ID)
        clientId = bundle?.getString(Constants.CLIENT_ID)
    }

    /**
     * Decides what closing does. An existing person closes directly only when every field's text
     * still equals the loaded detail's label. A new form closes directly only when every field
     * listed is empty and the parent still reads "无". Any other state opens exitDialog.
     */
    private fun checkIsChange(){
        if(!peopleId.isNullOrEmpty()){
                var dataItem = projectPeopleDetailBean
                 if(
                    findViewById<NormalEditText>(R.id.textNameValue).text.toString() == dataItem?.name &&
                    findViewById<NormalEditText>(R.id.textDeptValue).text.toString() == dataItem?.department &&
                     findViewById<NormalEditText>(R.id.textLevelValue).text.toString() == dataItem?.level_str &&
                     findViewById<NormalEditText>(R.id.textStyleValue).text.toString() == dataItem?.style_str &&
                     findViewById<NormalEditText>(R.id.textRoleValue).text.toString() == dataItem?.sub_short_str &&
                     findViewById<NormalEditText>(R.id.textImpactValue).text.toString() == dataItem?.impact_str &&
                     findViewById<NormalEditText>(R.id.textEngageValue).text.toString() == dataItem?.engagement_str &&
                     findViewById<NormalEditText>(R.id.textFeedBackValue).text.toString() == dataItem?.feedback_str &&
                     findViewById<NormalEditText>(R.id.textSupportValue).text.toString() == dataItem?.support_str &&
                     findViewById<NormalEditText>(R.id.textResultValue).text.toString() == dataItem?.orgresult_str &&
                     findViewById<NormalEditText>(R.id.textPerWinValue).text.toString() == dataItem?.personalwin_str &&
                     findViewById<NormalEditText>(R.id.textCoachLevelValue).text.toString() == dataItem?.coach_str &&
                     findViewById<NormalEditText>(R.id.textParentValue).text.toString() == dataItem?.parent_str) {
                    finish()
                     overridePendingTransition(R.anim.people_add_in, R.anim.people_add_out)
                }else{
                     exitDialog()
                 }
        }else{
            if(
                findViewById<NormalEditText>(R.id.textNameValue).text.isNullOrEmpty() &&
                findViewById<NormalEditText>(R.id.textDeptValue).text.isNullOrEmpty() &&
                findViewById<NormalEditText>(R.id.textLevelValue).text.isNullOrEmpty() &&
                findViewById<NormalEditText>(R.id.textStyleValue).text.isNullOrEmpty() &&
                findViewById<NormalEditText>(R.id.textRoleValue).text.isNullOrEmpty() &&
                findViewById<NormalEditText>(R.id.textImpactValue).text.isNullOrEmpty() &&
                findViewById<NormalEditText>(R.id.textEngageValue).text.isNullOrEmpty() &&
                findViewById<NormalEditText>(R.id.textFeedBackValue).text.isNullOrEmpty() &&
                findViewById<NormalEditText>(R.id.textSupportValue).text.isNullOrEmpty() &&
                findViewById<NormalEditText>(R.id.textResultValue).text.isNullOrEmpty() &&
                findViewById<NormalEditText>(R.id.textPerWinValue).text.isNullOrEmpty() &&
                findViewById<NormalEditText>(R.id.textParentValue).text.toString() == "无" ){
                    finish()
                    overridePendingTransition(R.anim.people_add_in, R.anim.people_add_out)
            }else{
                exitDialog()
            }
        }
    }

    /**
     * Asks whether to save. "保存" runs saveData, which closes the screen only through the add or
     * update success callbacks. "不保存" closes without saving.
     */
    private fun exitDialog(){
        MaterialDialog.Builder(this).title("该页面内容有修改，是否保存？")
            .positiveText("保存").negativeText("不保存")
            .onPositive {_,_ ->
                saveData()
            }
            .onNegative { _, _ ->
                finish()
            }.build().show()
    }
}
