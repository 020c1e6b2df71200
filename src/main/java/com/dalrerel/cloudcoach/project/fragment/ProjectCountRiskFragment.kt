/*
 * Shows lost-deal risk statistics for a chosen time period, with a nested project list fragment
 * beneath the risk bars. The fragment implements the load and refresh callback interfaces and
 * passes itself to the view model. startLoad begins the first load, whose result arrives in
 * loadComplete or loadFail. A period picked in the time view, or one set through setCustomTime,
 * shows a loading dialog and calls viewModel.changeTime; refreshComplete or refreshFail then
 * closes that dialog. The caption field holds the chosen period's label and is used to build the
 * title text.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.efs.sdk.base.core.util.Log
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.view.LoadItemView
import com.dalrerel.cloudcoach.comm.view.RefreshItemView
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.widget.LoadingDialog
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.model.ProjectCountRiskBean
import com.dalrerel.cloudcoach.project.viewmodel.ProjectCountRiskViewModel
import com.dalrerel.cloudcoach.project.widget.ProjectCountTimeNavigationView
import com.dalrerel.cloudcoach.widget.NormalTextView
import com.dalrerel.cloudcoach.widget.StatusView

class ProjectCountRiskFragment : BaseFragment(), RefreshItemView<ProjectCountRiskBean>,
    LoadItemView<ProjectCountRiskBean> {

    /**
     * The same lazily created instance is placed into R.id.fragment by initView and is then
     * refreshed with project ids by refreshSub after every load or refresh.
     */
    private val projectCountListFragment by lazy {
        ProjectCountListFragment()
    }
    /**
     * It calls requireActivity, so it must first be touched only while the fragment is attached.
     */
    private val adapter by lazy {
        Adapter(requireActivity())
    }
    private val viewModel: ProjectCountRiskViewModel by lazy {
        ProjectCountRiskViewModel(this)
    }

    /**
     * Only a time-view selection changes this, so a range set through setCustomTime keeps the
     * previous caption in the title.
     */
    var caption: String? = "本月"

    override fun getLayoutId(): Int {
        return R.layout.ch_project_count_risk_fragment
    }

    /**
     * Only the first load rebuilds the time navigation and marks the status view successful;
     * refreshComplete does neither.
     */
    override fun loadComplete(t: ProjectCountRiskBean?) {
        initTimeDate(t)

        // The empty-data wording is used only when graph is a non-null empty list; a null response
        // or a null graph makes the comparison false and shows the risk wording.
        this.setTextViewTitle(this.caption, t?.graph?.isEmpty() == true)

        adapter.setDataList(t?.graph)
        requireView().findViewById<StatusView>(R.id.statusView).onSuccess()

        refreshSub(t)
    }

    /**
     * Leaves the time navigation untouched, so the user's chosen period stays selected.
     */
    override fun refreshComplete(t: ProjectCountRiskBean?) {
        LoadingDialog.getInstance().dismiss()

        this.setTextViewTitle(this.caption, t?.graph?.isEmpty() == true)

        adapter.setDataList(t?.graph)

        refreshSub(t)
    }


    /**
     * Joins the non-empty project ids with commas, for example ids 12, empty and 34 give "12,34".
     * A null pro_list gives an empty string, which is still passed to the child list.
     */
    private fun refreshSub(t: ProjectCountRiskBean?) {
        val stringBuilder = StringBuilder()
        t?.pro_list?.let {
            for (sub in it) {
                if (!TextUtils.isEmpty(sub.id)) {
                    // The separator goes only before the second and later ids, so the result never
                    // starts or ends with a comma.
                    if (stringBuilder.isNotEmpty()) {
                        stringBuilder.append(",")
                    }
                    stringBuilder.append(sub.id)
                }
            }
        }
        Log.d("*******", stringBuilder.toString())
        projectCountListFragment.refresh(stringBuilder.toString())
    }


    override fun loadFail(t: String?) {
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(activity, t)
    }

    override fun refreshFail(t: String?) {
        // Closes the dialog that onChange or setCustomTime opened before the failure is shown.
        LoadingDialog.getInstance().dismiss()
        requireView().findViewById<StatusView>(R.id.statusView).onFail()
        AppManager.showCommDialogMessage(activity, t)
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<StatusView>(R.id.statusView).bindView(this)
        replaceFragment(R.id.fragment, projectCountListFragment)

        requireView().findViewById<ProjectCountTimeNavigationView>(R.id.timeView)
            .setSelectChange(object : ProjectCountTimeNavigationView.SelectChange {
                override fun onChange(t: ProjectCountTimeNavigationView.ItemData?) {
                    LoadingDialog.getInstance(activity).show()

                    // The caption is stored before the request so the title shows the new period
                    // at once; passing false keeps the risk wording until data arrives.
                    this@ProjectCountRiskFragment.caption = t?.currCaption

                    this@ProjectCountRiskFragment.setTextViewTitle(caption, false)
                    viewModel.changeTime(t?.currKey, t?.currValue)
                }
            })

        // The list is laid out inside the page and must not scroll on its own
        requireView().findViewById<RecyclerView>(R.id.riskListView).layoutManager =
            object : LinearLayoutManager(activity) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }

        requireView().findViewById<RecyclerView>(R.id.riskListView).adapter = adapter

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // startLoad needs the created view because it looks up the status view through
        // requireView.
        startLoad()
    }


    /**
     * A null caption is turned into the text "null" at the front of the title, because nullable
     * strings are concatenated that way.
     */
    private fun setTextViewTitle(caption: String?, isEmptyData: Boolean) {
        if (isEmptyData) {
            requireView().findViewById<NormalTextView>(R.id.textViewTitle)
                .setText(caption + "没有丢单的项目！")
        } else {
            requireView().findViewById<NormalTextView>(R.id.textViewTitle)
                .setText(caption + "丢单的项目中，主要存在着如下风险：")
        }
    }

    /**
     * On every full load the selection is reset to the "month" key, and the items are built by the
     * view model from the four period values in the response.
     */
    private fun initTimeDate(t: ProjectCountRiskBean?) {
        requireView().findViewById<ProjectCountTimeNavigationView>(R.id.timeView)
            .checkedKey = "month"
        requireView().findViewById<ProjectCountTimeNavigationView>(R.id.timeView)
            .setDataList(
                viewModel.initDate(
                    t?.this_week,
                    t?.this_month,
                    t?.this_quarter,
                    t?.this_year
                )
            )
    }


    override fun startLoad() {
        requireView().findViewById<StatusView>(R.id.statusView).onLoad()
        viewModel.loadData()
    }

    /**
     * A custom range is sent under the "custom_time" key; the result arrives through
     * refreshComplete, which closes the dialog opened here.
     */
    fun setCustomTime(value: String?) {
        LoadingDialog.getInstance(activity).show()
        viewModel.changeTime("custom_time", value)
    }


    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var processBar: ProgressBar? = itemView.findViewById(R.id.processBar)
        var textCaption: TextView? = itemView.findViewById(R.id.textCaption)
    }

    inner class Adapter(context: Context) : BaseAdapter<ProjectCountRiskBean.GraphEntity>(context) {
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            holder as ViewHolder

            // Missing values fall back to 0, so an item named Price with count 3 shows "Price（3）",
            // and a null item shows "null（0）" with an empty bar.
            val bean = dataList?.get(position)
            val value = bean?.count ?: 0
            // The bar is filled from process, while the number in the caption comes from count.
            holder.processBar?.progress = bean?.process ?: 0
            holder.textCaption?.text = bean?.name + "（" + value + "）"
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_project_risk_item
        }
    }
}
