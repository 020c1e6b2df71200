/*
 * Shows a non-scrolling list of HTML-formatted contrast strings from a
 * ProjectCountBottleneckBean.DisposeArrEntity. A caller passes the entity to bindContrastDate,
 * which stores it and loads its contrast list into the lazily built adapter. onHiddenChanged
 * reloads the stored entity each time the fragment becomes visible again. Each row renders its
 * string through Html.fromHtml into a TextView.
 */
package com.dalrerel.cloudcoach.project.fragment

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.interface_.Loading
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectCountBottleneckBean
import com.dalrerel.cloudcoach.widget.StatusView
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.ch_project_count_bottleneck_contrast_fragment.*

class ProjectCountBottleneckContrastFragment : BaseFragment() {

    // Held so the list can be refilled when the fragment is shown again; null until
    // bindContrastDate runs.
    private var data: ProjectCountBottleneckBean.DisposeArrEntity? = null
    // Built on first use, by initView or bindData; requireActivity throws if the fragment is not
    // attached then.
    private val adapter: Adapter by lazy {
        Adapter(requireActivity())
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        statusView.bindView(this)
        // Vertical scrolling is disabled for this list
        val manager = object : LinearLayoutManager(
            activity
        ) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        contrastListView.layoutManager = manager
        contrastListView.adapter = adapter
    }


    // If this runs before initView, the same lazy adapter is filled first and attached to the list
    // later.
    fun bindContrastDate(t: ProjectCountBottleneckBean.DisposeArrEntity?) {
        this.data = t
        bindData(t)
    }

    private fun bindData(t: ProjectCountBottleneckBean.DisposeArrEntity?) {
        // A null entity leaves the rows already shown in place.
        t?.let {
            adapter.setDataList(it.contrast)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden){
           bindData(data)
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var contrastText: TextView? = itemView.findViewById(R.id.contrastText)

    }

    inner class Adapter(context: Context) : BaseAdapter<String>(context) {
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            holder as ViewHolder
            val item = dataList?.get(position)
            holder.contrastText?.text = Html.fromHtml(item)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_project_bottleneck_contrast_item
        }

    }

    private fun toChangeString(d: Double?): String {
        // The pattern keeps at most one decimal, so 12.0 becomes "12" and 3.46 becomes "3.5".
        return DecimalFormat("#.#")
            .format(d)
            .toString()
    }

    // For example ("共", "3", "项") gives "共<font color=#24b673>3</font>项".
    private fun formatTextHtml(text: String, count: String, other: String): String {
        return "$text<font color=#24b673>$count</font>$other"
    }

    // For example ("5项", 2.0) gives "5项，低于行业2%", while a null, zero or negative d returns unit
    // unchanged.
    private fun underCount(unit: String, d: Double?) =
        if (d != null && d > 0) "$unit，低于行业${toChangeString(d)}%" else unit

    override fun getLayoutId(): Int {
        return R.layout.ch_project_count_bottleneck_contrast_fragment
    }
}
