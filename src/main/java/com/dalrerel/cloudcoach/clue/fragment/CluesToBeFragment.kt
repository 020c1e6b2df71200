/*
 * Lets the user pick where a clue goes: to themselves, to one chosen member, or to a gonghai pool
 * picked from a dialog. It also lets them pick the participants shown in a three-column grid. Each
 * choice is kept in the public fields gonghai_cate, distri_user and is_back_to_adduser. Member
 * picks come back from two selection activities through onActivityResult and are told apart by
 * request code. refreshTobeView fills the same fields and views from a saved clue and makes the
 * destination buttons unclickable. It must run after initView, because setting the click listeners
 * there would make the buttons clickable again.
 */
package com.dalrerel.cloudcoach.clue.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.GridLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.view.ClueGonghaiListView
import com.dalrerel.cloudcoach.clue.adapter.ClueParticipantAdapter
import com.dalrerel.cloudcoach.clue.model.CluesGonghaiListEntity
import com.dalrerel.cloudcoach.clue.viewmodel.CluesAddViewModel
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.comm.activity.SingleSelectMemberActivity
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_clues_tobe_fragment.*
import java.io.Serializable

class CluesToBeFragment : BaseFragment(), ClueGonghaiListView {

    companion object {
        const val REQUEST_SHARE_MEMBER = 1
        const val ASSIGN_USER_CODE = 6
    }

    var isEditeClue :Boolean = false
    var statusPosition = 0
    /**
     * Defaults to "myself" to match the myButton choice. The person branch sets it to a member id,
     * and the pool branch clears it to "".
     */
    var distri_user = "myself"
    /**
     * Empty unless a pool is chosen, and then it holds the pool's id as text. Every other branch
     * resets it to "".
     */
    var gonghai_cate: String? = "" //"公海id"
    /**
     * Kept as the string "1" or "0", not a Boolean. It follows checkboxTobe, or the saved value
     * given to refreshTobeView.
     */
    var is_back_to_adduser: String? = "0" // 1/0
    var selectMemberList: ArrayList<Member> = ArrayList()
    /**
     * The view model is built with this fragment, so it can call back through the
     * ClueGonghaiListView methods.
     */
    protected val addViewModel by lazy { CluesAddViewModel(this) }
    private var clueGonghaiList = ArrayList<CluesGonghaiListEntity>()
    private val participantdAdapter by lazy{
        ClueParticipantAdapter(requireActivity())
    }
    var clueSetMap = HashMap<String, Any>()

    override fun getLayoutId() = R.layout.ch_clues_tobe_fragment

    override fun onLoadGonghaiListSuccess(list: List<CluesGonghaiListEntity>?) {
        // Replaces the pool list that the ghButton dialog reads. The dialog's chosen position
        // indexes straight back into this list.
        this.clueGonghaiList = list as ArrayList<CluesGonghaiListEntity>
    }

    override fun onLoadGonghaiListFail(t: String?) {
        AppManager.showCommDialogMessage(requireActivity(), t)
    }

    fun getData(): HashMap<String, Any> {
        // Hands off to clientView and adds nothing of its own.
        return clientView.getData()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val spannableString = SpannableString(tobeText.text)
        // Colours the first character red and characters 1–2 black. tobeText must hold at least
        // three characters, or setSpan throws.
        spannableString.setSpan(ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(Color.BLACK), 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tobeText.text = spannableString

        personButton?.setImageResource(R.mipmap.ch_white_option_normal)
        myButton?.setImageResource(R.mipmap.ch_white_option_normal)
        ghButton?.setImageResource(R.mipmap.ch_white_option_normal)

        // Nothing changes here. The gonghai label, the check mark and distri_user are set
        // only when a non-empty pick comes back under ASSIGN_USER_CODE.
        personButton.setOnClickListener {
            val intent = Intent()
            intent.putExtras(Bundle())
            intent.setClass(requireActivity(), SingleSelectMemberActivity::class.java)
            startActivityForResult(intent, ASSIGN_USER_CODE)
        }

        myButton.setOnClickListener {
            // Resets both labels to their plain text and clears gonghai_cate. This way no earlier
            // person or pool choice stays on screen.
            ghText.text = "公海池"
            personText.text = "个人"
            personButton?.setImageResource(R.mipmap.ch_white_option_normal)
            ghButton?.setImageResource(R.mipmap.ch_white_option_normal)
            myButton?.setImageResource(R.mipmap.ch_white_option_checked)
            gonghai_cate = ""
            distri_user = "myself"
            partView.visibility = View.VISIBLE
        }

        ghButton.setOnClickListener {
            personText.text = "个人"
            // The item names keep the list's order, so the dialog's index i maps straight back to
            // clueGonghaiList[i]. If the pool list has not loaded yet, the dialog shows no items.
            val hashArray = ArrayList(clueGonghaiList.map{it.name})
            MaterialDialog.Builder(requireActivity())
                .cancelable(false)
                .title("请选择公海")
                .items(hashArray)
                .negativeText("取消")
                .itemsCallbackSingleChoice(statusPosition) { dialog: MaterialDialog, itemView: View?, i: Int, s: CharSequence? ->
                    partView.visibility = View.GONE
                    myButton?.setImageResource(R.mipmap.ch_white_option_normal)
                    personButton?.setImageResource(R.mipmap.ch_white_option_normal)
                    ghButton?.setImageResource(R.mipmap.ch_white_option_checked)
                    ghText.text = "公海池      " + clueGonghaiList[i].name
                    // For example, a pool with id 12 gives gonghai_cate "12" and distri_user "".
                    gonghai_cate = clueGonghaiList[i].id.toString()
                    distri_user = ""
                    statusPosition = i
                    false
                }.build().show()
        }

        checkboxTobe.setOnCheckedChangeListener{buttonView: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                // The checked state is turned into the "1"/"0" string that the rest of the
                // fragment reads.
                is_back_to_adduser = "1"
            } else {
                is_back_to_adduser = "0"
            }
        }

        participantView.layoutManager=object :GridLayoutManager(activity, 3){
            //禁止纵向滚动
            override fun canScrollVertically(): Boolean {
                return false
            }
            //按内容自动测量高度
            override fun isAutoMeasureEnabled(): Boolean {
                return true
            }
        }
        participantView.adapter = participantdAdapter
        editParticipantButton.setOnClickListener {
            val intent = Intent()
            val bundle = Bundle()
            bundle.putSerializable(Constants.SELECT_DATA_KEY, participantdAdapter.getSelectData() as Serializable?)
            intent.putExtras(bundle)
            intent.setClass(requireActivity(), SelectMemberActivity::class.java)
            startActivityForResult(intent, REQUEST_SHARE_MEMBER)
        }
        checkboxParticipant.setOnClickListener(View.OnClickListener {
            // A click has already flipped the checkbox, so this flips it back. Its checked state
            // then changes only in onActivityResult, after the member list returns.
            checkboxParticipant.isChecked = !checkboxParticipant.isChecked
            val intent = Intent()
            val bundle = Bundle()
            bundle.putSerializable(Constants.SELECT_DATA_KEY, participantdAdapter.getSelectData() as Serializable?)
            intent.putExtras(bundle)
            intent.setClass(requireActivity(), SelectMemberActivity::class.java)
            startActivityForResult(intent, REQUEST_SHARE_MEMBER)
        })
        // The participant area starts hidden. It appears once a myself or person choice is made,
        // or saved participants are loaded.
        partView.visibility = View.GONE
        addViewModel.loadGonghaiListData()
    }

    fun settingClueGroup() {
        // clueSetMap must hold "send_back_status" as a HashMap, or the cast throws. A status of
        // "1" hides the send-back checkbox.
        if ((clueSetMap["send_back_status"] as HashMap<String, Any>)["status"].toString() == "1"){
            checkboxTobe.visibility = View.GONE
        } else {
            checkboxTobe.visibility = View.VISIBLE
        }
    }

    //刷新tobe的显示
    fun refreshTobeView(data: HashMap<String, Any>?) {
        // data must hold "head" as a map with a "partner_arr" list, or the casts throw. Each
        // entry's head, realname and userid are copied into a new Member.
        val dataForParticpant = (data?.get("head") as HashMap<String, Any>)["partner_arr"] as ArrayList<HashMap<String, *>>
        selectMemberList = ArrayList<Member>()
        dataForParticpant.forEach() {
            val member = Member()
            member.head = it["head"].toString()
            member.name = it["realname"].toString()
            member.id = it["userid"].toString()
            selectMemberList.add(member)
        }
        if (selectMemberList.size > 0) {
            partView.visibility = View.VISIBLE
        } else {
            partView.visibility = View.GONE
        }
        participantdAdapter.setDataList(selectMemberList)

        if (selectMemberList.size == 0) {
            editParticipantButton.visibility = View.GONE
            checkboxParticipant.isChecked = false
        } else {
            editParticipantButton.visibility = View.VISIBLE
            checkboxParticipant.isChecked = true
        }

        // These are locked after initView set the listeners, because setting a listener makes a
        // view clickable again.
        myButton.isClickable = false
        personButton.isClickable = false
        ghButton.isClickable = false
        checkboxTobe.isClickable = false

        // Kotlin's toString on a null gives "null". So a missing "type" matches no branch, and
        // both destination fields stay "".
        val type = data?.get("type").toString()
        gonghai_cate = ""
        distri_user = ""
        // A missing value turns into "null" here. The checkbox below then ends up unchecked.
        is_back_to_adduser = data?.get("is_back_to_adduser").toString()

        when(type){
            "1" ->{
                gonghai_cate = ""
                distri_user = data?.get("distri_user").toString()
                myButton?.setImageResource(R.mipmap.ch_white_option_checked)
            }
            "2" ->{
                gonghai_cate = ""
                distri_user = data?.get("distri_user").toString()
                personButton?.setImageResource(R.mipmap.ch_white_option_checked)
                personText.text = "个人      " + data?.get("realname")
            }
            "3" ->{
                // For type "3" with gonghai_id 7, gonghai_cate becomes "7" and the pool label gets
                // "gonghai_category" added to it.
                gonghai_cate = data?.get("gonghai_id").toString()
                distri_user = ""
                ghButton?.setImageResource(R.mipmap.ch_white_option_checked)
                ghText.text = "公海池      " + data?.get("gonghai_category")
            }
        }
        checkboxTobe.isChecked = is_back_to_adduser == "1"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns here and leaves every field and view as it was.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_SHARE_MEMBER -> {
                // The returned list replaces the current selection in full. An empty list unchecks
                // the checkbox and hides the edit button. partView is left alone.
                val listData = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>
                selectMemberList = listData
                if (selectMemberList.size == 0) {
                    editParticipantButton.visibility = View.GONE
                    checkboxParticipant.isChecked = false
                } else {
                    checkboxParticipant.isChecked = true
                    editParticipantButton.visibility = View.VISIBLE
                }
                participantdAdapter?.setDataList(listData)
            }
            ASSIGN_USER_CODE -> {
                val selectUserResult = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>
                // An empty result changes nothing. Otherwise only the first member is used as the
                // person destination.
                if (selectUserResult.isNotEmpty()) {
                    myButton?.setImageResource(R.mipmap.ch_white_option_normal)
                    ghButton?.setImageResource(R.mipmap.ch_white_option_normal)
                    personButton?.setImageResource(R.mipmap.ch_white_option_checked)

                    val userMember = selectUserResult[0]
                    personText!!.text = "个人      " + userMember.name
                    ghText.text = "公海池"
                    gonghai_cate = ""
                    // A member with no id leaves distri_user as "".
                    distri_user = if (userMember.id != null) userMember.id!! else ""

                    partView.visibility = View.VISIBLE
                }
            }
        }
    }

}
