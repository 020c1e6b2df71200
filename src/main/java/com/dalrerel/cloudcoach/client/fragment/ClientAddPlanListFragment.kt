/*
 * Lets the user pick a business-plan template for a client and save a named plan from it. initView
 * creates a ClientBusinessPlanModel with this fragment as its callback. Load results come back
 * through refreshComplete or refreshFail, and save results come back through onAddSuccess or
 * onAddFail. Clicking a row marks that one template as selected. rightButtonClick then asks for a
 * plan name and sends the template id, client_id and name to the view model. searchPlanWithKeyWord
 * reloads the template list filtered by a keyword.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.adapter.ClientBusinessAddPlanListAdapter
import com.dalrerel.cloudcoach.client.model.ClientBusinessAddPlanListModel
import com.dalrerel.cloudcoach.client.viewmodel.ClientBusinessPlanModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.AddView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.widget.ToastUtil
import kotlinx.android.synthetic.main.ch_client_business_add_plan_fragment.*
import org.greenrobot.eventbus.EventBus

class ClientAddPlanListFragment : BaseFragment(), AddView, RefreshItemView<ClientBusinessAddPlanListModel> {
    private var adapter: ClientBusinessAddPlanListAdapter? = null
    private var clientBusinessPlanViewModel: ClientBusinessPlanModel? = null
    /**
     * Last non-empty load result; row clicks index into its list, so it must match what the
     * adapter shows.
     */
    private var itemModel: ClientBusinessAddPlanListModel? = null
    /**
     * Template chosen by the last click; rightButtonClick reads it, and a new search does not
     * reset it.
     */
    var selectModel: ClientBusinessAddPlanListModel.ListEntity? = null
    /**
     * Sent along with the template id in saveRelationData.
     */
    var client_id: String? = ""
    /**
     * Runs when saveRelationData succeeds and posts OnAddPlanSucess on the default EventBus for
     * subscribers.
     */
    override fun onAddSuccess(t: Any?) {
        EventBus.getDefault().post(Event.OnAddPlanSucess())
    }

    override fun onAddFail(t: String?) {
        AppManager.showCommDialogMessage(activity, t)
    }

    override fun refreshComplete(t: ClientBusinessAddPlanListModel?) {
        // An empty list shows the empty state and leaves itemModel and the adapter unchanged. A
        // null list does not count as empty here and reaches the success branch.
        if (t?.data?.list?.isEmpty() == true) {
            statusView.onEmpty()
        } else {
            statusView?.onSuccess()
            itemModel = t
            adapter?.setDataList(t?.data?.list)

        }
    }

    override fun refreshFail(t: String?) {
        statusView?.onFail()
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        statusView.bindView(this)
        adapter = ClientBusinessAddPlanListAdapter(requireActivity())
        listView?.layoutManager = LinearLayoutManager(activity)
        listView?.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        listView?.adapter = adapter
        adapter?.setOnItemClick(object : BaseAdapter.OnItemClick {
            // Enforces a single selection: every entry's isSelect is cleared, then only the
            // clicked entry is set. The copied list holds the same entity objects, so the flags
            // also change inside itemModel. For example, clicking row 2 after row 0 leaves only
            // row 2 selected.
            override fun onItemClick(view: View, position: Int) {

                var list = ArrayList<ClientBusinessAddPlanListModel.ListEntity>(
                    itemModel?.data?.list!!
                )
                list.forEach {
                    it.isSelect = false
                }

                selectModel = itemModel?.data?.list!![position]
                itemModel?.data?.list!!.forEachIndexed { index, listEntity ->
                    if (index == position) {
                        selectModel!!.isSelect = true
                        list[position] = selectModel!!
                    }
                }
                adapter?.setDataList(list)
                adapter?.notifyDataSetChanged()
            }
        })

        // The view model reports through this fragment's AddView and RefreshItemView methods, so
        // it must exist before loadFirst.
        clientBusinessPlanViewModel = ClientBusinessPlanModel(this)
        loadFirst()
    }

    override fun getLayoutId(): Int {

        return R.layout.ch_client_business_add_plan_fragment
    }

    /**
     * Needs a selected template, otherwise it shows a toast. The dialog pre-fills the input with
     * the template's name. Confirming with empty text shows a toast and sends nothing. Otherwise
     * the template id, client_id and entered name go to saveRelationData, whose result arrives in
     * onAddSuccess or onAddFail.
     */
    fun rightButtonClick() {
        if (selectModel != null) {
            // A null isSelect passes this check; only an explicit false is rejected.
            if (selectModel?.isSelect != false) {
                var dialog2 =
                    MaterialDialog.Builder(requireActivity()).title("请输入经营计划名称").input(
                        "您的姓名", selectModel?.name
                    ) { dialog, input ->
                        Log.i("yqy", "输入的是：" + input)
                    }.positiveText("确定").onPositive { dialog, which ->
                        if (dialog.inputEditText?.text?.isEmpty() == true) {
                            ToastUtil.showShortToast("请输入经营计划名称！")
                            return@onPositive
                        }
                        clientBusinessPlanViewModel?.saveRelationData(
                            selectModel?.id, client_id, dialog.inputEditText?.text.toString()
                        )
                    }.negativeText("取消").build()
                dialog2.show()

            } else {
                ToastUtil.showShortToast("请选择模版！")
            }

        } else {
            ToastUtil.showShortToast("请选择模版！")
        }
    }


    /**
     * Shows the loading state, then requests the full list with an empty keyword.
     */
    private fun loadFirst() {
        statusView?.onLoad()
        clientBusinessPlanViewModel?.loadModuleListData("")
    }

    /**
     * Unlike loadFirst, this does not switch statusView to loading. Results still arrive through
     * refreshComplete or refreshFail.
     */
    fun searchPlanWithKeyWord(keyword: String?) {
        clientBusinessPlanViewModel?.loadModuleListData(keyword)
    }
}
