/*
 * Lets the user attach a new follow-up record to one target, which is a project, contact, client
 * or clue, on top of the project follow-up add screen it extends. At the end of initView,
 * setObject checks the incoming ids and picks the first one set. It fills in the label and locks
 * the relation row so a preset target cannot be changed. Otherwise the relation row opens a bottom
 * sheet: projects and contacts come back through onActivityResult, and clues and clients arrive as
 * EventBus events. Each path sets relationType, relationId and the label text, and a clue target
 * also swaps viewModel to ClueFollowViewModel.
 */
package com.dalrerel.cloudcoach.followup.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.SelectedClientListActivity
import com.dalrerel.cloudcoach.client.model.ClientListDataEntity
import com.dalrerel.cloudcoach.clue.activity.SelectClueActivity
import com.dalrerel.cloudcoach.clue.model.ClueItemEntity
import com.dalrerel.cloudcoach.clue.viewmodel.ClueFollowViewModel
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.contact.activity.SelectContactActivity
import com.dalrerel.cloudcoach.contact.model.ContactItemBean
import com.dalrerel.cloudcoach.project.activity.ProjectFollowUpAddActivity
import com.dalrerel.cloudcoach.project.activity.SelectProjectActivity
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.project.viewmodel.FollowViewModel
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalEditText
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.dalrerel.cloudcoach.widget.bottompopwindow.CommBottomDialog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommAddFollowupActivity : ProjectFollowUpAddActivity() {
    //关联目标对象
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The relation row is shown and tapping it opens the target picker, but setObject below
        // may replace this listener with one that does nothing.
        findViewById<LinearLayout>(R.id.relationView).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.relationView).setOnClickListener { correlationDialogMethod() }
        // The label text, the target ids, a contact target's list entry and relationId are
        // cleared here; relationType and the view model go back to their defaults.
        findViewById<ImageView>(R.id.delObjectView).setOnClickListener {
            findViewById<NormalTextView>(R.id.correlation).text = ""
            if (relationType == RelationType.CONTACT) contactAdapter?.setDataList(ArrayList())
            clearSelectObject()
            relationType = RelationType.PROJECT
            relationId = ""
            // A new FollowViewModel is set so that a ClueFollowViewModel from an earlier clue
            // target is not kept after clearing.
            viewModel = FollowViewModel(this)
        }
        // The delete icon is shown only while the label has text. The watcher is registered before
        // setObject runs, so setObject's label writes trigger it, and each branch hides the icon
        // again afterwards.
        findViewById<NormalTextView>(R.id.correlation)
            .addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    if (TextUtils.isEmpty(s.toString())) {
                        findViewById<ImageView>(R.id.delObjectView).visibility = View.INVISIBLE
                    } else {
                        findViewById<ImageView>(R.id.delObjectView).visibility = View.VISIBLE
                    }
                }
            })
        // This must run after the listeners above, because each matching branch replaces the
        // relation row's click listener.
        setObject()
    }

    private fun setObject() {
        // The checks run in a fixed order: project, then contact, then client, then clue. An empty
        // id or "0" counts as unset. For example, projectId "0" with clientId "12" takes the
        // client branch.
        if (!TextUtils.isEmpty(projectId) && projectId != "0") {
            //项目列表跟进
            relationId = projectId ?: ""
            relationType = RelationType.PROJECT
            clueId = ""
            contactId = ""
            val projectListSub = ProjectListSub()
            projectListSub.id = projectId
            projectListSub.name = projectName
            projectListSub.client_id = clientId
            setProject(projectListSub)
            // setProject has just written the label, which made the watcher show the icon. Setting
            // GONE here overrides that, and the empty click listener locks this target in place.
            findViewById<ImageView>(R.id.delObjectView).visibility = View.GONE
            findViewById<LinearLayout>(R.id.relationView).setOnClickListener { }
        } else if (!TextUtils.isEmpty(contactId) && contactId != "0") {
            relationType = RelationType.CONTACT
            relationId = contactId ?: ""
            projectId = ""
            clueId = ""
            // A one-element list is built so that setContact, which reads the first entry, can be
            // reused here.
            val contactItemBean = ContactItemBean()
            contactItemBean.setId(contactId)
            contactItemBean.setName(contactName)
            val contact = java.util.ArrayList<ContactItemBean>()
            contact.add(contactItemBean)
            setContact(contact)
            findViewById<ImageView>(R.id.delObjectView).visibility = View.GONE
            findViewById<LinearLayout>(R.id.relationView).setOnClickListener { }
        } else if (!TextUtils.isEmpty(clientId) && clientId != "0") {
            //客户列表跟进
            relationId = clientId ?: ""
            relationType = RelationType.CLIENT
            clueId = ""
            contactId = ""
            projectId = ""
            // A minimal client entry holding only an id and a name is enough for setClient, which
            // also clears the project, contact and clue ids.
            val listDTO = ClientListDataEntity.DataDTO.ListDTO()
            listDTO.id = clientId
            listDTO.name = clientName
            setClient(listDTO)
            findViewById<ImageView>(R.id.delObjectView).visibility = View.GONE
            findViewById<LinearLayout>(R.id.relationView).setOnClickListener { }
        } else if (!TextUtils.isEmpty(clueId) && clueId != "0") {
            //线索列表跟进
            relationType = RelationType.CLUE
            relationId = clueId ?: ""
            projectId = ""
            contactId = ""
            clientId = ""
            val listEntity = ClueItemEntity.ListEntity()
            listEntity.id = contactId
            listEntity.name = clue_name
            findViewById<NormalTextView>(R.id.correlation).text = clue_name
            findViewById<LinearLayout>(R.id.relationView).setOnClickListener { }
            // While a clue is the target, the clue view model is used. Choosing a client, project
            // or contact later switches back to FollowViewModel.
            viewModel = ClueFollowViewModel(this)
            findViewById<ImageView>(R.id.delObjectView).visibility = View.GONE
            // Hiding followContacts also hides the contact list row for a clue target.
            findViewById<LinearLayout>(R.id.followContacts).visibility = View.GONE
        }
    }

    /**
     * Handles a posted client selection on the main thread. It resets the view model to
     * FollowViewModel and makes that client the target.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnSelectClient(event: Event.OnSelectClientItem) {
        viewModel = FollowViewModel(this)
        setClient(event.item)
    }

    /**
     * The dialog is created once, on the first tap, and reused after that.
     */
    private val bottomDialog: CommBottomDialog by lazy {
        CommBottomDialog(this@CommAddFollowupActivity)
    }

    private fun correlationDialogMethod() {
        // Items are added again on every call, so clearing first keeps them from being listed
        // twice.
        bottomDialog.clear()
        bottomDialog.setTitle("关联对象")
        //线索
        bottomDialog.addItem("线索") {
            bottomDialog.dialog?.dismiss()
            // The two zeros are the enter and exit animations, so the new screen opens with no
            // transition.
            ActivityUtils.startActivity(SelectClueActivity::class.java, 0, 0)
        }
        bottomDialog.addItem("客户") {
            bottomDialog.dialog?.dismiss()
            ActivityUtils.startActivity(SelectedClientListActivity::class.java, 0, 0)
        }
        //关联项目
        bottomDialog.addItem("项目") {
            bottomDialog.dialog?.dismiss()
            val intent = Intent()
            val bundle = Bundle()
            intent.putExtras(bundle)
            intent.setClass(this, SelectProjectActivity::class.java)
            // The current clientId is passed to the project picker. Request code 49 routes the
            // result to the project branch of onActivityResult.
            bundle.putString(Constants.CLIENT_ID, clientId)
            intent.putExtras(bundle)
            startActivityForResult(intent, 49)
            overridePendingTransition(0, 0)
        }
        //关联联系人
        bottomDialog.addItem("联系人") {
            bottomDialog.dialog?.dismiss()
            val intent = Intent()
            val bundle = Bundle()
            intent.putExtras(bundle)
            // Request code 50 routes the result of the contact picker to the contact branch of
            // onActivityResult.
            bundle.putBoolean("single", true)
            intent.putExtras(bundle)
            intent.setClass(this, SelectContactActivity::class.java)
            startActivityForResult(intent, 50)
            overridePendingTransition(0, 0)
        }
        bottomDialog.dialog?.show()
    }

    //选中项目对象
    private fun setProject(projectListSub: ProjectListSub?) {
        // This sets the label, projectId, clientId and the relation fields, but it leaves
        // contactId and clueId alone, so callers clear them first. If projectListSub is null,
        // projectId and clientId become null and relationId becomes "".
        findViewById<NormalTextView>(R.id.correlation).text = projectListSub?.name
        projectId = projectListSub?.id
        clientId = projectListSub?.client_id
        relationType = RelationType.PROJECT
        relationId = projectId ?: ""
        findViewById<RelativeLayout>(R.id.followProject).visibility = View.GONE
    }

    /**
     * 选择客户后
     */
    private fun setClient(listDTO: ClientListDataEntity.DataDTO.ListDTO?) {
        // This clears the project, contact and clue ids, so the client is the only target left. A
        // null entry gives a null clientId and an empty relationId.
        relationType = RelationType.CLIENT
        clientId = listDTO?.id
        relationId = clientId ?: ""
        findViewById<NormalTextView>(R.id.correlation).text = listDTO?.name
        projectId = ""
        contactId = ""
        clueId = ""
    }

    /**
     * The label and relationId come from the first contact only. An empty list clears the label
     * but keeps the previous relationId. contactId and clientId are not touched here; the result
     * branch for code 50 sets clientId afterwards.
     */
    private fun setContact(contacts: ArrayList<ContactItemBean>) {
        projectId = ""
        clueId = ""
        if (contacts.isNotEmpty()) {
            if (contacts.size > 0) {
                val contacts0 = contacts[0]
                findViewById<NormalTextView>(R.id.correlation).text = contacts0.getName()
                relationId = contacts0.getId() ?: ""
            }
        } else findViewById<NormalTextView>(R.id.correlation).text = ""
        relationType = RelationType.CONTACT
        findViewById<RelativeLayout>(R.id.followProject).visibility = View.VISIBLE
        contactAdapter?.setDataList(contacts)
        findViewById<LinearLayout>(R.id.followContacts).visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as a cancel, leaves the current target unchanged.
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            50 -> {
                // setContact runs first, then clientId is read from the same extras. The view
                // model is reset so a clue's view model is not kept.
                setContact(
                    data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<ContactItemBean>
                )
                clientId = data.extras?.getString(Constants.CLIENT_ID)
                viewModel = FollowViewModel(this)
            }
            49 -> {
                var projectListSub: ProjectListSub? = null
                val extras = data?.extras
                if (extras != null) {
                    projectListSub = extras[Constants.DATA_KEY] as ProjectListSub?
                }
                // The ids are cleared even when no project comes back. In that case the label and
                // relationType stay as they were, while every id is empty.
                clearSelectObject()
                if (projectListSub != null) {
                    setProject(projectListSub)
                }
                viewModel = FollowViewModel(this)
            }
        }
    }

    /**
     * 清空关联数据
     */
    private fun clearSelectObject() {
        // Only the four ids are reset. relationType, relationId and the label are left for the
        // caller to set.
        projectId = ""
        clientId = ""
        contactId = ""
        clueId = ""
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverSelectClue(onSelectClue: Event.OnSelectClue) {
        // The other ids are cleared before clueId is set, so the clue is the only target. A null
        // item leaves relationId as "" and the label empty.
        viewModel = ClueFollowViewModel(this)
        clearSelectObject()
        clueId = onSelectClue.item?.id
        relationType = RelationType.CLUE
        relationId = clueId ?: ""
        findViewById<LinearLayout>(R.id.followContacts).visibility = View.GONE
        findViewById<NormalTextView>(R.id.correlation).text = onSelectClue.item?.name
    }

    /**
     * 跟进内容和图片都为空
     */
    override fun contentAndContactsIsEmpty(): Boolean {
        // The text is trimmed, so input made only of spaces counts as empty.
        val content = findViewById<NormalEditText>(R.id.followContent).text.toString().trim().isEmpty()
        // This blocks saving only when the trimmed text is empty and no photo was added.
        if (content && projectFollowUpImageAddFragment.getPhotoList().isEmpty()) {
            ToastUtil.showShortToast("请输入跟进内容")
            return true
        }
        return false
    }
}
