/*
 * Shows one clue's details in four parts: a basic-info panel, a system-info panel, a five-column
 * grid of participant members, and a list of custom fields. initView registers each panel's field
 * keys, wires up the participant grid, and only then calls the base initView. setData rebuilds the
 * system panel, fills both panels from the detail maps, turns partner entries into Member rows,
 * and decides whether the grid can be edited. Members are added through gotoAddJoined,
 * SelectMemberActivity and onActivityResult, and removed through the adapter's delete callback.
 * Both go through the view model, whose results come back through the LoadSucessView and DelView
 * methods, each shown as a dialog.
 */
package com.dalrerel.cloudcoach.clue.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.fragment.ProjectCustomClientAdapter
import com.dalrerel.cloudcoach.clue.adapter.ClueDetailParticipantMemberAdapter
import com.dalrerel.cloudcoach.clue.viewmodel.ClueDetailViewModel
import com.dalrerel.cloudcoach.comm.activity.SelectMemberActivity
import com.dalrerel.cloudcoach.comm.model.CommMember
import com.dalrerel.cloudcoach.comm.model.Member
import com.dalrerel.cloudcoach.comm.view.DelView
import com.dalrerel.cloudcoach.comm.view.LoadSucessView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectCustomBean
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.RecycleViewDivider
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class ClueDetailBaseInfoFragment: ClueDetailBaseFragment(), LoadSucessView, DelView {

    companion object {
        /**
         * Starts SelectMemberActivity and identifies its result in onActivityResult, so both
         * places must use this same value.
         */
        const val REQUEST_JOINED_CODE = 1
    }

    override fun onDelSuccess(t: Any?) {
        AppManager.showCommDialogMessage(activity, "删除成功！")
    }

    override fun onDelFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }

    /**
     * A successful add and a failed add each show fixed text, and the failure text is shown
     * whatever t holds; loadPushComplete shows the message it is given.
     */
    override fun loadSucessComplete(t: String?) {
        AppManager.showCommDialogMessage(activity, "添加成功！")
    }

    override fun loadPushComplete(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }

    override fun loadFail(t: String?) {
        AppManager.showCommDialogMessage(activity, "添加失败！")
    }

    private var projectCustomClientAdapter: ProjectCustomClientAdapter? = null
    /**
     * Built on first access, and requireActivity throws if the fragment is not attached at that
     * moment; initView is the first place that touches it.
     */
    private val joinedAdapter: ClueDetailParticipantMemberAdapter by lazy {
        ClueDetailParticipantMemberAdapter(requireActivity())
    }
    private val list: ArrayList<ProjectCustomBean> = arrayListOf()
    /**
     * Gets this fragment as its view, so add and delete results come back to the callback methods
     * above.
     */
    private val viewModel: ClueDetailViewModel by lazy {
        ClueDetailViewModel(this)
    }

    /**
     * Holds the last selection returned by SelectMemberActivity.
     */
    private var memberList: ArrayList<Member> = arrayListOf()

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Each key must match a key in the map later passed to setValue, or that row gets no
        // value; the second argument is the row's label.
        requireView().findViewById<DetailBodyView>(R.id.baseDetailView).apply {
            addItem("number", "编号")
            addItem("name", "姓名")
            addItem("corp_name", "公司")
            addItem("trade", "行业")
            addItem("dep", "部门")
            addItem("position", "职位")
            addItem("phone", "手机")
            addItem("sex", "性别")
            addItem("tel", "电话")
            addItem("wechat", "微信")
            addItem("qq", "QQ")
            addItem("email", "邮箱")
            addItem("pro_city_area", "区域")
            addItem("address", "地址")
            addItem("postcode", "邮编")
            addItem("source_name", "来源")
            addItem("note", "备注")
            addItem("status", "状态")
        }

        requireView().findViewById<DetailBodyView>(R.id.systemDetailView).apply {
            addItem("last_fo_time", "最新跟进")
            addItem("realname", "负责")
            addItem("dep", "部门")
            addItem("addname", "创建人")
            addItem("edit_user", "修改人")
            addItem("distri_user", "分配人")
            addItem("addtime", "创建时间")
            addItem("edit_time", "修改时间")
            addItem("distri_time", "分配时间")
            addItem("return_times", "转手次数")
        }

        // Vertical scrolling is off and auto-measure is on, so the grid measures to its full
        // height instead of scrolling inside itself.
        val joinedManager = object : GridLayoutManager(activity, 5) {
            override fun canScrollVertically(): Boolean {
                return false
            }
            override fun isAutoMeasureEnabled(): Boolean = true
        }
        this.view?.findViewById<RecyclerView>(R.id.joinedUserListView)
            ?.layoutManager = joinedManager
        this.view?.findViewById<RecyclerView>(R.id.joinedUserListView)
            ?.adapter = joinedAdapter
        joinedAdapter.addItemListener(object : ClueDetailParticipantMemberAdapter.ItemListener {
            override fun onDelComplete(userid: String?) {
                viewModel.deletePartnersWith(userid, detailData?.detail?.clue_id.toString())
            }

            override fun onAddClick() {
                gotoAddJoined()
            }

            // Clicks on a member's head are ignored.
            override fun onHeadClick(s: String) {
            }

        })
        // The grid starts empty until setData supplies the partners.
        joinedAdapter.dataList = arrayListOf()

        // The base initView runs last, after the panels and the grid are set up.
        super.initView(view, savedInstanceState)
    }

    override fun setData() {
        // Clearing first means repeated calls do not stack duplicate rows, and it lets the
        // return-reason row depend on the current clue type.
        requireView().findViewById<DetailBodyView>(R.id.systemDetailView).clear()
        requireView().findViewById<DetailBodyView>(R.id.systemDetailView).apply {
            addItem("last_fo_time", "最新跟进")
            addItem("realname", "负责")
            addItem("dep", "部门")
            addItem("addname", "创建人")
            addItem("edit_user", "修改人")
            addItem("distri_user", "分配人")
            addItem("addtime", "创建时间")
            addItem("edit_time", "修改时间")
            addItem("distri_time", "分配时间")
            addItem("return_times", "转手次数")
        }
        // The return-reason row is added for every clue_type except "2", including when the type
        // is null.
        if (detailData?.detail?.clue_type != "2") {
            requireView().findViewById<DetailBodyView>(R.id.systemDetailView)
                .addItem("return_reason", "退回理由")
        }
        // The basic object is turned into JSON and parsed back into a map, so setValue can look up
        // each value by the keys registered in initView.
        requireView().findViewById<DetailBodyView>(R.id.baseDetailView)
            .setValue(JSONExtension.parseMap(JSONExtension.toJSONString(detailData?.detail?.basic)))
        requireView().findViewById<DetailBodyView>(R.id.systemDetailView)
            .setValue(JSONExtension.parseMap(JSONExtension.toJSONString(detailData?.detail?.system)))

        val partners = detailData?.head?.partner_arr
        val members = ArrayList<Member>()
        // Each partner becomes a Member with its realname, userid and head; a null entry still
        // adds a Member whose fields are all null.
        partners?.forEach {
            val member = Member()
            member.name = it?.realname
            member.id = it?.userid
            member.head = it?.head
            members.add(member)
        }

        // Editing is allowed only when save_clue is 1 and is_share_user is exactly "0"; for
        // example, save_clue 1 with is_share_user "1" gives false.
        if (detailData?.jurisdiction?.save_clue == 1) {
            joinedAdapter.canEdit = detailData?.is_share_user == "0" // 共享不可编辑
        } else {
            joinedAdapter.canEdit = false
        }

        joinedAdapter.setDataList(members)
        refreshCustomData(detailData?.customDataList)
    }

    /**
     * Each call builds a new adapter and layout manager, which replace whatever the list held
     * before.
     */
    fun refreshCustomData(customList: List<ProjectCustomBean>?){
        val mLayoutManager: LinearLayoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        projectCustomClientAdapter = ProjectCustomClientAdapter(requireActivity())
        view?.findViewById<RecyclerView>(R.id.listView)?.adapter = projectCustomClientAdapter
        view?.findViewById<RecyclerView>(R.id.listView)?.layoutManager = mLayoutManager

        projectCustomClientAdapter?.dataList = customList

        // A divider is added only if the list has none yet, because this method can run many times
        // on the same RecyclerView and each run would otherwise add another line.
        view?.findViewById<RecyclerView>(R.id.listView)?.takeIf { rv -> (0 until rv.itemDecorationCount).none { rv.getItemDecorationAt(it) is RecycleViewDivider } }?.addItemDecoration(
            RecycleViewDivider(requireActivity(), LinearLayoutManager.HORIZONTAL, 1, ContextCompat.getColor(requireActivity(), R.color.line_color))
        )
    }

    override fun getLayoutId(): Int = R.layout.ch_clue_detail_base_info_fragment


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed selection leaves the participants unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_JOINED_CODE) {
            // The selection is read from the extras under SELECT_DATA_KEY as a list of Member,
            // kept in memberList, and sent with the clue id to be added.
            memberList = data?.extras?.get(Constants.SELECT_DATA_KEY) as ArrayList<Member>
            viewModel.addPartnersWithArray(memberList, detailData?.detail?.clue_id.toString())
        }
    }

    private fun gotoAddJoined() {
        // Builds an id map of the currently selected members on a new thread, then, back on the
        // main thread, passes it under FILTER_DATA_KEY to SelectMemberActivity, started for a
        // result with REQUEST_JOINED_CODE.
        Observable.just(REQUEST_JOINED_CODE)
            .flatMap {
                Observable.just(memberList2IdMap(joinedAdapter.getSelected()))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe {
                val intent = Intent()
                val bundle = Bundle()
                bundle.putSerializable(Constants.FILTER_DATA_KEY, it)
                intent.putExtras(bundle)
                intent.setClass(requireActivity(), SelectMemberActivity::class.java)
                startActivityForResult(intent, REQUEST_JOINED_CODE)
            }
    }

    /**
     * Each commId is used as both key and value, and a null id becomes an empty string, so several
     * null ids collapse into one entry; a null list gives an empty map.
     */
    private fun memberList2IdMap(list: ArrayList<CommMember>?): HashMap<String, String> {
        val map = HashMap<String, String>()
        list?.forEach {
            map[it.commId?:""] = it.commId?:""
        }
        return map
    }

}
