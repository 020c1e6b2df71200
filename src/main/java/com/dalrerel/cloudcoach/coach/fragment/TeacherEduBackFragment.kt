/*
 * Shows a teacher's education history as a non-scrolling list that holds only the first entry.
 * Tapping the title opens TeacherEduBackActivity with the whole model. bindData caches the model
 * and fills the shared adapter once isCreated() is true, and initView builds the list before
 * replaying that cache. The model and adapter are protected so a subclass can bind them
 * differently.
 */
package com.dalrerel.cloudcoach.coach.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.coach.TeacherBind
import com.dalrerel.cloudcoach.coach.activity.TeacherEduBackActivity
import com.dalrerel.cloudcoach.coach.model.TeacherDetailModel
import com.dalrerel.cloudcoach.comm.adapter.BaseAdapter
import com.dalrerel.cloudcoach.comm.fragment.BaseFragment
import com.dalrerel.cloudcoach.comm.viewholder.BaseViewHolder
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_teacher_edu_back_fragment.*

open class TeacherEduBackFragment : BaseFragment(), TeacherBind {

    protected var teacherDetailModel : TeacherDetailModel? = null
    override fun bindData(teacherDetailModel: TeacherDetailModel?) {
        this.teacherDetailModel = teacherDetailModel
        if (!isCreated()) return
        // take(1) keeps at most the first entry: three schools show one, and an empty list shows
        // none. A null model or eduList passes null to the adapter.
        adapter.setDataList(teacherDetailModel?.eduList?.take(1))
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Vertical scrolling is turned off, so this list never scrolls by itself.
        val layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        eduListView?.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        eduListView.layoutManager = layoutManager
        eduListView.adapter = adapter

        titleView.setOnClickListener {
            var bundle = Bundle()
            // The whole model is passed as a Serializable under Constants.DATA_KEY and read at tap
            // time, so the activity receives the last bound data.
            bundle.putSerializable(Constants.DATA_KEY, teacherDetailModel)
            ActivityUtils.startActivity(bundle, TeacherEduBackActivity::class.java, 0, 0)
        }
        bindData(teacherDetailModel)
    }

    override fun getLayoutId(): Int {
        return R.layout.ch_teacher_edu_back_fragment
    }

    // Built on first use from requireActivity(), which throws if the fragment is not attached, so
    // it must not be read before attachment.
    protected val adapter: Adapter by lazy {
        Adapter(requireActivity())
    }

    class Adapter(context: Context) : BaseAdapter<TeacherDetailModel.EduListEntity>(context) {
        override fun getLayoutId(): Int {
            return R.layout.ch_teacher_edu_item
        }

        override fun getViewHolder(itemView: View): BaseViewHolder {
            return ViewHolder(itemView)
        }

        /**
         * The cast holds because getViewHolder always returns this file's ViewHolder. Only
         * textSchool and textEdu are filled from the item.
         */
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            var holder = holder as ViewHolder
            var item = dataList?.get(position)
            holder.textSchool?.text = item?.school
            holder.textEdu?.text = item?.edu
        }
    }

    class ViewHolder(itemView: View?) : BaseViewHolder(itemView) {
        var textSchool: TextView? = itemView?.findViewById(R.id.textSchool)
        var textEdu: TextView? = itemView?.findViewById(R.id.textEdu)
        var textDesc: TextView? = itemView?.findViewById(R.id.textDesc)
    }
}
