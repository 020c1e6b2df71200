/*
 * Shows a pie chart and a funnel chart for one client, with a dialog for switching the funnel
 * type. startLoad asks the view model for the funnel list and for chart data for clientID and
 * selectFunnelID. loadComplete fills funnelList, which supplies the dialog's entries. The
 * FunnelChartView callbacks pass script strings that ChartsView draws. Picking an entry stores its
 * id and index and reloads only the chart data, for the same client.
 */
package com.dalrerel.cloudcoach.client.fragment

import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.client.model.ClientDetaiPieAndFunnelModel
import com.dalrerel.cloudcoach.client.model.ClientFunnelListEntity
import com.dalrerel.cloudcoach.client.viewmodel.ClientDetailViewModel
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.weekly.view.FunnelChartView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.chartsview.ChartsView

class ClientDetailFunnelFragment : BaseFragment(), FunnelChartView,LoadListView<ClientFunnelListEntity> {

    private val viewModel by lazy { ClientDetailViewModel(this) }


    override fun getLayoutId(): Int {
        return R.layout.ch_client_funnel_fragment
    }

    override fun startLoad() {
        viewModel.loadFunnelDataList()
        viewModel.loadPieAndFunnelData(clientID,selectFunnelID)
    }

    /**
     * The index preselected in the dialog. It starts at 0 and follows each pick, so it matches a
     * position in funnelList.
     */
    var itemPosition = 0
    var clientID = ""

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Loads at once only if clientID was set before the view was built. Otherwise
        // refreshFunnelData starts the load later.
        if(clientID != ""){
            startLoad()
        }
        requireView().findViewById<NormalTextView>(R.id.leftTextView).setOnClickListener {
            // Names are added in funnelList order, so the dialog's index which maps straight back
            // to funnelList[which].
            val mutableList = mutableListOf<String?>()
            funnelList.forEach {
                mutableList.add(it.name)
            }
            MaterialDialog.Builder(requireActivity())
                .cancelable(false)
                .title("请选择漏斗类型")
                .items(mutableList)
                .negativeText("取消")
                .itemsCallbackSingleChoice(
                    itemPosition,
                    MaterialDialog.ListCallbackSingleChoice { dialog, view, which, text ->
                        selectFunnelID = funnelList[which].id.toString()
                        requireView().findViewById<NormalTextView>(R.id.leftTextView).setText(text)
                        // Remembered so the dialog reopens with this entry checked.
                        itemPosition = which
                        // Reloads only the pie and funnel data. The funnel list itself is not
                        // fetched again.
                        viewModel.loadPieAndFunnelData(clientID,selectFunnelID)
                        return@ListCallbackSingleChoice false
                    })
                .build()
                .show()
        }
    }


    private var clientName: String = ""

    /**
     * Empty until a type is picked in the dialog, so the first load sends it as empty.
     */
    private var selectFunnelID = ""

    private var funnelList = ArrayList<ClientFunnelListEntity>()

    override fun loadFail(t: String?) {

    }

    /**
     * Shows the failure message in the app's common dialog.
     */
    override fun onLoadFail(msg: String?) {
        AppManager.showCommDialogMessage(context, msg)
    }

    override fun onPieSuccess(item: ClientDetaiPieAndFunnelModel?, js: String?) {
        requireView().findViewById<ChartsView>(R.id.pieChartView).visibility = View.VISIBLE
        requireView().findViewById<ChartsView>(R.id.pieChartView).drawComm(js, "test2")
    }

    override fun onFunnelSuccess(item: ClientDetaiPieAndFunnelModel?, js: String?) {
        requireView().findViewById<ChartsView>(R.id.funnelChartView).visibility = View.VISIBLE
        requireView().findViewById<ChartsView>(R.id.funnelChartView).drawComm(js, "test3")
        // Height grows with the number of stages. For example, 4 stages give 4 * 130 + 350 = 870.
        // item and its stage_list must be non-null here.
        requireView().findViewById<ChartsView>(R.id.funnelChartView).layoutParams.height =
            item?.stage_list?.size!! * 130 + 350
        // Unlike the funnel chart, the pie chart gets a fixed height.
        requireView().findViewById<ChartsView>(R.id.pieChartView).layoutParams.height =
            1000
        requireView().findViewById<ChartsView>(R.id.pieChartView).setVerticalGravity(
            (requireView().findViewById<ChartsView>(R.id.funnelChartView).bottom)
        )
    }

    /**
     * 刷新漏斗视图
     */
    fun refreshFunnelData() {
        // Runs both loads again: the funnel list and the chart data for the current selection.
        startLoad()
    }

    override fun loadComplete(data: List<ClientFunnelListEntity?>?) {
        // The existing list is replaced by the loaded entries.
        funnelList.clear()
        // data must be non-null for this cast to succeed.
        funnelList.addAll(data as Collection<ClientFunnelListEntity>)
    }
}
