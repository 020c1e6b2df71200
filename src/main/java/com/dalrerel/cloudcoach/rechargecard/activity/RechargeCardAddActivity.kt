/*
 * Drives a form for a card-correction (补卡) request, either new or, in a subclass, edited. A save
 * click checks the reason and records which button was pressed. It then asks the image fragment
 * for its list. That list comes back as an EventBus event, whose handler builds the request map
 * and hands it to the view model. The view model answers through the update, code-failure and
 * refresh callbacks, which close the form or show a message.
 */
package com.dalrerel.cloudcoach.rechargecard.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.checkwork.model.AskOfLeaveDetailEntity
import com.dalrerel.cloudcoach.checkwork.model.AskOfLeaveEditEntity
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.view.SubmitAddCodeView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.project.fragment.ProjectFollowUpImageAddFragment
import com.dalrerel.cloudcoach.project.model.CommImageEntity
import com.dalrerel.cloudcoach.rechargecard.viewmodel.RechargeCardAddViewModel
import com.dalrerel.cloudcoach.utils.Constants

import kotlinx.android.synthetic.main.ch_add_recharge_card_activity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Description：补卡申请编辑或者新增
 */
open class RechargeCardAddActivity : BaseActivity(), SubmitAddCodeView, RefreshItemView<AskOfLeaveEditEntity> {

    /**
     * Lazy, so one instance is placed in the imageSelect container and is later asked for its
     * image list and given photos. It is protected so that the edit subclass can reach it.
     */
    protected val imageFragment: ProjectFollowUpImageAddFragment by lazy { ProjectFollowUpImageAddFragment() }

    //补卡申请类型。false：代帮忙，true：正常的
    var isNormal: Boolean = true
    /**
     * Set by a subclass. It switches the image-list handler from creating a request to saving an
     * existing one by id.
     */
    var isEdite: Boolean = false
    /**
     * Records which button started the save, because the request is only built later in the event
     * handler. True sends audit_status 1 and false sends 0.
     */
    var isAddAndSave: Boolean = false
    /**
     * These fields are filled from intent extras in getData. Each becomes an empty string when its
     * extra is missing, and stays null when there are no extras at all.
     */
    var clock_id : String ?= null
    var clock_date : String ?= null
    var clock_period : String ?= null
    var user_id : String ?= null

    override fun getLayoutId() = R.layout.ch_add_recharge_card_activity

    override fun initView(savedInstanceState: Bundle?) {
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { finish() }
        titleBar.text = "补卡"
        replaceFragment(R.id.imageSelect, imageFragment)

        saveButton.setOnClickListener {
            if(checkData()){
                // Stays visible until the save request answers: its RxSubscriber dismisses it.
                LoadingDialog.getInstance(this!!).show()
                isAddAndSave = false
                // This call sends nothing itself. The request is built when the fragment's list
                // arrives in OnLoadImageListDataSuccess, so isAddAndSave must be set before it.
                imageFragment.getImageListData()
            }
        }

        // Keeps the form above the soft keyboard. While the keyboard shows, the bottom margin is
        // the keyboard distance plus the head bar height, e.g. 600 + 48 = 648 px, and it returns
        // to 0 when hidden. The cast needs rootView to sit in a LinearLayout.
        keyboardLayout.setKeyboardListener { displayStatus, distance ->
            run {
                if (displayStatus) {
                    val scrollView = rootView.layoutParams as LinearLayout.LayoutParams
                    scrollView.bottomMargin = distance + activity.resources
                            .getDimension(R.dimen.head_bar_height).toInt()
                    rootView.requestLayout()
                } else {
                    val scrollView = rootView.layoutParams as LinearLayout.LayoutParams
                    scrollView.bottomMargin = 0
                    rootView.requestLayout()
                }
            }
        }

        saveAndCommitButton.setOnClickListener {
            if(checkData()) {
                LoadingDialog.getInstance(this!!).show()
                isAddAndSave = true
                imageFragment.getImageListData()
            }
        }

        getData()
    }

    private fun getData(){
        val bundle = intent.extras
        if(bundle != null){
            clock_id = if(bundle.getString(Constants.CLOCK_ID) != null) bundle.getString(Constants.CLOCK_ID) else ""
            clock_date = if(bundle.getString(Constants.CLOCK_DATE) != null) bundle.getString(Constants.CLOCK_DATE) else ""
            clock_period = if(bundle.getString(Constants.CLOCK_PERIOD) != null) bundle.getString(Constants.CLOCK_PERIOD) else ""
            user_id = if(bundle.getString(Constants.USERS_ID) != null) bundle.getString(Constants.USERS_ID) else ""
            // getBoolean defaults to false, so extras without this key mark the request as filed
            // for someone else. No extras at all keep the default true.
            isNormal=  bundle.getBoolean(Constants.CLOCK_NORMAL)

            timeCardText.text = clock_date
            periodText.text = clock_period
        }
    }

    protected val addViewModel: RechargeCardAddViewModel by lazy { RechargeCardAddViewModel(this) }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnLoadImageListDataSuccess(loadImageListDataSuccess: Event.OnLoadImageListDataSuccess){
        Log.d("**********", "${loadImageListDataSuccess.imageListData}")
        val map = HashMap<String, Any?>()
        map.put("reason", "${reasonView.text}")
        // A null or empty image list gives an empty files array instead of a parse call.
        val array = if(!loadImageListDataSuccess.imageListData.isNullOrEmpty()) {
            JSONExtension.parseArray(loadImageListDataSuccess.imageListData, AskOfLeaveDetailEntity.PicDTO::class.java)
        } else ArrayList<AskOfLeaveDetailEntity.PicDTO>()
        map.put("files",array)
        //补卡
        if(isEdite){
            map.put("id","${clock_id}")
            addViewModel.remedy_card_save(map)
        }else{
            map.put("date", "${clock_date}")
            map.put("type_name", "${clock_period}")
            // Both branches send clock_id, and a request for someone else also carries that
            // person's user id.
            if(isNormal) {
                map.put("clock_id", "${clock_id}")
            }else{
                map.put("clock_id", "${clock_id}")
                map.put("userid", "${user_id}")
            }
            addViewModel.is_Normal = isNormal
            //保存并提交
            if (isAddAndSave) {
                map.put("audit_status", "1")
                addViewModel.save(map)
            }else{ //保存
                map.put("audit_status","0")
                addViewModel.save(map)
            }
        }
    }

    open fun checkData(): Boolean{
        if(TextUtils.isEmpty(reasonView.text)){
            ToastUtils.alert(this, "补卡原因不能为空")
            return false
        }

        return true
    }

    override fun onUpdateSuccess(t: Any?) {
        LoadingDialog.getInstance()!!.dismiss()
        finish()
    }

    override fun onUpdateFail(t: String?) {
        ToastUtils.alert(this, t)
    }


    /**
     * Only code 3001 gets a response: a dialog with the server message whose confirm button also
     * closes the form. Other codes are ignored here.
     */
    override fun onBackCodeFail(code: Int?, t: String?) {
        if(code == 3001){
            MaterialDialog.Builder(this)
                    .title("提示信息")
                    .positiveText("我知道了")
                    .content("${t}")
                    .onPositive { dialog, action ->  run {
                        dialog.dismiss()
                        finish()
                    } }.build().show()
        }
    }

    //-----------------------------编辑需要----------------------------------------------------------------------------
    override fun refreshComplete(t: AskOfLeaveEditEntity?) {
        // Fills leave-style fields from the edit entity. The start time, end time and type are
        // kept in the views' tags rather than in their text.
        beginTimeView.setText(t?.startDate)
        beginTimeView.tag = t?.startTime

        endTimeView.setText(t?.endDate)
        endTimeView.tag = t?.endTime

        askTypeView.tag = t?.type
        askTypeView.setText(t?.typeName)
        dayCountView.setText(t?.days)

        reasonView.setText(t?.text)
        bindImage(t)

    }

    /**
     * Copies only the two preview URLs of each picture. A null entity or picture list hands the
     * fragment an empty list.
     */
    private fun bindImage(t: AskOfLeaveEditEntity?){
        val selectList = ArrayList<CommImageEntity>()
        t?.pic?.let {
            for(item in it){
                val imageEntity = CommImageEntity()
                imageEntity.preview_url = item.previewUrl
                imageEntity.preview_url_small = item.previewUrlSmall
                selectList.add(imageEntity)
            }
        }

        imageFragment.setPhotoList(selectList)
    }

    override fun refreshFail(t: String?) {
        ToastUtils.alert(this, t)
    }


}
