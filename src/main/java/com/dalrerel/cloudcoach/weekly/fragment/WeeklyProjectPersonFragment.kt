/*
 * Shows a searchable list of ProjectListSub rows. The full data is kept in allList, and the search
 * box filters it. Each edit in the search box, and each call to setDataList, re-runs filter with
 * the current text. filter passes either the whole list or the matching subset to the inner
 * Adapter. The delete button only empties the box, and the text watcher then restores the full
 * list and hides the button.
 */
package com.dalrerel.cloudcoach.weekly.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.project.model.ProjectListSub
import com.dalrerel.cloudcoach.project.viewholder.ProjectListChildViewHolder
import kotlinx.android.synthetic.main.ch_weekly_project_person_fragment.*

class WeeklyProjectPersonFragment : BaseFragment() {
    // The adapter is created lazily because requireActivity only works once the fragment is
    // attached, so the adapter is built on first use in initView rather than at construction.
    private val adapter: Adapter by lazy {
        Adapter(requireActivity())
    }

    // This is the unfiltered source list. filter always starts from it, so typing a shorter
    // keyword brings back rows that a longer one hid.
    private val allList = ArrayList<ProjectListSub>()

    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        listView.adapter = adapter
        val manager = LinearLayoutManager(requireActivity())
        listView.layoutManager = manager
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear button stays hidden while the box is empty and appears as soon as
                // there is any text.
                deleteButton.visibility = if (s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
                filter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        deleteButton.setOnClickListener {
            // Setting empty text fires afterTextChanged, which hides the button and shows the full
            // list again.
            editSearch.setText("")
        }
    }

    fun setDataList(list: List<ProjectListSub>?) {
        allList.clear()
        list.takeIf { it != null }?.apply {
            allList.addAll(this)
        }
        // This re-applies the current keyword to the new data. The safe calls turn a missing view
        // or text into an empty string, which shows every row.
        filter(editSearch?.text?.toString().orEmpty())
    }

    private fun filter(keyword: String) {
        // An empty keyword skips filtering and shows allList as is.
        if (TextUtils.isEmpty(keyword)) {
            adapter.setDataList(allList)
        } else {
            allList.filter {
                // contains is case-sensitive, and a row with a null name never matches. For
                // example, the keyword "Al" keeps "Alpha" but not "alpha".
                it.name?.contains(keyword) == true
            }.apply {
                adapter.setDataList(this)
            }
        }
    }

    override fun getLayoutId() = R.layout.ch_weekly_project_person_fragment

    inner class Adapter(context: Context) : BaseAdapter<ProjectListSub>(context) {
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val e = dataList?.get(position)
            // The cast relies on getViewHolder below creating every holder as a
            // ProjectListChildViewHolder.
            val viewHolder = holder as ProjectListChildViewHolder
            viewHolder.bindView(viewHolder, e!!)
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ProjectListChildViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_weekly_project_list_child_item
        }
    }
}
