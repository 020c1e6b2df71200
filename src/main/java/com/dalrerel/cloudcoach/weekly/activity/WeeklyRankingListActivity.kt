/*
 * Shows a ranking list of members taken from a RateDetailItem passed in the launching intent, with
 * a back button and a fixed title. initView reads the intent data first and hands the member list
 * to the lazily created RateDetailAdapter, then wires the RecyclerView to that same adapter.
 */
package com.dalrerel.cloudcoach.weekly.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.home.adapter.RateDetailAdapter
import com.dalrerel.cloudcoach.person.model.RateDetailItem
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ClickImageView
import com.dalrerel.cloudcoach.widget.NormalTextView

class WeeklyRankingListActivity : BaseActivity() {
    private val adapter by lazy { RateDetailAdapter(this) }

    override fun initView(savedInstanceState: Bundle?) {
        getData()
        findViewById<NormalTextView>(R.id.titleBar)?.text ="业绩排行榜"
        findViewById<ClickImageView>(R.id.backButton)?.visibility= View.VISIBLE
        findViewById<ClickImageView>(R.id.backButton)?.setOnClickListener { finish()}
        findViewById<RecyclerView>(R.id.listView).layoutManager= LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.listView)?.adapter= adapter
    }

    override fun getLayoutId(): Int = R.layout.ch_weekly_ranking_list_activity

    private fun getData(){
        val bundle= intent.extras
        val dd = bundle?.getSerializable(Constants.DATA_KEY) as RateDetailItem
        // The adapter receives its data here, before initView attaches it to the RecyclerView;
        // lazy creation makes both uses share one instance.
        adapter.setDataList(dd.member)

    }
}
