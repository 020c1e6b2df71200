/*
 * Shows a form for rating a consultation. The consultId and teacherId are read from the intent
 * extras, and the tags for that teacher are requested from the view model, which fills a
 * two-column tag grid through onLoadTagSuccess. The user toggles tags, sets a star rating and
 * types a memo. The commit button gathers these into commitScore. On success a toast is shown and
 * the screen closes; on failure the message is shown as a toast. The adapter keeps the selected
 * positions in a map and redraws every item on each toggle.
 */
package com.dalrerel.cloudcoach.coach.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cb.ratingbar.CBRatingBar
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.view.CommitScoreView
import com.dalrerel.cloudcoach.coach.viewmodel.CommitScoreViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.im.utils.ToastUtils

class CommitScoreActivity : BaseActivity(), CommitScoreView {
    /**
     * Created on first use with this activity as its view, so the view model's results come back
     * through the CommitScoreView overrides below.
     */
    private val viewModel: CommitScoreViewModel by lazy {
        CommitScoreViewModel(this)
    }

    /**
     * Set by getData from the intent extras and left null if there are no extras; null values are
     * passed on to the view model unchanged.
     */
    private var consultId: String? = null
    private var teacherId: String? = null
    private var tagView: RecyclerView? = null
    private var editMemo: EditText? = null
    private var commitButton: Button? = null
    private var startsView: CBRatingBar? = null
    private var adapter: Adapter? = null
    private var closeButton: ImageView? = null
    /**
     * Replaces the adapter's whole list with the tags loaded for the teacher.
     */
    override fun onLoadTagSuccess(tags: MutableList<String>?) {
        adapter?.setDataList(tags)
    }

    /**
     * A failed tag load is ignored, and the grid keeps whatever it showed.
     */
    override fun onLoadTagFail(t: String?) {
    }

    /**
     * The screen closes only after a successful commit, so after a failure the user can edit the
     * form and tap commit again.
     */
    override fun onCommitSuccess() {
        ToastUtils.alert(this, "感谢您的评价")
        finish()
    }

    override fun onCommitFail(t: String?) {
        ToastUtils.alert(this, t)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
    }

    private fun getData() {
        intent.extras?.let {
            consultId = it.getString("consultId")
            teacherId = it.getString("teacherId")
        }
    }

    /**
     * getData must run first because loadData, at the end, reads teacherId. The adapter is built
     * before it is attached to tagView.
     */
    override fun initView(savedInstanceState: Bundle?) {
        getData()
        adapter = Adapter(this)
        closeButton = findViewById(R.id.closeButton)
        tagView = findViewById(R.id.tagView)
        editMemo = findViewById(R.id.editMemo)
        commitButton = findViewById(R.id.commitButton)
        startsView = findViewById(R.id.startsView)
        closeButton?.setOnClickListener {
            finish()
        }
        // The grid has two columns, and its vertical scrolling is turned off.
        tagView?.layoutManager = object : GridLayoutManager(this, 2) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        tagView?.adapter = adapter
        commitButton?.setOnClickListener {
            // The rating and the tags are read when the button is tapped, so they reflect the
            // state at that moment.
            val rate: Float? = startsView?.starProgress
            val tags = adapter?.getSelectTags()
            viewModel.commitScore(teacherId, consultId, rate, tags, editMemo?.text.toString())
        }
        loadData()
    }

    private fun loadData() {
        viewModel.loadTags(teacherId)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_commit_score_activity
    }

    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textName: TextView? = itemView?.findViewById(R.id.textName)
        var rootView: View? = itemView?.findViewById(io.rong.imkit.R.id.rootView)
    }

    class Adapter(context: Context) : BaseAdapter<String>(context) {
        /**
         * Only the keys matter: a position counts as selected when it is a key. Each key stores
         * itself as its value.
         */
        private val checkedPosition: HashMap<Int, Int> = HashMap()
        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.ch_tag_item
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val viewHolder = holder as ViewHolder
            val model = dataList?.get(position)
            viewHolder.textName?.text = model
            // Selected items get a green background with white text. All other items get a grey
            // background with grey text.
            if (checkedPosition.containsKey(position)) {
                viewHolder.rootView?.setBackgroundColor(Color.parseColor("#24b673"))
                viewHolder.textName?.setTextColor(Color.parseColor("#FFFFFF"))
            } else {
                viewHolder.rootView?.setBackgroundColor(Color.parseColor("#E9E9E9"))
                viewHolder.textName?.setTextColor(Color.parseColor("#959595"))
            }
            // Tapping an item toggles its position, for example 3 goes in on the first tap and out
            // on the second. notifyDataSetChanged then rebinds every item, so the colors follow
            // the map.
            viewHolder.rootView?.setOnClickListener {
                if (checkedPosition.containsKey(position)) {
                    checkedPosition.remove(position)
                } else {
                    checkedPosition[position] = position
                }
                notifyDataSetChanged()
            }
        }

        /**
         * Positions are scanned from 0 up to itemCount, so tags come out in list order rather than
         * tap order. For example, taps on 4 and then 1 give [tag 1, tag 4]. Keys at or beyond
         * itemCount are skipped.
         */
        fun getSelectTags(): List<String> {
            val result: ArrayList<String> = ArrayList()
            val iterator = (0 until itemCount).filter {
                checkedPosition.containsKey(it)
            }
            iterator.forEach {
                result.add(dataList?.get(it).toString())
            }
            return result
        }
    }
}
