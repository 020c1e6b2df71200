/*
 * Turns a clue into a client by reusing the client-add screen. `initView` reads the clue id and a
 * JSON map of clue details from the intent before the parent screen is set up. `startLoad` asks
 * `ClueTransViewModel` for the clue. On success the view model's templates go into both forms: the
 * contact form gets the loaded data and the client form gets the intent map. Each saved client and
 * contact payload is tagged with `clue_id`. A finished save ends in `quit`, which closes the
 * screen and announces the transformed clue on EventBus.
 */
package com.dalrerel.cloudcoach.clue.activity

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.activity.ClientAddActivity
import com.dalrerel.cloudcoach.clue.model.GongHaiTypeEntity
import com.dalrerel.cloudcoach.clue.view.GongHaiView
import com.dalrerel.cloudcoach.clue.view.TransformView
import com.dalrerel.cloudcoach.clue.viewmodel.ClueTransViewModel
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.manager.AuthManager
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import org.greenrobot.eventbus.EventBus

class ClueTransActivity : ClientAddActivity(), GongHaiView, TransformView {

    private var clientData: HashMap<String, Any>? = null
    /**
     * Read from the intent extras in getData; wherever it is sent, a null id becomes an empty
     * string.
     */
    private var clueId: String? = null
    /**
     * Parsed from the JSON string extra under `Constants.CLUE_DETAIL_MAP` and used as the client
     * form's data.
     */
    private var clueDetailMap: HashMap<String, Any>? = null

    /**
     * Created on first use, from startLoad or onLoadDataSuccess; the activity is passed as its
     * BaseView.
     */
    private val clueTransViewModel: ClueTransViewModel by lazy {
        ClueTransViewModel(this as BaseView)
    }

    /**
     * Each fragment gets its template from the view model before its data, then the status view
     * leaves the loading state.
     */
    override fun onLoadDataSuccess(clientData: Map<String, Any>, contactData: Map<String, Any>) {
        contactEditFragment.setTemplate(clueTransViewModel.getContactTemplate())
        clientEditFragment.setTemplate(clueTransViewModel.getClientTemplate())
        contactEditFragment.setData(contactData)

        // The client form is filled from the clue details passed in the intent
        clientEditFragment.setData(clueDetailMap)

        findViewById<StatusView>(R.id.statusView).onSuccess()
    }

    /**
     * The status view shows the failure and the message also appears in a dialog.
     */
    override fun onLoadDataFail(msg: String?) {
        findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(this, msg)
    }

    /**
     * A null payload is passed to the parent unchanged, with no clue id added.
     */
    override fun addClientMethod(t: HashMap<String, Any>?) {
        t?.put("clue_id", clueId ?: "")
        super.addClientMethod(t)
    }

    /**
     * Adds the same `clue_id` key to the contact payload, so the client and the contact are both
     * linked to the clue.
     */
    override fun getContactData(): HashMap<String, Any> {
        val data = super.getContactData()
        data?.put("clue_id", clueId ?: "")
        return data
    }

    /**
     * Users with the `jurisdiction_project_add` permission must confirm a success dialog first;
     * others leave at once. Both paths end in quit.
     */
    override fun saveComplete() {

        if (AuthManager.getInstance().hasAuth(*arrayOf<String>("jurisdiction_project_add"))) {
            MaterialDialog.Builder(this)
                .content("线索转化成功")
                .positiveText("确定")
                .onPositive { dialog, _ ->
                    dialog.dismiss()
                    quit()
                }.build().show()
        } else {
            quit()
        }
    }

    /**
     * Posts `OnTransformClueSuccess` with the clue id, or "" when there is none, so EventBus
     * subscribers can react to the conversion.
     */
    private fun quit() {
        finish()
        EventBus.getDefault().post(Event.OnTransformClueSuccess(clueId ?: ""))

    }

    override fun loadGongHaiSuccess(t: List<GongHaiTypeEntity>?) {
        // Names are kept in the same order as t, so the tapped position indexes straight back into
        // t; a null name shows as "". A null list gives an empty dialog.
        val names = arrayListOf<String>()
        t?.forEach {
            names.add(it.getName() ?: "")
        }

        MaterialDialog.Builder(this)
                .title("请选择所属公海")
                .itemsColor(resources.getColor(R.color.first_title_color))
                .items(names)
                .itemsCallback { dialog, itemView, position, text ->

                    val clueEntity = t?.get(position)
                    // Only the chosen entry's name is written into the "gonghai" field.
                    findViewById<DetailBodyEditView>(R.id.detailBodyView).setValue("gonghai", clueEntity?.getName())

                }
                .negativeText("取消")
                .build()
                .show()
    }

    /**
     * Both onFail and onLoadFail just show the message in a dialog.
     */
    override fun onFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    override fun onLoadFail(t: String?) {
        AppManager.showCommDialogMessage(this, t)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Runs before super.initView, so clueId and clueDetailMap are already set for whatever the
        // parent's setup triggers.
        getData()
        super.initView(savedInstanceState)
        findViewById<NormalTextView>(R.id.titleBar).setText("线索转化")
        val checkboxSaveContact = findViewById<CheckBox>(R.id.checkboxSaveContact)
        // The save-contact option starts checked.
        checkboxSaveContact.isChecked = true
    }

    override fun startLoad() {
        // The loading state stays until onLoadDataSuccess or onLoadDataFail switches the status
        // view.
        findViewById<StatusView>(R.id.statusView).onLoad()
        this.clueTransViewModel.loadClue(clueId)
    }

    private fun getData() {
        // With no extras, clueId and clueDetailMap both stay null.
        val bundle = intent.extras
        bundle?.let {
            clueId = it.getString(Constants.ID)
            this.clueDetailMap =
                JSONExtension.parseMap(it.getString(Constants.CLUE_DETAIL_MAP)) as HashMap<String, Any>
        }
    }
}
